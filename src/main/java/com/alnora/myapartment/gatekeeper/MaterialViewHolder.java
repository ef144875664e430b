/*
 * Binds one row of a sectioned material-movement list. A header row shows only a section label. A
 * content row shows a material's name, its relative time, a colour-coded approval status and a
 * thumbnail loaded with Glide. The constructor's isVisitor flag decides which views are looked up,
 * so bind must get a matching isHeader value or it touches fields that were never assigned.
 * Tapping a content row opens MaterialMovDetailActivity with the item and its adapter position.
 */
package com.alnora.myapartment.gatekeeper;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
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

public class MaterialViewHolder extends RecyclerView.ViewHolder {
    /**
     * Request code sent with the detail launch, so the hosting activity can recognise that
     * screen's result.
     */
    private static final int ACTION_START_MATERIAL_DETAIL_ACTIVITY = 2;
    public AppCompatTextView materialName;
    public AppCompatTextView materialTime;
    public AppCompatTextView materialStatus;
    public CircleImageView imageView;
    private AppCompatTextView visitor_name_TextView;
    Activity activity;
    private ColorGenerator mColorGenerator = ColorGenerator.MATERIAL;
    private TextDrawable.IBuilder mDrawableBuilder = TextDrawable.builder().round();


    public MaterialViewHolder(View v,boolean isVisitor,FragmentActivity activity) {
        super(v);
        this.activity=activity;
        // Only one group of views is looked up: true means the header layout with category_name,
        // false means the content layout. The fields of the other group stay null.
        if (!isVisitor){
            //Content View
            this.activity=activity;
            materialName = (AppCompatTextView)v.findViewById(R.id.materialName);
            materialTime = (AppCompatTextView)v.findViewById(R.id.materialTime);
            materialStatus = (AppCompatTextView)v.findViewById(R.id.material_status);
            imageView=(CircleImageView) v.findViewById(R.id.material_imageView);

        }else {
            //Header View
            visitor_name_TextView = (AppCompatTextView)v.findViewById(R.id.category_name);

        }
    }

    public void bind(String text, final MaterialItem materialItem, boolean isHeader,final int position) {
        if (isHeader) {
            visitor_name_TextView.setText(text);
        } else {
            materialName.setText(materialItem.getMaterialName());
            materialTime.setText(getDateInString(materialItem.getTimeStamp()));
            // The status arrives as a string, and a non-numeric value makes Integer.valueOf throw
            // NumberFormatException. Values 1, 2 and 3 map to Requested, Approved and Not
            // Approved; any other number, such as 0 or 4, falls into the final branch.
            int status=Integer.valueOf(materialItem.getApproveStatus());
            if (status==1){
                materialStatus.setText("Requested");
                materialStatus.setTextColor(activity.getResources().getColor(R.color.mat_requested_color));
            }else if (status==2){
                materialStatus.setText("Approved");
                materialStatus.setTextColor(activity.getResources().getColor(R.color.mat_approved_color));
            }else if (status==3){
                materialStatus.setText("Not Approved");
                materialStatus.setTextColor(activity.getResources().getColor(R.color.mat_not_approved_color));
            }else {
                materialStatus.setText("cancel");
                materialStatus.setTextColor(activity.getResources().getColor(R.color.mat_not_approved_color));
            }
            final String image=materialItem.getMaterialImage();
            SharedPreferences preferences= PreferenceManager.getDefaultSharedPreferences(activity);
            // The stored index picks the server base URL from Utility.URLList and defaults to
            // entry 0; the material picture path is appended to it.
            int selected_position=preferences.getInt("selectedUrlPosition",0);
            String imagePath= Utility.URLList[selected_position].concat(Utility.getMaterialPic());

            Typeface font=Typeface.createFromAsset(activity.getAssets(),"font/Roboto-Bold.ttf");
            materialName.setTypeface(font);
            materialTime.setTypeface(font);
            // This second typeface replaces the bold one set just above, so both text views end up
            // in Roboto Regular.
            font=Typeface.createFromAsset(activity.getAssets(),"font/Roboto-Regular.ttf");
            materialName.setTypeface(font);
            materialTime.setTypeface(font);

            // Thumbnail URL made of the base path plus query parameters; for example, image
            // "a.jpg" gives the path followed by ?name=a.jpg&thumbnail=1.
            final String  pa=imagePath+"?name="+image
                    +"&thumbnail=1";

            // Glide is given the application context, so the load follows the application's
            // lifecycle rather than this activity's.
            Glide.with(activity.getApplicationContext()).load(pa).into(imageView);

            // The listener is replaced on every bind, so it always carries the item and position
            // from the latest binding.
            itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    MaterialMovDetailActivity.launch(activity,materialItem,position, ACTION_START_MATERIAL_DETAIL_ACTIVITY);

                }
            });

        }
    }
    private String getDateInString(Long timeStamp){
        String date="";
        // -1 marks a missing time and gives an empty string, and a null Long would throw on
        // unboxing. Otherwise the text is relative to now at second resolution; a stamp 90 seconds
        // old reads as about one minute ago.
        if(timeStamp!=-1L) {
            date = DateUtils.getRelativeTimeSpanString(timeStamp, System.currentTimeMillis(),
                    DateUtils.SECOND_IN_MILLIS).toString();
        }
        return date;
    }
}
