/*
 * Binds one row of a sectioned contact list: either a header that shows only a text, or a person
 * row with a name, an avatar, an average rating and a review count. The constructor looks up the
 * person-row views only when the row is not a header, so bind must get the same header flag the
 * holder was built with, or those fields are null. Tapping a person row opens
 * ContactDetailsActivity, with the worker or vendor action chosen by the item.
 */
package com.alnora.myapartment.contact;

import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatRatingBar;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alnora.myapartment.R;
import com.alnora.myapartment.textimagelib.ColorGenerator;
import com.alnora.myapartment.textimagelib.TextDrawable;
import com.alnora.myapartment.utility.Utility;
import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Holds a category header or a staff/vendor row: picture or letter avatar, name, and the average
 * rating with the number of reviews when there are any. A row opens the contact card.
 */
public class WorkerContactViewHolder extends RecyclerView.ViewHolder {

    private CircleImageView profileImage;
    private ImageView profileImageText;
    private AppCompatTextView name_TextView, totalRating;
    private LinearLayout ratingLayout;
    private AppCompatRatingBar ratingBar;
    /**
     * The letter avatar's colour is picked from the person's name, so a given name is drawn in the
     * same colour on every bind.
     */
    private ColorGenerator mColorGenerator = ColorGenerator.MATERIAL;
    private TextDrawable.IBuilder mDrawableBuilder = TextDrawable.builder().round();
    private Fragment fragment;

    public WorkerContactViewHolder(View itemView, boolean isHeader, Fragment fragment) {
        super(itemView);
        this.fragment = fragment;
        if (!isHeader) {
            profileImage = (CircleImageView) itemView.findViewById(R.id.profilePic);
            profileImageText = (ImageView) itemView.findViewById(R.id.profilePicText);
            ratingLayout = (LinearLayout) itemView.findViewById(R.id.rating_layout);
            ratingBar = (AppCompatRatingBar) itemView.findViewById(R.id.ratingBar);
            totalRating = (AppCompatTextView) itemView.findViewById(R.id.totalRating);
        }
        name_TextView = (AppCompatTextView) itemView.findViewById(R.id.category_name);
    }

    /**
     * text is read only for headers, and item only for person rows.
     */
    public void bind(String text, final WorkerContactItem item, boolean isHeader) {
        if (isHeader) {
            name_TextView.setText(text);
            return;
        }
        name_TextView.setText(item.getPersonName());
        // The letter avatar takes the first character of the name, so a person row needs a
        // non-empty name. The avatar fills profileImageText and is reused below as the picture
        // when there is no photo.
        TextDrawable drawable = mDrawableBuilder.build(String.valueOf(item.getPersonName().charAt(0)), mColorGenerator.getColor(item.getPersonName()));
        profileImageText.setImageDrawable(drawable);
        if (item.getProfilePic() != null && !item.getProfilePic().equalsIgnoreCase("")) {
            // The saved position, 0 by default, picks the server base from Utility.URLList. The
            // picture name and thumbnail=1 are added as query parameters.
            int clientTypePosition = PreferenceManager.getDefaultSharedPreferences(fragment.getActivity()).getInt("selectedUrlPosition", 0);
            String profilePicUrl = Utility.URLList[clientTypePosition].concat(Utility.getProfilePicURL())
                    + "?name=" + item.getProfilePic()
                    + "&thumbnail=1";
            Glide.with(fragment.getActivity()).load(profilePicUrl).into(profileImage);
        } else {
            // Glide.clear cancels any load still pending on this recycled view, so a photo from
            // the item it showed before cannot replace the letter avatar.
            Glide.clear(profileImage);
            profileImage.setImageDrawable(drawable);
        }
        if (item.getTotalRating() > 0) {
            ratingLayout.setVisibility(View.VISIBLE);
            // The cast comes before the division, so this is a float average. For example, 2
            // one-star and 3 five-star reviews with a total of 5 give (2 + 15) / 5 = 3.4. The
            // total > 0 check above keeps the divisor non-zero.
            ratingBar.setRating((float) (item.getOneStar() + 2 * item.getTwoStar() + 3 * item.getThreeStar()
                    + 4 * item.getFourStar() + 5 * item.getFiveStar()) / item.getTotalRating());
            totalRating.setText("(" + item.getTotalRating() + ")");
        } else {
            ratingLayout.setVisibility(View.GONE);
        }
        // The listener is replaced on every bind, so a recycled holder opens the item it shows
        // now.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ContactDetailsActivity.launch(fragment, item.isWorker()
                        ? ContactDetailsActivity.ACTION_WORKER_DETAIL : ContactDetailsActivity.ACTION_VENDOR_DETAIL, item);
            }
        });
    }
}
