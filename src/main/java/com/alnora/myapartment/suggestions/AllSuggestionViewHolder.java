package com.alnora.myapartment.suggestions;

import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.alnora.myapartment.R;
import com.alnora.myapartment.textimagelib.ColorGenerator;
import com.alnora.myapartment.textimagelib.TextDrawable;
import com.alnora.myapartment.utility.Utility;
import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class AllSuggestionViewHolder extends RecyclerView.ViewHolder {
    private AppCompatTextView suggestion_subject_TextView;
    private AppCompatTextView suggestion_message_TextView;
    private AppCompatTextView suggestion_time_TextView;
    private AppCompatTextView suggestion_personName_TextView;
    private CircleImageView suggestion_personProfile;
    private ImageView suggestion_personProfile_textImage;

    private ColorGenerator mColorGenerator = ColorGenerator.MATERIAL;
    private TextDrawable.IBuilder mDrawableBuilder = TextDrawable.builder()
            .round();

    private FragmentActivity activity;

    public AllSuggestionViewHolder(View itemView, FragmentActivity context) {
        super(itemView);
        activity = context;
        suggestion_subject_TextView = (AppCompatTextView) itemView.findViewById(R.id.suggestion_subject);
        suggestion_message_TextView = (AppCompatTextView) itemView.findViewById(R.id.suggestion_message);
        suggestion_time_TextView = (AppCompatTextView) itemView.findViewById(R.id.suggestion_time);
        suggestion_personName_TextView = (AppCompatTextView) itemView.findViewById(R.id.personName);
        suggestion_personProfile = (CircleImageView) itemView.findViewById(R.id.suggestion_person_profilePc);
        suggestion_personProfile_textImage = (ImageView) itemView.findViewById(R.id.suggestion_person_profilePc_text);
    }

    public void bind(final SuggestionItem mSuggestionItem, int position) {
        suggestion_subject_TextView.setText(mSuggestionItem.getSubject());
        suggestion_message_TextView.setText(mSuggestionItem.getMessage());
        suggestion_time_TextView.setText(getDateInString(mSuggestionItem.getTimeStamp()));
        try {
            JSONObject personJsonObject = new JSONObject(mSuggestionItem.getUserInfo());
            String personName = personJsonObject.getString("personFirstName") + " " + personJsonObject.getString("personLastName");
            suggestion_personName_TextView.setText(personName);
            final TextDrawable drawable = mDrawableBuilder.build(String.valueOf(personName.charAt(0)), mColorGenerator.getColor(personName));
            suggestion_personProfile_textImage.setImageDrawable(drawable);
            String path = personJsonObject.getString("personProfilePics");
            final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
            int selectedUrlPosition = sp.getInt("selectedUrlPosition", 0);
            String URL = Utility.URLList[selectedUrlPosition].concat(Utility.getProfilePicURL());

            if (path == null || path.equalsIgnoreCase("")) {
                suggestion_personProfile.setImageDrawable(drawable);
            } else {
                String name = "?name=" + Uri.encode(path) + "&thumbnail=1";
                URL = URL + name;
                Glide.with(activity)
                        .load(URL)
                        .into(suggestion_personProfile);
            }

            if(setReadNotificationBySuggestionId(mSuggestionItem.getSuggestionId())){
                suggestion_personName_TextView.setTextAppearance(activity,R.style.boldText);
                suggestion_personName_TextView.setTextSize(18);
                suggestion_personName_TextView.setTextColor(activity.getResources().getColor(R.color.unreadmessagecolor));
            }else {
                suggestion_personName_TextView.setTextSize(16);
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(setReadNotificationBySuggestionId(mSuggestionItem.getSuggestionId())){
                    suggestion_personName_TextView.setTypeface(null,Typeface.NORMAL);
                    suggestion_personName_TextView.setTextSize(16);
                }
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(mSuggestionItem.getTimeStamp());
                String stringDate = String.valueOf(cal.getTime());
                SuggestionDetailActivity.launch(activity,mSuggestionItem);
            }
        });
    }

    private String getDateInString(Long timeStamp) {
        String time = "";
        if (timeStamp != -1) {
            CharSequence relavtiveTime = DateUtils.getRelativeTimeSpanString(timeStamp, System.currentTimeMillis(), DateUtils.SECOND_IN_MILLIS);
            time = relavtiveTime.toString();
        }
        return time;
    }

    private boolean setReadNotificationBySuggestionId(int suggestionIdPost) {
        boolean isPostUnRead = false;
        try {
            ArrayList notificationList = Utility.getArray("module4", activity);
            for (int i = 0; i < notificationList.size(); i++) {
                JSONObject jsobj = new JSONObject(notificationList.get(i).toString());
                JSONObject dataObj = jsobj.getJSONObject("data");
                int suggestionId = dataObj.getInt("suggestionId");
                if (suggestionIdPost == suggestionId && jsobj.getBoolean("isRead")==false) {
                    isPostUnRead = true;
                    Log.e("suggestionId",""+suggestionIdPost);
                    break;
                }

            }
        } catch (Exception e) {
        }
        return isPostUnRead;
    }


}
