/*
 * Holds the views of one RecyclerView row, which is either a date header or a visitor row, and
 * fills them in bind. The constructor looks up only the header's text view or all of the
 * visitor-row views, depending on the header flag. bind must get the same flag, which
 * ExpectingVisitorAdapter ensures by deriving both from LineItem.isHeader. Visitor rows show name,
 * mobile number, a status label and colour, a letter avatar and a relative request time. A tap
 * opens one of two activities, chosen by the role id.
 */
package com.alnora.myapartment.gatekeeper;

import android.graphics.Typeface;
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

import de.hdodenhof.circleimageview.CircleImageView;

public class ExpectingVisitorViewHolder extends RecyclerView.ViewHolder{

    private FragmentActivity activity;

    private ColorGenerator mColorGenerator = ColorGenerator.MATERIAL;
    private TextDrawable.IBuilder mDrawableBuilder = TextDrawable.builder().round();

    private AppCompatTextView visitor_name_TextView;
    private AppCompatTextView visitor_mob_num_TextView;
    private AppCompatTextView visitor_status_TextView;
    private AppCompatTextView visitor_time_TextView;
    private CircleImageView visitor_personProfile;
    private ImageView visitor_personProfile_textImage;
    private static final int ACTION_START_VISITOR_DETAIL_ACTIVITY = 2;
    private TextView createNewRequestBtn;

    public ExpectingVisitorViewHolder(View v, boolean header, FragmentActivity activity) {
        super(v);
        this.activity = activity;

        // Header rows reuse visitor_name_TextView for the header text; every other view field
        // stays null for them.
        if(!header) {
            visitor_name_TextView = (AppCompatTextView) v.findViewById(R.id.personName);
            visitor_mob_num_TextView = (AppCompatTextView) v.findViewById(R.id.suggestion_subject);
            visitor_status_TextView = (AppCompatTextView) v.findViewById(R.id.suggestion_message);
            visitor_time_TextView = (AppCompatTextView) v.findViewById(R.id.suggestion_time);

            visitor_personProfile = (CircleImageView) v.findViewById(R.id.suggestion_person_profilePc);
            visitor_personProfile_textImage = (ImageView) v.findViewById(R.id.suggestion_person_profilePc_text);
            createNewRequestBtn = (TextView) v.findViewById(R.id.createNewRequestBtn);
        } else {
            visitor_name_TextView = (AppCompatTextView) v.findViewById(R.id.category_name);
        }

    }

    public void bind(String name,  final ExpectingVisitorListItem mVisitorItem, boolean header, final  int position) {
        if(header) {
            visitor_name_TextView.setText(name);
        } else {
            // mVisitorItem is read only in this non-header branch, because header rows are bound
            // with null.
            visitor_name_TextView.setText(mVisitorItem.getVisitorName());
            visitor_mob_num_TextView.setText(mVisitorItem.getMobileNumber());

            // Any status other than 1 or 4 falls through to the canceled label and colour.
            if(mVisitorItem.getStatus() == 1){
                visitor_status_TextView.setText("Requsted");
                visitor_status_TextView.setTextColor(activity.getResources().getColor(R.color.exp_requested_color));
            }else if( mVisitorItem.getStatus() == 4){
                visitor_status_TextView.setText("Confirmed");
                visitor_status_TextView.setTextColor(activity.getResources().getColor(R.color.exp_confirmed_color));
            }else{
                visitor_status_TextView.setText("Canceled");
                visitor_status_TextView.setTextColor(activity.getResources().getColor(R.color.exp_canceled_color));
            }

            // The avatar letter is the name's first character, so an empty name throws
            // StringIndexOutOfBoundsException here.
            TextDrawable mDrawable = mDrawableBuilder.build(String.valueOf(mVisitorItem.getVisitorName().charAt(0)), mColorGenerator.getColor(mVisitorItem.getVisitorName()));

            visitor_personProfile_textImage.setImageDrawable(mDrawable);

            Typeface boldFont = Typeface.createFromAsset(activity.getAssets(),
                    "font/Roboto-Bold.ttf");
            visitor_name_TextView.setTypeface(boldFont);
            visitor_mob_num_TextView.setTypeface(boldFont);
            visitor_status_TextView.setTypeface(boldFont);
            visitor_time_TextView.setTypeface(boldFont);

            visitor_time_TextView.setText(getDateInString(mVisitorItem.getRequestTime()));

            Typeface regularFont = Typeface.createFromAsset(activity.getAssets(),
                    "font/Roboto-Regular.ttf");
            visitor_name_TextView.setTypeface(regularFont);
            visitor_mob_num_TextView.setTypeface(regularFont);
            visitor_status_TextView.setTypeface(regularFont);
            visitor_time_TextView.setTypeface(regularFont);

            // Each bind replaces the previous listener, so a recycled view opens the item and
            // position it was last bound to.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A role id with bit 0x20 set opens AddNewExistingVisitorActivity with request
                    // code 2; any other role opens AddExpectingVisitorActivity with code 11.
                    if ((Utility.getRoleId(activity) & 0x20) > 0) {
                        AddNewExistingVisitorActivity.launch(activity, mVisitorItem,position,ACTION_START_VISITOR_DETAIL_ACTIVITY );
                    } else {
                        AddExpectingVisitorActivity.launch(activity, mVisitorItem,position,11);
                    }

                }
            });

        }

    }

    /**
     * Relative span from the request time to now, at one-second minimum resolution. For example,
     * 90 000 ms in the past gives "1 minute ago" in an English locale, and -1 gives an empty
     * string.
     */
    private String getDateInString(Long requestTime) {
        if(requestTime != -1){
            return DateUtils.getRelativeTimeSpanString(requestTime,
                    System.currentTimeMillis(), DateUtils.SECOND_IN_MILLIS).toString();
        }else{
            return  "";
        }
    }
}
