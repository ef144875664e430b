/*
 * Binds one attendee row of a notice's going and interested list. bind either shows the person's
 * name above a line of adult and child counts, or shows only the name inside the count view with
 * fixed padding. The constructor saves the count view's original padding so that a recycled row
 * can be restored after the other branch has changed it. Every row gets a round letter avatar.
 * When a picture name is present, Glide loads a thumbnail from the server base chosen in shared
 * preferences; otherwise the letter avatar is also drawn in the circular image view.
 */
package com.alnora.myapartment.noticeboard;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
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

public class GoingAndInterestedViewHolder extends RecyclerView.ViewHolder {
    private AppCompatTextView personName, adultgoing;
    private ImageView profileImageText;
    CircleImageView profileImage;
    /**
     * Colour source for the letter avatar, looked up with the user name in bind.
     */
    private ColorGenerator mColorGenerator = ColorGenerator.MATERIAL;
    private TextDrawable.IBuilder mDrawableBuilder = TextDrawable.builder().round();
    private int[] adultgoingPadding;
    Context context;

    public GoingAndInterestedViewHolder(View itemView,Context context) {
        super(itemView);
        this.context=context;
        personName = (AppCompatTextView) itemView.findViewById(R.id.personName);
        adultgoing = (AppCompatTextView) itemView.findViewById(R.id.adultgoing);
        // Saved once here, before bind can change it. The interested branch reapplies these
        // values, because a recycled view may still carry the padding set by the other branch.
        adultgoingPadding = new int[]{adultgoing.getPaddingLeft(), adultgoing.getPaddingTop(), adultgoing.getPaddingRight(), adultgoing.getPaddingBottom()};
        profileImage = (CircleImageView)itemView.findViewById(R.id.profilePic);
        profileImageText = (ImageView) itemView.findViewById(R.id.profilePicText);
    }

    public void bind(final NoticeBoardListItem listItem, int position) {
        String profile_pic = listItem.getProfile_pic();
        String userName= listItem.getUserName();
        int adultgoingCount= listItem.getAdultGoing();
        int chaildgoingCount= listItem.getChaildGoing();
        int isinterested=listItem.getIsInteorGoing();
        // A value of 1 selects the two-line layout with counts, and any other value hides the name
        // view. For example, counts 2 and 1 give the text "Adults ( 2 ) , Childs ( 1 )".
        if(isinterested==1){
            personName.setVisibility(View.VISIBLE);
            adultgoing.setPadding(adultgoingPadding[0], adultgoingPadding[1], adultgoingPadding[2], adultgoingPadding[3]);
            personName.setText(userName);
            adultgoing.setText("Adults ( "+adultgoingCount+" ) , "+"Childs ( "+chaildgoingCount+" )");
        }
        else{
            personName.setVisibility(View.GONE);
            adultgoing.setPadding(40,16,0,0);
            adultgoing.setText(userName);

        }

        // Uses the first character of the user name, so an empty or null name makes this line
        // throw.
        TextDrawable drawable =
                mDrawableBuilder.build(String.valueOf(listItem.getUserName().charAt(0)), mColorGenerator.getColor(listItem.getUserName()));
        profileImageText.setImageDrawable(drawable);
        if (profile_pic!=null && !profile_pic.equalsIgnoreCase("")) {
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
            // Index into Utility.URLList, or 0 when the preference was never written.
            int selectedUrlPosition = pref.getInt("selectedUrlPosition", 0);
            String profilePicUrl  = Utility.URLList[selectedUrlPosition];
            profilePicUrl = profilePicUrl.concat(Utility.getProfilePicURL());
            // For a picture named abc.jpg this gives the base URL, then the profile picture path,
            // then "?name=abc.jpg&thumbnail=1".
            profilePicUrl = profilePicUrl+"?name="+profile_pic+"&"+"thumbnail="+1;
            Glide.with(context).load(profilePicUrl).into(profileImage);
        }
        else{
            // Cancels any Glide load still pending for this recycled view, so that a late picture
            // cannot overwrite the letter avatar set next.
            Glide.clear(profileImage);
            profileImage.setImageDrawable(drawable);
        }
    }
}
