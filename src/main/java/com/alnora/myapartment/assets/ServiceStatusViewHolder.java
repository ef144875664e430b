package com.alnora.myapartment.assets;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnora.myapartment.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Binds one ServiceStatusItem to a row and opens ResourceDetailActivity on tap. The context must
 * be an Activity, because the click handler casts it to one.
 */
public class ServiceStatusViewHolder extends RecyclerView.ViewHolder {

    private AppCompatTextView resource_name;
    private TextView resource_status;
    private AppCompatTextView resource_openTime;
    private AppCompatTextView resource_closeTime;
    private ImageView calenderImage;
    public Context context;
    /**
     * Request code passed to ResourceDetailActivity.launch for every row.
     */
    private static final int ACTION_START_RESOURCE_DETAIL_ACTIVITY = 2;

    public ServiceStatusViewHolder(View itemView, Context context) {
        super(itemView);

        resource_name = (AppCompatTextView) itemView.findViewById(R.id.resourcename);
        resource_status = (TextView) itemView.findViewById(R.id.resourcestatus);
        resource_openTime = (AppCompatTextView) itemView.findViewById(R.id.resourceopen_Time);
        resource_closeTime = (AppCompatTextView) itemView.findViewById(R.id.resource_closeTime);
        calenderImage = (ImageView) itemView.findViewById(R.id.calener_img);
        this.context = context;

    }


    public void bind(final ServiceStatusItem serviceStatusItem, final int position) {
        final String name = serviceStatusItem.getResource_name();
        String resourcestatus = serviceStatusItem.getResource_status();

        resource_name.setText(name);

        Typeface boldFont = Typeface.createFromAsset(context.getAssets(), "font/Roboto-Bold.ttf");
        resource_name.setTypeface(boldFont);
        resource_status.setTypeface(boldFont);
        Typeface regularFont = Typeface.createFromAsset(context.getAssets(), "font/Roboto-Regular.ttf");
        resource_name.setTypeface(regularFont);
        resource_status.setTypeface(regularFont);
        resource_openTime.setTypeface(regularFont);
        resource_closeTime.setTypeface(regularFont);


        // millsToDateFormat takes a primitive long, so a null open or close time throws
        // NullPointerException here.
        resource_openTime.setText(millsToDateFormat(serviceStatusItem.getResourceOpenTime()));

        resource_closeTime.setText(millsToDateFormat(serviceStatusItem.getResourceCloseTime()));

        if (serviceStatusItem.getResourceBookStatus() == 1) {
            calenderImage.setImageResource(R.drawable.ic_event_black_24dp);
        } else {
            calenderImage.setImageResource(R.drawable.ic_event_grey_24dp);
        }



       // A row whose resource has an unread stored notification gets dark, bold name text.
       if(setReadNotificationByReadourceId(serviceStatusItem.getResourceId())){
            resource_name.setTextColor(context.getResources().getColor(R.color.cardview_dark_background));
            resource_name.setTextAppearance(context,R.style.boldText);
        }

        // Every branch shows the same status text; only the colour depends on the enum id.
        if (serviceStatusItem.getResourceStatusEnumId() == 3) {
            resource_status.setTextColor(context.getResources().getColor(R.color.uporangecolor));
            resource_status.setText(resourcestatus);
        } else if (serviceStatusItem.getResourceStatusEnumId() == 1) {
            resource_status.setTextColor(context.getResources().getColor(R.color.upcolor));
            resource_status.setText(resourcestatus);
        } else {
            resource_status.setTextColor(context.getResources().getColor(R.color.downcolor));
            resource_status.setText(resourcestatus);
        }

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The check only reads preferences and never changes the stored isRead flag. The
                // name keeps this normal style only until the row is bound again.
                if (setReadNotificationByReadourceId(serviceStatusItem.getResourceId())) {
                    resource_name.setTypeface(null, Typeface.NORMAL);
                    resource_name.setTextSize(16);
                }
                final String resourcdName = serviceStatusItem.getResource_name();
                final String status = serviceStatusItem.getResource_status();
                final int resourceId = serviceStatusItem.getResourceId();
                final String resourceLocation = serviceStatusItem.getResourceLocation();
                final Long resourceOpenTime = serviceStatusItem.getResourceOpenTime();
                final Long resourceCloseTime = serviceStatusItem.getResourceCloseTime();
                int resourceBookStatus = serviceStatusItem.getResourceBookStatus();
                Double resourceBookAmount = serviceStatusItem.getResourceBookAmount();
                // String.valueOf on a null Long yields the text "null", not a null extra.
                String expectedUnAvailableStartTime = String.valueOf(serviceStatusItem.getExpectedUnAvailableStartTime());
                String expectedUnAvailableEndTime = String.valueOf(serviceStatusItem.getExpectedUnAvailableEndTime());

                Intent intent = new Intent(context, ResourceDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("resource_Name", resourcdName);
                bundle.putString("status", status);
                bundle.putInt("resourceId", resourceId);
                bundle.putString("resourceLocation", resourceLocation);
                // putLong unboxes, so a null open or close time throws here before the activity
                // launches.
                bundle.putLong("resourceOpenTime", resourceOpenTime);
                bundle.putLong("resourceCloseTime", resourceCloseTime);
                bundle.putInt("resourceBookStatus", resourceBookStatus);
                // A missing amount is sent as 0, so the receiver cannot tell "no amount" from
                // zero.
                if (resourceBookAmount == null) {
                    bundle.putDouble("resourceBookAmount", 0);
                } else {
                    bundle.putDouble("resourceBookAmount", resourceBookAmount);
                }


                bundle.putString("expectedUnAvailableStartTime", expectedUnAvailableStartTime);
                bundle.putString("expectedUnAvailableEndTime", expectedUnAvailableEndTime);
                bundle.putInt("notificationTime", 1);
                bundle.putInt("resourceStatusEnumId", serviceStatusItem.getResourceStatusEnumId());
                bundle.putString("comment", serviceStatusItem.getResource_comment());
                intent.putExtra("resourceupdate", bundle);
                // The bundle is handed over directly along with the item and adapter position.
                ResourceDetailActivity.launch((Activity) context, serviceStatusItem, position,ACTION_START_RESOURCE_DETAIL_ACTIVITY,bundle);
            }
        });

    }

    // Returns true if a saved notification for this resource has not been read yet.
    @SuppressLint("NewApi")
    private boolean setReadNotificationByReadourceId(int resourceId) {
        // Expects JSON under "notificationmessage" with an array "module3". Each entry holds
        // data.resourceId and isRead. Returns true at the first unread entry for this id. A
        // missing key, malformed JSON or a missing field is caught and yields false.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        try {
            String notificationMessage = preferences.getString("notificationmessage", "NOPREFSAVED");
            // matches() takes a regex, but the sentinel has no metacharacters, so this behaves as
            // an exact comparison.
            if (notificationMessage.matches("NOPREFSAVED")) {
                JSONObject notificationJSON = new JSONObject();
            } else {
                JSONObject notificationMessageJSON = new JSONObject(notificationMessage);
                JSONArray module3 = notificationMessageJSON.getJSONArray("module3");
                for (int i = 0; i < module3.length(); i++) {
                    // Each element is re-parsed from its string form into a fresh JSONObject.
                    JSONObject selectedBody = new JSONObject(module3.get(i).toString());
                    JSONObject data = selectedBody.getJSONObject("data");
                    int resourceIdFromNotification = data.getInt("resourceId");
                    if (resourceId == resourceIdFromNotification) {
                        boolean isRead = selectedBody.getBoolean("isRead");
                        if (!isRead) {
                            return true;
                        }
                    }

                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }
    /**
     * Keeps only the hour and minute, in the device's default time zone, and drops the date. For
     * example, 0 ms gives "00:00" when the zone is UTC. A new formatter is built on every call.
     */
    private String millsToDateFormat(long date) {
        Date dt = new Date(date);
        SimpleDateFormat simpleDate =  new SimpleDateFormat("HH:mm");
        return simpleDate.format(dt);
    }


}
