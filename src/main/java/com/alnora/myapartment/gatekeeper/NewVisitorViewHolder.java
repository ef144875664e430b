/*
 * Binds one row of a visitor RecyclerView, which is either a category header showing only a name
 * or a full visitor entry. The constructor and bind must get the same isCategory flag, because the
 * constructor looks up only the views that mode uses. For a visitor, bind fills in the name,
 * mobile number, status text and colour, and a relative request time. It shows a letter avatar or
 * a photo fetched from the server through Glide, and it styles the name by the visitor's
 * notification state, read from JSON in shared preferences. It also wires the row and its button
 * to open other activities.
 */
package com.alnora.myapartment.gatekeeper;

import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnora.myapartment.R;
import com.alnora.myapartment.textimagelib.ColorGenerator;
import com.alnora.myapartment.textimagelib.TextDrawable;
import com.alnora.myapartment.utility.Utility;
import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewVisitorViewHolder extends RecyclerView.ViewHolder{
    private AppCompatTextView visitor_name_TextView;
    private AppCompatTextView visitor_mob_num_TextView;
    private AppCompatTextView visitor_status_TextView;
    private AppCompatTextView visitor_time_TextView;
    private CircleImageView visitor_personProfile;
    private ImageView visitor_personProfile_textImage;
    private TextView createNewRequestBtn;

    // Material color rotation example
    private ColorGenerator mColorGenerator = ColorGenerator.MATERIAL;
    /**
     * Builds round letter avatars and is reused on every bind of this holder.
     */
    private TextDrawable.IBuilder mDrawableBuilder =  TextDrawable.builder().round();

    /**
     * Supplies resources, assets and preferences, and is the context the click handlers launch
     * activities from.
     */
    private FragmentActivity activity;

    /**
     * Passed as the last argument to both launch calls, so the detail screen and the new-request
     * screen are started with the same code.
     */
    private static final int ACTION_START_VISITOR_DETAIL_ACTIVITY = 2;

    /**
     * In category mode only the name view is looked up and every other view field stays null, so
     * bind must then take its category branch too.
     */
    public NewVisitorViewHolder(View itemView, boolean isCategory, FragmentActivity activity) {
        super(itemView);
        this.activity = activity;
        if(isCategory == false){
            visitor_name_TextView = (AppCompatTextView) itemView.findViewById(R.id.personName);
            visitor_mob_num_TextView = (AppCompatTextView) itemView.findViewById(R.id.suggestion_subject);
            visitor_status_TextView = (AppCompatTextView) itemView.findViewById(R.id.suggestion_message);
            visitor_time_TextView = (AppCompatTextView) itemView.findViewById(R.id.suggestion_time);
            visitor_personProfile = (CircleImageView) itemView.findViewById(R.id.suggestion_person_profilePc);
            visitor_personProfile_textImage = (ImageView) itemView.findViewById(R.id.suggestion_person_profilePc_text);
            createNewRequestBtn =  (TextView) itemView.findViewById(R.id.createNewRequestBtn);
        }
        else {
            visitor_name_TextView = (AppCompatTextView) itemView.findViewById(R.id.category_name);
        }
    }

    /**
     * categoryName is used only in category mode; mVisitorItem and position are used only for a
     * visitor row.
     */
    public void bind(final String categoryName, final VisitorListItem mVisitorItem, boolean isCategory, final int position) {
        if(isCategory){
            visitor_name_TextView.setText(categoryName);
        }
        else{
            visitor_name_TextView.setText(mVisitorItem.getVisitorName());
            visitor_mob_num_TextView.setText(mVisitorItem.getVisitorMobile());
            visitor_status_TextView.setText(mVisitorItem.getVisitorCurrentStateName());
            visitor_status_TextView.setTextColor(activity.getResources().getColor(getVisitorStatusColorId(mVisitorItem.getVisitorCurrentState())));
            visitor_time_TextView.setText(getDateInString(mVisitorItem.getVisitorRequestTime()));

            // The avatar letter is the name's first character, and its colour is picked by the
            // generator from the full name.
            TextDrawable drawable = mDrawableBuilder.build(String.valueOf(mVisitorItem.getVisitorName().charAt(0)), mColorGenerator.getColor(mVisitorItem.getVisitorName()));
            visitor_personProfile_textImage.setImageDrawable(drawable);

            String imageName = mVisitorItem.getVisitorPhoto();
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
            // Index into Utility.URLList, read from preferences and falling back to the first
            // entry when nothing is stored.
            int urlPosition = sharedPreferences.getInt("selectedUrlPosition", 0);
            String defaultImageUrl = Utility.URLList[urlPosition].concat(Utility.getVisitorProfilePicURL());

            Typeface boldFont = Typeface.createFromAsset(activity.getAssets(), "font/Roboto-Bold.ttf");
            visitor_name_TextView.setTypeface(boldFont);
            visitor_mob_num_TextView.setTypeface(boldFont);
            visitor_status_TextView.setTypeface(boldFont);
            visitor_time_TextView.setTypeface(boldFont);

            // The regular face is set after the bold one, so each of the four views ends up
            // regular.
            Typeface regularFont = Typeface.createFromAsset(activity.getAssets(), "font/Roboto-Regular.ttf");
            visitor_name_TextView.setTypeface(regularFont);
            visitor_mob_num_TextView.setTypeface(regularFont);
            visitor_status_TextView.setTypeface(regularFont);
            visitor_time_TextView.setTypeface(regularFont);

            // A non-empty photo name builds a thumbnail URL; for example, "a.jpg" gives the base
            // URL plus "?name=a.jpg&thumbnail=1".
            if(imageName != null && !imageName.equalsIgnoreCase("")) {
                String url = defaultImageUrl + "?name=" + imageName + "&thumbnail=1";
                Glide.with(activity.getApplicationContext()).load(url).into(visitor_personProfile);
            }
            else{
                // Cancels any Glide load still pending on this recycled view, so an earlier
                // visitor's photo cannot arrive later and replace the letter avatar.
                Glide.clear(visitor_personProfile);
                visitor_personProfile.setImageDrawable(drawable);
            }

            // True only when this visitor has an unread notification entry; the name is then shown
            // bold.
            if(setReadNotificationByVisitorId(mVisitorItem.getVisitorId())){
                visitor_name_TextView.setTextAppearance(activity.getApplicationContext(), R.style.boldText);
            }

            // The listener captures this bind's item and position and is replaced on each bind.
            createNewRequestBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only gatekeeper role (bit 0x20) may create a new request
                    if((Utility.getRoleId(activity) & 0x20) > 0){
                        AddNewExistingVisitorActivity.launch(activity, mVisitorItem, position, false, ACTION_START_VISITOR_DETAIL_ACTIVITY);
                    }
                }
            });

            // The same role bit is tested here and again in onClick, so a role without it neither
            // sees the button nor can act through it.
            if((Utility.getRoleId(activity) & 0x20) == 0){
                createNewRequestBtn.setVisibility(View.GONE);
                createNewRequestBtn.setClickable(false);
            }

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // After the detail screen is launched, the name goes back to a normal weight
                    // if the visitor's notification is still unread.
                    VisitorDetailActivity.launch(activity, mVisitorItem, position, ACTION_START_VISITOR_DETAIL_ACTIVITY);
                    if (setReadNotificationByVisitorId(mVisitorItem.getVisitorId())) {
                        visitor_name_TextView.setTypeface(null, Typeface.NORMAL);
                    }
                }
            });
        }
    }

    /**
     * Only reads the stored "notificationmessage" JSON and scans its "module2" array for an entry
     * whose data.visitorDetail.visitorId matches. It returns true when that entry's isRead is
     * false. It returns false when nothing is stored, nothing matches, or any key is missing or
     * the parse fails, because every exception is caught.
     */
    private boolean setReadNotificationByVisitorId(int visitorId){
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
        try {
            String notificationStr = sharedPreferences.getString("notificationmessage", "NOPREFSAVED");
            JSONObject notificationDataJson = new JSONObject();
            if(notificationStr.matches("NOPREFSAVED")){
            } else {
                notificationDataJson = new JSONObject(notificationStr);
                JSONArray jsonArray = notificationDataJson.getJSONArray("module2");
                for (int i = 0; i < jsonArray.length(); i++) {
                    // Each array element is turned back into text and parsed again as its own
                    // object.
                    JSONObject result = new JSONObject(jsonArray.get(i).toString());
                    int visitor = result.getJSONObject("data").getJSONObject("visitorDetail").getInt("visitorId");
                    if(visitorId == visitor){
                        // The first matching entry that is unread ends the scan; a matching entry
                        // that is read lets the loop go on to later entries.
                        if(!result.getBoolean("isRead"))
                            return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * -1 means no time and yields an empty string. Otherwise the time is shown relative to now at
     * second granularity; for example, a request 300000 ms ago reads "5 minutes ago".
     */
    private String getDateInString(Long visitorRequestTime){
        String requestTime = "";
        if(visitorRequestTime != -1) {
            requestTime = DateUtils.getRelativeTimeSpanString(visitorRequestTime, System.currentTimeMillis(), DateUtils.SECOND_IN_MILLIS).toString();

            return requestTime;
        }
        else{
            return "";
        }
    }

    /**
     * Maps the single-bit state codes 1, 2, 4, 8, 16, 32 and 64 to colour resources; any other
     * value returns 0.
     */
    private int getVisitorStatusColorId(int visitorCurrentState){
        int colorId = 0;
        switch (visitorCurrentState){
            case 1:
                colorId = R.color.visitor_requested_color;
                break;

            case 2:
                colorId = R.color.visitor_accepted_color;
                break;

            case 4:
                colorId = R.color.visitor_rejected_color;
                break;

            case 8:
                colorId = R.color.visitor_confirmed_color;
                break;

            case 16:
                colorId = R.color.visitor_completed_color;
                break;

            case 32:
                colorId = R.color.visitor_closed_color;
                break;

            case 64:
                colorId = R.color.visitor_not_yet_approved_color;
                break;
        }

        return colorId;
    }
}
