/*
 * Binds one dependent row: name, relation type, a relative time and a round thumbnail that Glide
 * loads from the server chosen in preferences. The constructor looks up the child views once, and
 * bind fills them for each item.
 */
package com.alnora.myapartment.profile;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.View;

import com.alnora.myapartment.R;
import com.alnora.myapartment.textimagelib.ColorGenerator;
import com.alnora.myapartment.textimagelib.TextDrawable;
import com.alnora.myapartment.utility.Utility;
import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

public class DepandedViewHolder extends RecyclerView.ViewHolder {

    private static final int ACTION_START_MATERIAL_DETAIL_ACTIVITY = 2;
    private ColorGenerator mColorGenerator = ColorGenerator.MATERIAL;
    private TextDrawable.IBuilder mDrawableBuilder = TextDrawable.builder().round();
    private AppCompatTextView visitor_name_TextView;
    public AppCompatTextView name;
    public CircleImageView imageView;
    public AppCompatTextView time;
    public AppCompatTextView relationType;
    Context activity;

    public DepandedViewHolder(View itemView,Context activity) {
        super(itemView);
        this.activity=activity;
        this.activity=activity;
        name = (AppCompatTextView) itemView.findViewById(R.id.name);
        relationType= (AppCompatTextView) itemView.findViewById(R.id.relationType);
        time = (AppCompatTextView) itemView.findViewById(R.id.materialTime);
        imageView = (CircleImageView)itemView.findViewById(R.id.material_imageView);
    }

    public void bind(final DepandedItem item, final int position) {
        name.setText(item.getName());
        relationType.setText(item.getDepededType());
        // A time of -1 shows as empty text.
        time.setText(getDateInString(item.getTime()));

        String imageName = item.getImageName();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        int urlPosition = prefs.getInt("selectedUrlPosition",0);
        // The server base is the Utility.URLList entry at the index stored under
        // selectedUrlPosition, defaulting to index 0, plus the visitor profile picture path.
        String imageUrl= Utility.URLList[urlPosition].concat(Utility.getVisitorProfilePicURL());
        Typeface boldTypeface = Typeface.createFromAsset(activity.getAssets(),"font/Roboto-Bold.ttf");
        name.setTypeface(boldTypeface);

        Typeface regularTypeface = Typeface.createFromAsset(activity.getAssets(),"font/Roboto-Regular.ttf");
        name.setTypeface(regularTypeface);

        // The thumbnail is requested by image name with thumbnail=1. The name is appended
        // URL-encoded.
        String thumbnailUrl=imageUrl+"?name="+Uri.encode(imageName)+"&thumbnail=1";

        // Glide is given the application context, so the load is not tied to a single activity's
        // lifecycle.
        Glide.with(activity.getApplicationContext()).load(thumbnailUrl).into(imageView);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }
    /**
     * Turns a timestamp in milliseconds into text relative to now, at a resolution of one second,
     * for example a time three minutes ago gives "3 minutes ago". The value -1 gives an empty
     * string, and a null value throws when it is unboxed for the comparison.
     */
    private String getDateInString(Long inTime) {
        String outTime = null;
        if (inTime != -1) {
            long time = inTime;
            long now = System.currentTimeMillis();

            CharSequence ago =
                    DateUtils.getRelativeTimeSpanString(time, now, DateUtils.SECOND_IN_MILLIS);
            outTime = ago.toString();
        } else {
            outTime = "";
        }
        return outTime;
    }
}
