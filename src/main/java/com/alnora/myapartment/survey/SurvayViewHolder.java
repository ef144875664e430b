/*
 * Binds one survey row in a list. It shows the item's title and description, and shows its start
 * date converted from a millisecond string to day, abbreviated month and year. A tap on the row
 * opens SurveySubmitionActivity through its launch method, passing the context given to the
 * constructor, the item and the row position.
 */
package com.alnora.myapartment.survey;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alnora.myapartment.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class SurvayViewHolder extends RecyclerView.ViewHolder {

    AppCompatTextView survey_title, survey_time, survey_description;
    public Context context;

    public SurvayViewHolder(View itemView, Context context) {
        super(itemView);

        this.context = context;

        survey_title = (AppCompatTextView) itemView.findViewById(R.id.survey_title);
        survey_time = (AppCompatTextView) itemView.findViewById(R.id.survey_time);
        survey_description = (AppCompatTextView) itemView.findViewById(R.id.survey_description);

    }

    public void bind(final SurveyListitem survey_listitem, final int position) {

        String survey_title_string = survey_listitem.getSurveyTitle();
        String survey_time_string = survey_listitem.getSurveyStartDate();
        String survey_description_string = survey_listitem.getSurveyDescription();

        survey_title.setText(survey_title_string);
        // The start date string is parsed as epoch milliseconds, so it must hold a plain integer,
        // otherwise Long.valueOf throws NumberFormatException; the value -1 becomes an empty
        // label.
        survey_time.setText(getDateInString(Long.valueOf(survey_time_string), "dd MMM yyyy"));
        survey_description.setText(survey_description_string);


        // A new listener replaces the old one on each bind, so a recycled row always launches with
        // the item and position from its latest bind.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SurveySubmitionActivity.launch(context, survey_listitem, position);
            }
        });
    }

    // Formats a millisecond timestamp; -1 means no date and yields an empty string
    private String getDateInString(Long date, String format) {
        if (date != -1) {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(date);
            Date quDate = cal.getTime();
            // SimpleDateFormat uses the device's default locale and time zone, so the "MMM" month
            // abbreviation and the calendar day follow device settings.
            java.text.DateFormat dateFormat = new SimpleDateFormat(format);
            return dateFormat.format(quDate);
        }
        return "";
    }


}
