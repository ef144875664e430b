/*
 * Binds one row of a sectioned staff list: either a header that only shows its label, or a person
 * row. The constructor looks up views according to isHeader, and bind must later get the same
 * isHeader, because a header holder has only the name view. For a person row, bind fills in the
 * name, the resource, the check-in status and a relative time. It loads a profile thumbnail over a
 * letter avatar and wires two clicks: the check-in button, forwarded to the hosting activity as a
 * CheckInClickListener when the role bit allows it, and the row itself, which opens
 * StaffDetailActivity.
 */
package com.alnora.myapartment.gatekeeper;

import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnora.myapartment.R;
import com.alnora.myapartment.textimagelib.ColorGenerator;
import com.alnora.myapartment.textimagelib.TextDrawable;
import com.alnora.myapartment.utility.Utility;
import com.bumptech.glide.Glide;

public class NewStaffViewHolder extends RecyclerView.ViewHolder {
    /**
     * Passed as the action argument to StaffDetailActivity.launch. The row click picks one of them
     * from roleType: 4, 16, or any other value.
     */
    private static final int ACTION_START_NEW_STAFF_ACTIVITY = 3;
    private static final int ACTION_START_NEW_VENDOR_ACTIVITY = 4;
    private static final int ACTION_START_NEW_PERSON_ACTIVITY = 5;

    private android.support.v7.widget.AppCompatTextView visitor_name_TextView;
    private android.support.v7.widget.AppCompatTextView visitor_mob_num_TextView;
    private android.support.v7.widget.AppCompatTextView visitor_status_TextView;
    private android.support.v7.widget.AppCompatTextView visitor_time_TextView;
    private de.hdodenhof.circleimageview.CircleImageView visitor_personProfile;
    private TextView checkinVendorStaffBtn;
    private ImageView visitor_personProfile_textImage;
    /**
     * Built once per holder with a round shape and reused on every bind to make the first-letter
     * avatar.
     */
    private TextDrawable.IBuilder mDrawableBuilder;
    private ColorGenerator mColorGenerator = ColorGenerator.MATERIAL;
    private FragmentActivity activity;
    private int roleType;

    public NewStaffViewHolder(View itemView, boolean isHeader, FragmentActivity activity, int roleType) {
        super(itemView);
        mDrawableBuilder = TextDrawable.builder().round();
        this.activity = activity;
        this.roleType = roleType;
        // Header rows use a layout that holds only R.id.category_name, so every other view field
        // stays null in a header holder.
        if (!isHeader) {
            visitor_name_TextView = (android.support.v7.widget.AppCompatTextView)
                    itemView.findViewById(R.id.personName);
            visitor_mob_num_TextView = (android.support.v7.widget.AppCompatTextView)
                    itemView.findViewById(R.id.suggestion_subject);
            visitor_status_TextView=(android.support.v7.widget.AppCompatTextView)
                    itemView.findViewById(R.id.suggestion_message);
            visitor_time_TextView = (android.support.v7.widget.AppCompatTextView)
                    itemView.findViewById(R.id.suggestion_time);
            visitor_personProfile = (de.hdodenhof.circleimageview.CircleImageView) itemView.findViewById(R.id.suggestion_person_profilePc);
            visitor_personProfile_textImage = (ImageView) itemView.findViewById(R.id.suggestion_person_profilePc_text);
            checkinVendorStaffBtn = (TextView) itemView.findViewById(R.id.checkinVendorStaffBtn);
        }
        else {
            visitor_name_TextView = (android.support.v7.widget.AppCompatTextView) itemView.findViewById(R.id.category_name);
        }
    }

    public void bind(String text, StaffListItem mStaffItem, boolean isHeader, int position) {
        if (isHeader) {
            visitor_name_TextView.setText(text);
        }
        else {
            int selectedUrlPosition;
            visitor_name_TextView.setText(mStaffItem.getPersonFirstName()+" "+mStaffItem.getPersonLastName());
            // Shows the parent resource name when it is non-null and non-empty, and otherwise
            // falls back to the resource's own name.
            if(mStaffItem.getParentResourceName()!=null && !mStaffItem.getParentResourceName().isEmpty())
                visitor_mob_num_TextView.setText(mStaffItem.getParentResourceName());
            else
                visitor_mob_num_TextView.setText(mStaffItem.getResourceName());

            // Only status 1 counts as checked in; any other value shows checked out. The button
            // offers the opposite action, so the button of a checked-in person reads Check Out.
            if(mStaffItem.getStatus()==1){
                visitor_status_TextView.setText("Checked In");
                visitor_status_TextView.setTextColor(activity.getResources().getColor(R.color.checkin_color));
                checkinVendorStaffBtn.setText(Html.fromHtml("<u>Check Out</u>"));
            }else{
                visitor_status_TextView.setText("Checked Out");
                visitor_status_TextView.setTextColor(activity.getResources().getColor(R.color.checkout_color));
                checkinVendorStaffBtn.setText(Html.fromHtml("<u>Check In</u>"));
            }
            // A timestamp of -1 leaves the time view empty.
            visitor_time_TextView.setText(getDateInString(mStaffItem.getTimeOnCheckIn()));

            // The avatar letter is the first character of the first name, so an empty first name
            // makes charAt(0) throw. The color comes from mColorGenerator, fed with the whole
            // first name.
            TextDrawable drawable = mDrawableBuilder.build(String.valueOf(mStaffItem.getPersonFirstName().charAt(0)), mColorGenerator.getColor(mStaffItem.getPersonFirstName()));
            visitor_personProfile_textImage.setImageDrawable(drawable);
            String personProfilePics = mStaffItem.getPersonProfilePics();


            // The stored selectedUrlPosition (0 when absent) indexes Utility.URLList, so it has to
            // stay inside that array's bounds.
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
            selectedUrlPosition = sharedPref.getInt("selectedUrlPosition", 0);
            Typeface custom_font_bold = Typeface.createFromAsset(activity.getAssets(),  "font/Roboto-Bold.ttf");
            visitor_name_TextView.setTypeface(custom_font_bold);
            visitor_mob_num_TextView.setTypeface(custom_font_bold);
            visitor_status_TextView.setTypeface(custom_font_bold);
            visitor_time_TextView.setTypeface(custom_font_bold);

            Typeface custom_font = Typeface.createFromAsset(activity.getAssets(),  "font/Roboto-Regular.ttf");
            visitor_name_TextView.setTypeface(custom_font);
            visitor_mob_num_TextView.setTypeface(custom_font);
            visitor_status_TextView.setTypeface(custom_font);
            visitor_time_TextView.setTypeface(custom_font);

            // The profile endpoint is appended to the server base that the stored position
            // selects.
            String base_url = Utility.URLList[selectedUrlPosition].concat(Utility.getProfilePicURL());
            String profilePicUrl = "";

            // With a stored picture name, Glide loads base_url?name=<name>&thumbnail=1 into the
            // circular view. Without one, Glide.clear cancels any load still pending from an
            // earlier bind of this recycled view, so that load cannot replace the letter avatar
            // set next.
            if(personProfilePics!=null && !personProfilePics.equalsIgnoreCase("")) {
                profilePicUrl = base_url + "?name=" + personProfilePics + "&thumbnail=1";
                Glide.with(activity.getApplicationContext()).load(profilePicUrl).into(visitor_personProfile);
            }else{
                Glide.clear(visitor_personProfile);
                visitor_personProfile.setImageDrawable(drawable);
            }


            // Listeners are replaced on every bind and capture this bind's position and item. The
            // role bit is checked again at click time. The hosting activity must implement
            // CheckInClickListener, or the cast throws ClassCastException.
            checkinVendorStaffBtn.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    // 0x20: role permission bit for checking staff in and out
                    if((Utility.getRoleId(activity) & 0x20)>0) {
                        CheckInClickListener listener = (CheckInClickListener) activity;
                        listener.checkInClicked(roleType, position, mStaffItem);
                    }
                }
            });

            // Without the role bit the button is hidden and also made unclickable.
            if((Utility.getRoleId(activity) & 0x20)==0){
                checkinVendorStaffBtn.setVisibility(View.GONE);
                checkinVendorStaffBtn.setClickable(false);
            }

            itemView.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    // roleType 4 opens the detail screen with ACTION_START_NEW_STAFF_ACTIVITY, 16
                    // with ACTION_START_NEW_VENDOR_ACTIVITY, and any other value with
                    // ACTION_START_NEW_PERSON_ACTIVITY.
                    if(roleType==4)
                        StaffDetailActivity.launch(activity, mStaffItem, position, ACTION_START_NEW_STAFF_ACTIVITY, roleType);
                    else if(roleType==16)
                        StaffDetailActivity.launch(activity, mStaffItem, position, ACTION_START_NEW_VENDOR_ACTIVITY, roleType);
                    else
                        StaffDetailActivity.launch(activity, mStaffItem, position, ACTION_START_NEW_PERSON_ACTIVITY, roleType);
                }
            });
        }
    }

    /**
     * Returns an empty string for -1. Otherwise it returns a span relative to the current clock at
     * one-second minimum resolution; a timestamp 120000 ms before now gives text such as 2 minutes
     * ago. The Long is unboxed for the comparison, so null throws NullPointerException.
     */
    private String getDateInString(Long timeStamp){
        String readTime="";
        if(timeStamp!=-1){
            readTime=DateUtils.getRelativeTimeSpanString(timeStamp, System.currentTimeMillis(), DateUtils.SECOND_IN_MILLIS).toString();
        }
        return readTime;
    }

}
