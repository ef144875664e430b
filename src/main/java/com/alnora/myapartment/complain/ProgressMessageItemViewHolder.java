/*
 * Lays out one ProgressMessageItem in a recycled list row. The constructor looks up the child
 * views once, and bind fills them from the item on every reuse. Because a row may keep state from
 * an earlier item, bind first hides both dividers and clears old thumbnails, then shows only the
 * sections this item needs. Profile and attachment images load through Glide from a base URL
 * picked by a stored index into Utility.URLList. Tapping a thumbnail opens ImageDetailActivity
 * with full-size URLs for all attachments, starting at the tapped one.
 */
package com.alnora.myapartment.complain;

import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.alnora.myapartment.R;
import com.alnora.myapartment.homescreens.ImageDetailActivity;
import com.alnora.myapartment.textimagelib.ColorGenerator;
import com.alnora.myapartment.textimagelib.TextDrawable;
import com.alnora.myapartment.utility.Utility;
import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;

public class ProgressMessageItemViewHolder extends RecyclerView.ViewHolder {

    private AppCompatTextView progress_message_timeStamp;
    private AppCompatTextView progress_message_name;
    private AppCompatTextView progress_message_number;
    private AppCompatTextView progress_message_address;
    private AppCompatTextView progress_message_status;
    private AppCompatTextView progress_message_description;
    private AppCompatTextView progress_message_workerName;
    private ImageView profilePicTextImage;
    private LinearLayout image_layout;
    private LinearLayout worker_detail_layout;
    private RelativeLayout description_layout;
    private LinearLayout image_layout_parent;
    private CircleImageView profilePic;
    /**
     * Supplies the background colour of the letter avatar, picked from the person's name.
     */
    private ColorGenerator mColorGenerator = ColorGenerator.MATERIAL;
    /**
     * Built once per holder as a round text-drawable builder and reused on every bind.
     */
    private TextDrawable.IBuilder mDrawableBuilder;

    /**
     * Supplies the preferences, the layout inflater and the Glide scope, and is the context
     * ImageDetailActivity is launched from.
     */
    private FragmentActivity activity;
    private AppCompatTextView progress_message_estimatedAmount;
    private AppCompatTextView actualAmountNotice;
    private AppCompatTextView progress_message_shouldFinishedByThisTime;
    private View dividerBelowWorkerLayout;
    private View dividerBelowImageLayout;

    /**
     * Looks up each child view once, so bind can reuse the references on every bind.
     */
    public ProgressMessageItemViewHolder(View itemView, FragmentActivity activity) {
        super(itemView);
        mDrawableBuilder = TextDrawable.builder().round();
        this.activity = activity;

        description_layout = (RelativeLayout) itemView.findViewById(R.id.description_layout);
        image_layout_parent = (LinearLayout) itemView.findViewById(R.id.image_layout_parent);
        image_layout = (LinearLayout) itemView.findViewById(R.id.image_layout);
        worker_detail_layout = (LinearLayout) itemView.findViewById(R.id.worker_detail_layout);
        profilePic = (CircleImageView)itemView.findViewById(R.id.profilePic);
        profilePicTextImage = (ImageView)itemView.findViewById(R.id.profilePicText);
        progress_message_timeStamp = (AppCompatTextView)itemView.findViewById(R.id.time_and_date);
        progress_message_name = (AppCompatTextView)itemView.findViewById(R.id.name);
        progress_message_number = (AppCompatTextView)itemView.findViewById(R.id.number);
        progress_message_address = (AppCompatTextView)itemView.findViewById(R.id.address);
        progress_message_status = (AppCompatTextView)itemView.findViewById(R.id.status);
        progress_message_description = (AppCompatTextView)itemView.findViewById(R.id.description_message);
        progress_message_workerName = (AppCompatTextView)itemView.findViewById(R.id.worker_name);
        progress_message_estimatedAmount = (AppCompatTextView)itemView.findViewById(R.id.estimated_amount);
        actualAmountNotice = (AppCompatTextView) itemView.findViewById(R.id.actual_cost_notice);
        progress_message_shouldFinishedByThisTime = (AppCompatTextView)itemView.findViewById(R.id.by_the_time_finished);

        dividerBelowWorkerLayout = itemView.findViewById(R.id.divider_below_workerLayout);
        dividerBelowImageLayout = itemView.findViewById(R.id.divider_below_image_layout);

    }

    public void bind(final ProgressMessageItem progressMessageItem) {

        // hide the dividers first

        dividerBelowImageLayout.setVisibility(View.GONE);
        dividerBelowWorkerLayout.setVisibility(View.GONE);


        // A timestamp of -1 leaves the date text empty (see getDateInString).
        progress_message_timeStamp.setText(getDateInString(progressMessageItem.getTimestamp(),"EEE, dd MMM yyyy, HH:mm" ));
        progress_message_name.setText(progressMessageItem.getName());
        progress_message_number.setText(progressMessageItem.getMobileNumber());
        progress_message_status.setText(progressMessageItem.getStatus());
        progress_message_description.setText(progressMessageItem.getDescription());
        progress_message_workerName.setText(progressMessageItem.getWorkerName());

        if(progressMessageItem.getEstimateCost() == null){
            progress_message_estimatedAmount.setText("Rs. 0/-");
        }
        else{
            progress_message_estimatedAmount.setText("Rs. "+progressMessageItem.getEstimateCost()+"/-");
        }

        progress_message_shouldFinishedByThisTime.setText(getDateInString(progressMessageItem.getToBeFinishedDate(), "dd/MM/yyyy HH:mm"));

        String address = progressMessageItem.getAddress();

        // An empty or "-" address hides the address line entirely instead of showing a blank or a
        // dash.
        if(!address.equalsIgnoreCase("") && !address.equalsIgnoreCase("-")){
            progress_message_address.setVisibility(View.VISIBLE);
            progress_message_address.setText(address);
        }
        else{
            progress_message_address.setVisibility(View.GONE);
        }

        // The letter avatar uses the first character of the name and also serves as the fallback
        // for profilePic.
        TextDrawable drawable = mDrawableBuilder.build(String.valueOf(progressMessageItem.getName().charAt(0)), mColorGenerator.getColor(progressMessageItem.getName()));
        profilePicTextImage.setImageDrawable(drawable);

        if(progressMessageItem.getProfileImage() != null && !progressMessageItem.getProfileImage().equalsIgnoreCase("")) {

            // The stored index picks the server base URL, with 0 as the default; the
            // profile-picture path is then appended, with the image name and thumbnail=1 as query
            // parameters.
            int urlPosition = PreferenceManager.getDefaultSharedPreferences(activity).getInt("selectedUrlPosition", 0);
            String url_value = Utility.URLList[urlPosition].concat(Utility.getProfilePicURL());

            url_value = url_value + "?name=" + progressMessageItem.getProfileImage() + "&thumbnail=1";

            Glide.with(activity).load(url_value).into(profilePic);
        }
        else{
            // Clearing cancels any Glide load still pending from this view's previous item, so a
            // late image cannot overwrite the avatar set next.
            Glide.clear(profilePic);
            profilePic.setImageDrawable(drawable);
        }

        // Only an empty-string worker name hides the worker block; a null name takes the else
        // branch and shows it along with its divider.
        if(progressMessageItem.getWorkerName() != null && progressMessageItem.getWorkerName().equalsIgnoreCase("")){
            worker_detail_layout.setVisibility(View.GONE);
        }
        else{
            worker_detail_layout.setVisibility(View.VISIBLE);
            dividerBelowWorkerLayout.setVisibility(View.VISIBLE);
            if(progressMessageItem.getIsPaid() == 0){
                actualAmountNotice.setVisibility(View.GONE);
            }
            else{
                actualAmountNotice.setVisibility(View.VISIBLE);
            }

        }

        // The image strip is shown only for a non-null, non-empty array; both other cases hide the
        // parent layout and leave the image divider hidden.
        final JSONArray jsonArray = progressMessageItem.getImageArray();
        if(jsonArray != null){
            if(jsonArray.length() > 0) {

                dividerBelowImageLayout.setVisibility(View.VISIBLE);

                image_layout_parent.setVisibility(View.VISIBLE);
                // Thumbnails from an earlier bind of this recycled row must go, or images would
                // pile up across items.
                if (image_layout.getChildCount() > 0){
                    image_layout.removeAllViews();
                }

                // All thumbnail and full-size URLs in this loop share one base URL, built from the
                // same stored index as the profile picture.
                final int urlPosition = PreferenceManager.getDefaultSharedPreferences(activity).getInt("selectedUrlPosition", 0);
                final String url_value = Utility.URLList[urlPosition].concat(Utility.getComplainProgressImageURL());
                for (int i=0;i<jsonArray.length();i++) {

                    // Each attachment gets its own inflated item view. If an entry can't be read
                    // as a string, the JSONException is printed and that thumbnail is left without
                    // an image.
                    View attached_image_item_layout = activity.getLayoutInflater().inflate(R.layout.complain_image_item,null);
                    final AppCompatImageView complainImage = (AppCompatImageView)attached_image_item_layout.findViewById(R.id.attached_image);
                    try {
                        String final_url_value = url_value + "?complainStatusProgressId=" + progressMessageItem.getComplaintStatusProgressId() + "&serial=" + jsonArray.getString(i) + "&thumbnail=1";

                        Glide.with(activity).load(final_url_value).into(complainImage);
                    } catch (JSONException e) {e.printStackTrace();}

                    // The loop index is stored as the view id so the click handler can pass it as
                    // the starting position; for 3 images the ids are 0, 1 and 2.
                    complainImage.setId(i);
                    complainImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // The handler rebuilds full-size URLs (no thumbnail=1) for every
                            // attachment so the viewer can page through them all; an entry that
                            // fails to read leaves a null slot in the array.
                            String[] image_url = new String[jsonArray.length()];
                            for(int p=0;p<image_url.length;p++){
                                String url;
                                try {
                                    url = url_value + "?complainStatusProgressId=" + progressMessageItem.getComplaintStatusProgressId() + "&serial=" + jsonArray.getString(p);
                                    image_url[p] = url;
                                } catch (JSONException e) {}
                            }

                            ImageDetailActivity.launch(activity, image_url, complainImage.getId());
                        }
                    });

                    // Weight 1 on every item with WRAP_CONTENT width makes the thumbnails share
                    // the row width equally.
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT ,
                            ViewGroup.LayoutParams.MATCH_PARENT );
                    layoutParams.weight = 1.0f;
                    attached_image_item_layout.setLayoutParams(layoutParams);
                    image_layout.addView(attached_image_item_layout);
                }
            }
            else{
                image_layout_parent.setVisibility(View.GONE);
            }
        }
        else{
            image_layout_parent.setVisibility(View.GONE);
        }

        // This check runs last so it can override the divider settings above. An empty-string
        // description hides the description section and both dividers, while a null description
        // keeps the section visible.
        if(progressMessageItem.getDescription() != null && progressMessageItem.getDescription().equalsIgnoreCase("")){
            description_layout.setVisibility(View.GONE);

            dividerBelowImageLayout.setVisibility(View.GONE);
            dividerBelowWorkerLayout.setVisibility(View.GONE);

        }
        else{
            description_layout.setVisibility(View.VISIBLE);
        }

    }

    /**
     * The timezone argument is used as the SimpleDateFormat pattern. The time is formatted in the
     * device's default locale and time zone, and -1 returns an empty string.
     */
    private String getDateInString(Long timeStamp, String timezone){

        if(timeStamp != -1) {

            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(timeStamp);
            Date currentTime = calendar.getTime();
            SimpleDateFormat sdf = new SimpleDateFormat(timezone);
            return sdf.format(currentTime);
        }
        return "";
    }
}
