/*
 * Holds one row of the administrator contact list, either a category header or a contact. For a
 * contact it hides the rating area, shows the name and a round letter badge colored from the name,
 * loads a profile thumbnail when the contact has one, and opens the contact details screen on tap.
 */
package com.alnora.myapartment.contact;

import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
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

public class AdmistatorContactViewHolder extends RecyclerView.ViewHolder {

    CircleImageView profileImage;
    private AppCompatTextView name_TextView;
    private ImageView profileImageText;
    private final LinearLayout ratingLayout;
    private ColorGenerator mColorGenerator = ColorGenerator.MATERIAL;
    private TextDrawable.IBuilder mDrawableBuilder = TextDrawable.builder()
            .round();

    private FragmentActivity activity;

    public AdmistatorContactViewHolder(View itemView, boolean isHeader, FragmentActivity activity) {
        super(itemView);
        this.activity = activity;
        // Header rows look up only the name and rating views and leave the profile fields null, so
        // bind must get an isHeader that matches the one given here.
        if (!isHeader) {
            profileImage = (CircleImageView) itemView.findViewById(R.id.profilePic);
            profileImageText = (ImageView) itemView.findViewById(R.id.profilePicText);
        }
        name_TextView = (AppCompatTextView) itemView.findViewById(R.id.category_name);
        ratingLayout = (LinearLayout) itemView.findViewById(R.id.rating_layout);
    }

    public void bind(String text, final ResidentContactItem item, boolean isHeader) {
        if (isHeader) {
            name_TextView.setText(text);
        } else {
            ratingLayout.setVisibility(View.GONE);
            name_TextView.setText(item.getName());
            // The badge uses the name's first character and a color derived from the whole name,
            // so the name must be non-empty or charAt(0) throws.
            TextDrawable drawable = mDrawableBuilder.build(String.valueOf(item.getName().charAt(0)), mColorGenerator.getColor(item.getName()));
            profileImageText.setImageDrawable(drawable);
            if (item.getProfilePic() != null && !item.getProfilePic().equalsIgnoreCase("")) {
                // The stored index, default 0, picks the server base from Utility.URLList; the URL
                // is that base plus the profile path plus ?name=<pic>&thumbnail=1.
                int clientTypePosition = PreferenceManager.getDefaultSharedPreferences(activity).getInt("selectedUrlPosition", 0);
                String url = Utility.URLList[clientTypePosition];
                final String profilePicUrl = url.concat(Utility.getProfilePicURL())
                        + "?name=" + item.getProfilePic()
                        + "&thumbnail=1";
                Glide.with(activity).load(profilePicUrl).into(profileImage);
            } else {
                // Cancels any Glide load left from this recycled view before the letter badge is
                // shown, so an earlier contact's photo cannot arrive afterwards.
                Glide.clear(profileImage);
                profileImage.setImageDrawable(drawable);
            }

            // Set on every bind so that a recycled row opens the contact it currently shows.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ContactDetailsActivity.launch(activity, ContactDetailsActivity.ACTION_RESIDENT_DETAIL, item);
                }
            });
        }
    }

}
