/*
 * Binds one row of a RecyclerView list of blacklisted visitors, where each holder is either a
 * category header with a single name or a visitor row. The constructor looks up only the widgets
 * for its kind, so bind must be called with the same isCategory flag the holder was built with.
 * For a visitor row, bind fills the text fields, draws a round letter avatar, loads the photo with
 * Glide from a base URL picked by the stored "selectedUrlPosition" index, sets the name's text
 * appearance when the stored notification JSON holds an unread entry for that visitor, and opens
 * the detail screen on click.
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

import com.alnora.myapartment.R;
import com.alnora.myapartment.textimagelib.ColorGenerator;
import com.alnora.myapartment.textimagelib.TextDrawable;
import com.alnora.myapartment.utility.Utility;
import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 * Viewholder for the visitor black list in Gatekeeper.
 * A single list view row has below values
 * 1. Visitor name
 * 2. Visitor mobile number
 * 3. Current status of visitor
 * 4. Time
 *
 * only supports two kind of ViewType: category header and visitor row
 */

public class VisitorBlackListViewHolder extends RecyclerView.ViewHolder {
    private static final int ACTION_START_VISITOR_DETAIL_ACTIVITY = 2;
    private FragmentActivity activity;
    // Widgets of row holder
    private CircleImageView visitor_personProfile;
    private ImageView visitor_personProfile_textImage;
    private AppCompatTextView visitor_name_TextView;
    private AppCompatTextView visitor_mob_num_TextView;
    private AppCompatTextView visitor_status_TextView;
    private AppCompatTextView visitor_time_TextView;
    /**
     * Letter avatars are drawn round, with a color chosen from the visitor name by the material
     * palette generator.
     */
    private ColorGenerator mColorGenerator = ColorGenerator.MATERIAL;
    private TextDrawable.IBuilder mDrawableBuilder = TextDrawable.builder()
            .round();

    /**
     * isCategory decides which layout ids are looked up; a header holder leaves the row widgets
     * null and points visitor_name_TextView at R.id.category_name instead of R.id.personName.
     */
    public VisitorBlackListViewHolder(View itemView, boolean isCategory, FragmentActivity activity) {
        super(itemView);
        this.activity = activity;
        if (!isCategory) {
            // visitor row widgets
            visitor_name_TextView = (AppCompatTextView) itemView.findViewById(R.id.personName);
            visitor_mob_num_TextView = (AppCompatTextView) itemView.findViewById(R.id.suggestion_subject);
            visitor_status_TextView = (AppCompatTextView) itemView.findViewById(R.id.suggestion_message);
            visitor_time_TextView = (AppCompatTextView) itemView.findViewById(R.id.suggestion_time);
            visitor_personProfile = (CircleImageView) itemView.findViewById(R.id.suggestion_person_profilePc);
            visitor_personProfile_textImage = (ImageView) itemView.findViewById(R.id.suggestion_person_profilePc_text);
        } else {
            // start : category view
            visitor_name_TextView = (AppCompatTextView) itemView.findViewById(R.id.category_name);
        }
    }

    /*
    * Binding Part
    */
    public void bind(String category, final VisitorBlackListItem mVisitorItem, boolean isCategory, final int position) {
        // The header branch reads only category and the row branch only mVisitorItem, so a header
        // bind may pass a null item.
        if(isCategory){
           // Binding category Name
           visitor_name_TextView.setText(category);
        }else {
            // Binding Visitor name
            visitor_name_TextView.setText(mVisitorItem.getVisitorName());
            // Binding mobile number of visitor
            visitor_mob_num_TextView.setText(mVisitorItem.getVisitorMobile());
            // Binding current status of visitor
            visitor_status_TextView.setText(mVisitorItem.getVisitorCurrentStatus());
            // Binding relative time of the entry
            visitor_time_TextView.setText(getDateInString(mVisitorItem.getTimeStamp()));
            // The first character of the visitor name becomes the avatar letter, so the name must
            // be non-null and non-empty; this drawable also serves below as the fallback profile
            // image.
            TextDrawable visitorTextDrawable = mDrawableBuilder.build(String.valueOf(mVisitorItem.getVisitorName().charAt(0)), mColorGenerator.getColor(mVisitorItem.getVisitorName()));
            visitor_personProfile_textImage.setImageDrawable(visitorTextDrawable);

            String visitorPhotoPath = mVisitorItem.getVisitorPhoto();
            String visitorBlackListProfilePic;
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
            // Index into Utility.URLList; with nothing stored it is 0, the first base URL.
            int selectedUrlPosition = sharedPref.getInt("selectedUrlPosition", 0);
            // Base URL for Visitor photo
            visitorBlackListProfilePic = Utility.URLList[selectedUrlPosition].concat(Utility.getVisitorBlackListProfilePicURL());
            Typeface boldTypeface = Typeface.createFromAsset(activity.getAssets(), "font/Roboto-Bold.ttf");
            visitor_name_TextView.setTypeface(boldTypeface);
            visitor_mob_num_TextView.setTypeface(boldTypeface);
            visitor_status_TextView.setTypeface(boldTypeface);
            visitor_time_TextView.setTypeface(boldTypeface);

            Typeface typeface = Typeface.createFromAsset(activity.getAssets(), "font/Roboto-Regular.ttf");
            visitor_name_TextView.setTypeface(typeface);
            visitor_mob_num_TextView.setTypeface(typeface);
            visitor_status_TextView.setTypeface(typeface);
            visitor_time_TextView.setTypeface(typeface);
            // Photo is Available then
            if (visitorPhotoPath != null && (!visitorPhotoPath.equalsIgnoreCase(""))) {
                visitorBlackListProfilePic += "?name=" + visitorPhotoPath + "&thumbnail=1";
                Glide.with(activity.getApplicationContext()).load(visitorBlackListProfilePic).into(visitor_personProfile);
            } else {
                // Clearing first cancels any Glide load still pending for this recycled view, so a
                // photo requested for an earlier row cannot arrive later and replace the letter
                // avatar.
                Glide.clear(visitor_personProfile);
                visitor_personProfile.setImageDrawable(visitorTextDrawable);
            }

            //checking visitor notification is read or unread
            if(setReadNotificationByVisitorId(mVisitorItem.getVisitorId())) {
                // Applied only when an unread notification for this visitor id is found.
                visitor_name_TextView.setTextAppearance(activity.getApplicationContext(), R.style.boldText);
            }

            // row click opens visitor detail
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    VisitorBlackListDetailActivity.launch(activity,mVisitorItem,position,1);
                }
            });
        }
    }

    /**
     * Returns true only when the "notificationmessage" preference holds JSON whose "module2" array
     * has an entry with data.visitorDetail.visitorId equal to id and isRead false; a missing
     * preference, a missing key or any parse failure ends in false, the failures through the
     * catch.
     */
    private boolean setReadNotificationByVisitorId(int id) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(activity);
        try{
            String getStoredNotification = sharedPref.getString("notificationmessage", "NOPREFSAVED");
            if (getStoredNotification.matches("NOPREFSAVED")) {
                new JSONObject();

            }else {
                JSONObject totalMsg = new JSONObject(getStoredNotification);
                JSONArray module2 = totalMsg.getJSONArray("module2");
                for(int i=0;i< module2.length();i++){
                    // Each element is turned into text and reparsed, so entries stored either as
                    // JSON objects or as JSON strings both yield a JSONObject.
                    JSONObject object = new JSONObject(module2.get(i).toString());
                    int visitorId=object.getJSONObject("data").getJSONObject("visitorDetail").getInt("visitorId");
                    boolean isRead=object.getBoolean("isRead");
                    // Returns at the first unread match; read entries for the same visitor are
                    // passed over, so one unread entry anywhere is enough.
                    if((id==visitorId)&&(isRead==false)){
                        return true;
                    }
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return false;
    }

    /*
    * Generate relative date-time from long data
    */
    private String getDateInString(Long nanoSec) {
        // -1 marks a missing time and yields ""; the Long is unboxed for this comparison, so it
        // must not be null. Other values are taken as epoch milliseconds: one 300000 ms before now
        // renders in English as "5 minutes ago", with seconds as the finest unit.
        if (nanoSec != -1L) {
            long miliSec = nanoSec;
            return DateUtils.getRelativeTimeSpanString(miliSec, System.currentTimeMillis(), DateUtils.SECOND_IN_MILLIS).toString();
        } else {
            return "";
        }
    }
}
