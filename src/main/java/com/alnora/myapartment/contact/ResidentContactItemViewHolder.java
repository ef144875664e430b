/*
 * Holds one row of the resident contact list, either a category header or a resident. For a
 * resident it shows the name, a round letter badge, a flat label and a profile thumbnail when the
 * contact has one. The flat label comes from the first entry of flatInfo or, when that array is
 * empty, from ownsFlatInfo. Tapping the row opens the contact details screen.
 */
package com.alnora.myapartment.contact;

import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.alnora.myapartment.R;
import com.alnora.myapartment.textimagelib.ColorGenerator;
import com.alnora.myapartment.textimagelib.TextDrawable;
import com.alnora.myapartment.utility.Utility;
import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

import org.json.JSONArray;
import org.json.JSONException;

public class ResidentContactItemViewHolder extends RecyclerView.ViewHolder {
    private AppCompatTextView flat_TextView;
    private AppCompatTextView name_TextView;
    private CircleImageView profileImage;
    private ImageView profileImageText;
    private ColorGenerator mColorGenerator = ColorGenerator.MATERIAL;
    private TextDrawable.IBuilder mDrawableBuilder = TextDrawable.builder()
            .round();
    private FragmentActivity activity;

    public ResidentContactItemViewHolder(View itemView, boolean isHeader, FragmentActivity activity) {
        super(itemView);
        this.activity = activity;
        // Header rows look up only the name view, so bind must be called with the same isHeader
        // the row was created with.
        if (!isHeader) {
            flat_TextView = (AppCompatTextView) itemView.findViewById(R.id.flat_info);
            profileImage = (CircleImageView) itemView.findViewById(R.id.profilePic);
            profileImageText = (ImageView) itemView.findViewById(R.id.profilePic_Text);
        }
        name_TextView = (AppCompatTextView) itemView.findViewById(R.id.category_name);
    }

    public void bind(String text, final ResidentContactItem item, boolean isHeader) {
        if (isHeader) {
            name_TextView.setText(text);
        } else {
            name_TextView.setText(item.getName());
            try {
                // Shows only the first flat, as block and flat joined by a space:
                // [{"block":"A","flat":"101"}] gives "A 101". An empty array falls back to
                // ownsFlatInfo, and the label is cleared when both arrays are empty.
                JSONArray flatInfoCompleteJsonArray = new JSONArray(item.getFlatInfo());
                if (flatInfoCompleteJsonArray.length() > 0) {
                    String flatInfo = flatInfoCompleteJsonArray.getJSONObject(0).getString("block") + " ";
                    flatInfo += flatInfoCompleteJsonArray.getJSONObject(0).getString("flat");
                    flat_TextView.setText(flatInfo);
                }else{
                    JSONArray ownsFlatInfoCompleteJsonArray = new JSONArray(item.getOwnsFlatInfo());
                    if (ownsFlatInfoCompleteJsonArray.length() > 0) {
                        String flatInfo = ownsFlatInfoCompleteJsonArray.getJSONObject(0).getString("block") + " ";
                        flatInfo += ownsFlatInfoCompleteJsonArray.getJSONObject(0).getString("flat");
                        flat_TextView.setText(flatInfo);
                    } else {
                        flat_TextView.setText("");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                flat_TextView.setText("");
            }
            // The badge uses the name's first character and a color derived from the whole name,
            // so an empty name makes charAt(0) throw.
            TextDrawable drawable = mDrawableBuilder.build(String.valueOf(item.getName().charAt(0)), mColorGenerator.getColor(item.getName()));
            profileImageText.setImageDrawable(drawable);
            if (item.getProfilePic() != null && !item.getProfilePic().equalsIgnoreCase("")) {
                // The saved index, default 0, picks the server base from Utility.URLList; the
                // thumbnail URL is that base plus the profile path plus ?name=<pic>&thumbnail=1.
                int clientTypePosition = PreferenceManager.getDefaultSharedPreferences(activity).getInt("selectedUrlPosition", 0);
                String url = Utility.URLList[clientTypePosition];
                final String profilePicUrl = url.concat(Utility.getProfilePicURL())
                        + "?name=" + item.getProfilePic()
                        + "&thumbnail=1";

                Glide.with(activity).load(profilePicUrl).into(profileImage);
            }else {
                // Cancels any load still pending for this recycled view before the letter badge is
                // shown, so an older photo cannot replace it.
                Glide.clear(profileImage);
                profileImage.setImageDrawable(drawable);
            }

            // Reset on every bind so that a recycled row opens the resident it now shows.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ContactDetailsActivity.launch(activity, ContactDetailsActivity.ACTION_RESIDENT_DETAIL, item);
                }
            });
        }
    }
}
