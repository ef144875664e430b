/*
 * Binds one review entry to a row layout: the constructor looks up each child view once, and bind
 * fills them from a ReviewItem. Because bind sets or hides every view on each call, a reused row
 * never keeps values from an earlier review. The title and message views are hidden with GONE when
 * their text is empty, so the row shrinks instead of leaving blank space. A round letter avatar,
 * built from the first character of the name and colored from the whole name, always fills the
 * text image view. It is also the fallback for the circular photo when the item has no picture
 * name; otherwise Glide loads the photo from a server base chosen by a stored preference index.
 */
package com.alnora.myapartment.contact;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.AppCompatRatingBar;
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

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ReviewsViewHolder extends RecyclerView.ViewHolder {

   private AppCompatTextView review_personName_TextView, review_ratingTitle_TextView,
           review_ratingText_TextView, review_ratingTime_TextView;
   private AppCompatRatingBar ratingBar;
   private CircleImageView review_personProfile_CircleImageView;
   private ImageView review_personProfile_CircleImageViewText;
   private FragmentActivity activity;

    /**
     * Palette shared by all binds of this holder; getColor receives the full person name to pick
     * the avatar background.
     */
    private ColorGenerator mColorGenerator = ColorGenerator.MATERIAL;

    /**
     * One round-shape builder reused on every bind, so each call only supplies the letter and
     * color.
     */
    private   TextDrawable.IBuilder mDrawableBuilder = TextDrawable.builder().round();


   public ReviewsViewHolder(View view, FragmentActivity fragmentActivity) {
      super(view);

         this.activity=fragmentActivity;

      this.review_personName_TextView=(AppCompatTextView)view.findViewById(R.id.personName);
      this.review_ratingTitle_TextView=(AppCompatTextView)view.findViewById(R.id.reviewTitle);
      this.review_ratingText_TextView=(AppCompatTextView)view.findViewById(R.id.reviewMessage);
      this.review_ratingTime_TextView=(AppCompatTextView)view.findViewById(R.id.reviewTime);
      this.ratingBar=(AppCompatRatingBar)view.findViewById(R.id.reviewItem_ratingBar);
      this.review_personProfile_CircleImageView=(CircleImageView)view.findViewById(R.id.review_person_profilePc);
      this.review_personProfile_CircleImageViewText=(ImageView)view.findViewById(R.id.review_person_profilePc_Text);



   }

   public void bind(ReviewItem reviewItem) {

      this.review_personName_TextView.setText(reviewItem.getPersonName());

      // Comparing against "" with equalsIgnoreCase is the same as an empty check; any non-empty
      // title, even a single space, keeps the view shown.
      if(!reviewItem.getRatingTitle().equalsIgnoreCase("")){
         this.review_ratingTitle_TextView.setVisibility(View.VISIBLE);
         this.review_ratingTitle_TextView.setText(reviewItem.getRatingTitle());
      }else{

         this.review_ratingTitle_TextView.setVisibility(View.GONE);
      }

      if(!reviewItem.getRatingText().equalsIgnoreCase("")){
         this.review_ratingText_TextView.setVisibility(View.VISIBLE);
         this.review_ratingText_TextView.setText(reviewItem.getRatingText());
      }else{
         this.review_ratingText_TextView.setVisibility(View.GONE);
      }


      this.review_ratingTime_TextView.setText(getDateInString(reviewItem.getRatingTime()));
      this.ratingBar.setRating(reviewItem.getRatingStar());
     // For a name such as "Ann", the letter is "A" and the color comes from "Ann". The same
     // drawable is reused below as the photo fallback.
     TextDrawable drawable = mDrawableBuilder.build(String.valueOf(reviewItem.getPersonName().charAt(0)), mColorGenerator.getColor(reviewItem.getPersonName()));
      review_personProfile_CircleImageViewText.setImageDrawable(drawable);

      SharedPreferences sharedPreferences = PreferenceManager
              .getDefaultSharedPreferences(activity);
      // Index into Utility.URLList; 0 is used when the preference was never saved.
      int selectedUrlPosition = sharedPreferences.getInt(
              "selectedUrlPosition", 0);

      String profilePicUrl = Utility.URLList[selectedUrlPosition]
              .concat(Utility.getProfilePicURL());

      if(reviewItem.getPersonProfilePic()!=null){
         // With a picture name of "p1.jpg", the request becomes profilePicUrl +
         // "?name=p1.jpg&thumbnail=1".
         String urlImgString=profilePicUrl+"?name="+reviewItem.getPersonProfilePic()+"&thumbnail=1";

         Glide.with(activity)
                 .load(urlImgString)
               .into(review_personProfile_CircleImageView);

      }else{

         // Glide.clear cancels any pending load on this recycled view, so a request from an
         // earlier bind cannot later replace the letter avatar.
         Glide.clear(review_personProfile_CircleImageView);
         review_personProfile_CircleImageView.setImageDrawable(drawable);

      }

   }

   /**
    * Returns "" for the sentinel -1. Any other value is read as epoch milliseconds and formatted
    * as dd/MM/yy in the device's default time zone, since Calendar.getInstance uses the local
    * zone.
    */
   private String getDateInString(Long time){

      String dateTime="";

      if(time!=-1){

         Calendar calendar = Calendar.getInstance();

         calendar.setTimeInMillis(time);

         Date date = calendar.getTime();

         SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                 "dd/MM/yy");
         dateTime = simpleDateFormat.format(date);

      }

      return  dateTime;
   }
}
