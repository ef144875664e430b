package com.alnora.myapartment.complain;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.View;

import com.alnora.myapartment.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Binds one ComplainItem to a row. The activity supplies assets, resources and the context for
 * opening the details screen.
 */
public class ComplainItemViewHolder extends RecyclerView.ViewHolder {

    private FragmentActivity activity;
    private AppCompatTextView complain_category_TextView;
    private AppCompatTextView complain_message_TextView;
    private AppCompatTextView complain_status_TextView;
    private AppCompatTextView complain_time_TextView;

    public ComplainItemViewHolder(View itemView, FragmentActivity activity) {
        super(itemView);
        this.activity = activity;
        complain_category_TextView = (AppCompatTextView) itemView.findViewById(R.id.category_name);
        complain_message_TextView = (AppCompatTextView) itemView.findViewById(R.id.complain_message);
        complain_status_TextView = (AppCompatTextView) itemView.findViewById(R.id.complain_status);
        complain_time_TextView = (AppCompatTextView) itemView.findViewById(R.id.complain_time);
    }

    public void bind(final ComplainItem complainItem, final int position) {
        // For example, id 42 in category "Plumbing" gives "#42 Plumbing".
        String complainItemTitle = "#" + complainItem.getComplainId()+" "+complainItem.getComplainCategoryName();
        String complainItemSubTitle = complainItem.getComplainMessage();
        String complainItemStatusTitle = complainItem.getComplainStatus();
        String complainItemTimeTitle = getDateInString(complainItem.getComplainOpenTimestamp());

        complain_message_TextView.setText(complainItemTitle);
        complain_category_TextView.setText(complainItemSubTitle);
        complain_status_TextView.setText(complainItemStatusTitle);
        complain_time_TextView.setText(complainItemTimeTitle);

        Typeface bold=Typeface.createFromAsset(activity.getAssets(), "font/Roboto-Bold.ttf");
        complain_message_TextView.setTypeface(bold);
        complain_category_TextView.setTypeface(bold);
        complain_status_TextView.setTypeface(bold);
        complain_time_TextView.setTypeface(bold);
        Typeface type = Typeface.createFromAsset(activity.getAssets(), "font/Roboto-Regular.ttf");
        complain_message_TextView.setTypeface(type);
        complain_category_TextView.setTypeface(type);
        complain_status_TextView.setTypeface(type);
        complain_time_TextView.setTypeface(type);


        // True only when the stored notification list has an unread entry for this complaint id.
        boolean flag = setReadNotificationByComplainId(complainItem.getComplainId());
        if(flag){
            complain_category_TextView.setTextAppearance(activity,R.style.boldText);
            complain_category_TextView.setTextColor(activity.getResources().getColor(R.color.unreadmessagecolor));
        }

        // A new listener is attached on every bind. Tapping marks the item read in memory only and
        // does not change the stored notification list.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                complainItem.setIsread_flag(true);

                ComplainDetailsScreen.launch(activity, complainItem, position);
                boolean flag = setReadNotificationByComplainId(complainItem.getComplainId());
                if(flag){
                    complain_category_TextView.setTypeface(null, Typeface.NORMAL);
                }

            }
        });

        // Status ids are single-bit values. Any id not listed keeps whatever text colour the view
        // already had.
        int complainStatusId = complainItem.getComplainStatusId();
        switch (complainStatusId) {
            case 1:
                // OPEN
                complain_status_TextView.setTextColor(ContextCompat.getColor(activity, R.color.open));
                break;
            case 2:
                // ASSIGNED
                complain_status_TextView.setTextColor(ContextCompat.getColor(activity, R.color.assigned));
                break;
            case 4:
                // WORK_IN_PROGRESS
                complain_status_TextView.setTextColor(ContextCompat.getColor(activity, R.color.workInProgress));
                break;
            case 8:
                // ON_HOLD
                complain_status_TextView.setTextColor(ContextCompat.getColor(activity, R.color.onHold));
                break;
            case 16:
                // CLOSED
                complain_status_TextView.setTextColor(ContextCompat.getColor(activity, R.color.closed));
                break;
            case 32:
                // RE_OPEN
                complain_status_TextView.setTextColor(ContextCompat.getColor(activity, R.color.reopen));
                break;
            case 64:
                // VERIFY
                complain_status_TextView.setTextColor(ContextCompat.getColor(activity, R.color.verify));
                break;
            case 128:
                // NEED_MORE_INFO
                complain_status_TextView.setTextColor(ContextCompat.getColor(activity, R.color.needMoreInfo));
                break;
        }
        // Padding values are in pixels, not dp.
        complain_status_TextView.setPadding(5, 0, 5, 0);
    }

    /**
     * The timestamp must be non-null, because unboxing for the -1 check throws on null. -1 leaves
     * the time blank. A resolution of 1000 ms allows seconds, so a time 90 000 ms ago shows as "1
     * minute ago".
     */
    private String getDateInString(Long complainOpenTimestamp) {
        String dateInString = "";
        if (complainOpenTimestamp != -1) {
            dateInString = DateUtils.getRelativeTimeSpanString(complainOpenTimestamp, System.currentTimeMillis(), DateUtils.SECOND_IN_MILLIS).toString();

        }
        return dateInString;
    }

    /**
     * Expects a JSON object whose "module1" array holds entries with a boolean "isRead" and a
     * "data" object with an int "complaintId". It returns at the first unread match. A missing key
     * or malformed JSON is caught and gives false.
     */
    @SuppressLint("NewApi")
    private boolean setReadNotificationByComplainId(int complainId) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(activity);
        try {
            String oldNotifications = sharedPref.getString("notificationmessage", "NOPREFSAVED");
            // matches() is a full-string regex test. The sentinel has no metacharacters, so this
            // acts as an equality check against the default.
            if (!oldNotifications.matches("NOPREFSAVED")) {
                JSONObject obj = new JSONObject((oldNotifications));
                JSONArray notificationmodules = obj.getJSONArray("module1");
                for (int i = 0; i < notificationmodules.length(); i++) {
                    // Each element is re-parsed from its string form, so it can be a nested object
                    // or a JSON-encoded string.
                    JSONObject objModule = new JSONObject(notificationmodules.get(i).toString());
                    JSONObject json_msg = objModule.getJSONObject("data");
                    int id = json_msg.getInt("complaintId");
                    boolean isRead = objModule.getBoolean("isRead");
                    if (complainId == id && !isRead) {
                        return true;
                    }
                }
            } else {
                new JSONObject();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
