package com.alnora.myapartment.suggestions;

import android.graphics.Typeface;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.View;

import com.alnora.myapartment.R;
import com.alnora.myapartment.utility.Utility;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONObject;

public class MySuggestionViewHolder extends RecyclerView.ViewHolder {
    private AppCompatTextView suggestion_subject_TextView;
    private AppCompatTextView suggestion_message_TextView;
    private AppCompatTextView suggestion_time_TextView;
    private FragmentActivity activity;

    public MySuggestionViewHolder(View itemView, FragmentActivity context) {
        super(itemView);
        activity = context;
        suggestion_subject_TextView = (AppCompatTextView) itemView.findViewById(R.id.suggestion_subject);
        suggestion_message_TextView = (AppCompatTextView) itemView.findViewById(R.id.suggestion_message);
        suggestion_time_TextView = (AppCompatTextView) itemView.findViewById(R.id.suggestion_time);
    }

    public void bind(final SuggestionItem mSuggestionItem, int position) {
        suggestion_subject_TextView.setText(mSuggestionItem.getSubject());
        suggestion_message_TextView.setText(mSuggestionItem.getMessage());
        suggestion_time_TextView.setText(getDateInString(mSuggestionItem.getTimeStamp()));
        Typeface font = Typeface.createFromAsset(activity.getAssets(), "font/Roboto-Bold.ttf");
        suggestion_subject_TextView.setTypeface(font);
        suggestion_message_TextView.setTypeface(font);
        suggestion_time_TextView.setTypeface(font);
        Typeface regularFont = Typeface.createFromAsset(activity.getAssets(), "font/Roboto-Regular.ttf");
        suggestion_subject_TextView.setTypeface(regularFont);
        suggestion_message_TextView.setTypeface(regularFont);
        suggestion_time_TextView.setTypeface(regularFont);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(setReadNotificationBySuggestionId(mSuggestionItem.getSuggestionId())){
                    suggestion_subject_TextView.setTextAppearance(activity,R.style.normalText);
                    suggestion_subject_TextView.setTextSize(16);
                }
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(mSuggestionItem.getTimeStamp());
                String stringDate = String.valueOf(cal.getTime());
                SuggestionDetailActivity.launch(activity,mSuggestionItem);
            }
        });
        if(setReadNotificationBySuggestionId(mSuggestionItem.getSuggestionId())){
            suggestion_subject_TextView.setTextAppearance(activity,R.style.boldText);
            suggestion_subject_TextView.setTextSize(18);
            suggestion_subject_TextView.setTextColor(activity.getResources().getColor(R.color.unreadmessagecolor));
        }else {
            suggestion_subject_TextView.setTextSize(16);
        }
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
                    break;
                }

            }
        } catch (Exception e) {
        }
        return isPostUnRead;
    }


}
