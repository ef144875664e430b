/*
 * Binds one resident row in a RecyclerView, showing the name, the first flat as "block flat", and
 * a round avatar. The avatar is either the server profile picture or a letter drawable tinted by
 * name. Tapping the row passes the resident's unique id to the GetPersonDetails callback given to
 * the constructor. In gate pass mode only the name view is looked up, so bind must then be called
 * with isIdPermanantImage true, because the other views stay null.
 */
package com.alnora.myapartment.gatekeeper;

import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.alnora.myapartment.R;
import com.alnora.myapartment.contact.ResidentContactItem;
import com.alnora.myapartment.textimagelib.ColorGenerator;
import com.alnora.myapartment.textimagelib.TextDrawable;
import com.alnora.myapartment.utility.Utility;
import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

import org.json.JSONArray;
import org.json.JSONException;

public class ResidentContactItemViewHolder extends RecyclerView.ViewHolder {

    private AppCompatTextView name_TextView;
    private AppCompatTextView flat_TextView;


    private ColorGenerator mColorGenerator = ColorGenerator.MATERIAL;
    /**
     * Builds circular drawables that show a single letter on a coloured background.
     */
    private TextDrawable.IBuilder mDrawableBuilder = TextDrawable.builder().round();

    private CircleImageView profileImage;

    private ImageView profileImageText;
    private FragmentActivity activity;
    private GetPersonDetails getPersonDetails;
    /**
     * The flat, picture and letter views are only looked up when isGatePass is false.
     */
    public ResidentContactItemViewHolder(View itemView, boolean isGatePass, FragmentActivity activity, GetPersonDetails getPersonDetails) {
        super(itemView);

        this.activity = activity;
        this.getPersonDetails = getPersonDetails;

        if (!isGatePass) {
            flat_TextView = (AppCompatTextView) itemView.findViewById(R.id.flat_info);
            profileImage = (CircleImageView) itemView.findViewById(R.id.profilePic);
            profileImageText = (ImageView) itemView.findViewById(R.id.profilePic_Text);
        }

        name_TextView = (AppCompatTextView) itemView.findViewById(R.id.category_name);

    }


    /**
     * With isIdPermanantImage true the row shows only the type text and returns early, without
     * setting a click listener.
     */
    public void bind(String type, final ResidentContactItem contactItem, boolean isIdPermanantImage) {
        if (isIdPermanantImage) {
            name_TextView.setText(type);
            return;
        }

        name_TextView.setText(contactItem.getName());

        // Uses the flats the resident lives in, then owned flats as a fallback; flatInfo stays
        // empty when both arrays are empty or parsing fails. For example,
        // {"block":"A","flat":"101"} shows "A 101".
        String flatInfo = "";
        try {
            JSONArray flatArray = new JSONArray(contactItem.getFlatInfo());
            if (flatArray.length() > 0) {
                flatInfo = flatArray.getJSONObject(0).getString("block") + " " + flatArray.getJSONObject(0).getString("flat");
                flat_TextView.setText(flatInfo);
            } else {
                JSONArray flatOwnsArray = new JSONArray(contactItem.getOwnsFlatInfo());
                if (flatOwnsArray.length() > 0) {
                    flatInfo = flatOwnsArray.getJSONObject(0).getString("block") + " " + flatOwnsArray.getJSONObject(0).getString("flat");
                    flat_TextView.setText(flatInfo);
                } else {
                    flat_TextView.setText(flatInfo);
                }
            }


        } catch (JSONException e) {
            e.printStackTrace();
            flat_TextView.setText(flatInfo);
        }

        // The avatar letter is the first character of the name, so a name starting with "R" shows
        // "R", tinted by a colour chosen from the whole name.
        TextDrawable drawableText = mDrawableBuilder.build(String.valueOf(contactItem.getName().charAt(0)), mColorGenerator.getColor(contactItem.getName()));

        profileImageText.setImageDrawable(drawableText);

        if (contactItem.getProfilePic() != null && !contactItem.getProfilePic().equalsIgnoreCase("")) {
            int selectedUrlPosition = PreferenceManager.getDefaultSharedPreferences(activity).getInt("selectedUrlPosition", 0);
            String selectedURL = Utility.URLList[selectedUrlPosition].concat(Utility.getProfilePicURL());
            // The picture request adds the stored picture name and thumbnail=1 as query parameters
            // to the profile picture endpoint.
            String params = "?name=" + contactItem.getProfilePic() + "&thumbnail=1";
            selectedURL = selectedURL + params;
            Glide.with(activity).load(selectedURL).into(profileImage);
        } else {
            // Cancels any earlier Glide load into this recycled view, so an old picture cannot
            // overwrite the letter drawable set here.
            Glide.clear(profileImage);
            profileImage.setImageDrawable(drawableText);
        }

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPersonDetails.getDetail(contactItem.getUniqueId());
            }
        });


    }

    /**
     * Implemented by the code that creates the holder, to receive the unique id of a tapped
     * resident.
     */
    interface GetPersonDetails{
        void getDetail(String uniqueId);
    }
}
