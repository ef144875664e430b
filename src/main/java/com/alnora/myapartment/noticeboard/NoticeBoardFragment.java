/*
 * Shows one notice board item passed in the fragment arguments and lets the user mark interest or
 * attendance, keeping those choices in step with the server and with cached copies in shared
 * preferences. onCreateView fills the views from the item and sets the star and check-mark buttons
 * from its isInterested and isGoing values; the state of each button is kept as an Integer tag on
 * its image view. Tapping the star posts the change through GetNoticeBoard_Interested. Marking
 * going opens AttendeesInfoActivity and the answer arrives in onActivityResult, while un-marking
 * posts through GetNoticeBoard_InterestedGoing. Both tasks read fragment fields on a background
 * thread, then update the totals and the cached noticeBoardInfo array, and roll the button back
 * when the server reports failure.
 */
package com.alnora.myapartment.noticeboard;

import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.alnora.myapartment.R;
import com.alnora.myapartment.homescreens.ImageDetailActivity;
import com.alnora.myapartment.sync.LogOut;
import com.alnora.myapartment.utility.Utility;
import com.alnora.myapartment.welcomescreens.WelcomeScreen;
import com.bumptech.glide.Glide;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is the click listener for the notice image, both button layouts and both total
 * counters, and onClick tells them apart by view id.
 */
public class NoticeBoardFragment extends Fragment implements View.OnClickListener {
    /**
     * These values are stored as view tags on interestedIV and goingIV. onClick compares a tag
     * with equals, so the autoboxed Integer 1 reads as selected and 2 as unselected.
     */
    private static int ACTION_BUTTON_SELECTED = 1;
    private static int ACTION_BUTTON_UNSELECTED = 2;
    private static int ACTION_BUTTON_NOONEINTRESTED = 2;
    private String noticeName;
    /**
     * The number is kept in a field so that onRequestPermissionsResult can still dial it after the
     * permission dialog closes.
     */
    private String phoneNumberToCall = "";
    private Toolbar toolbar;
    NoticeBoardItem noticeBoardItem;
    LinearLayout interestedLayout, goingLayout, interest_notice_detail, going_notice_detail;
    /**
     * This value is posted as the interested form field. GetNoticeBoard_Interested sends it only
     * when it is 1 and sends 0 otherwise, so -1 and 0 both post 0.
     */
    private int interested = 0;
    /**
     * These are the attendee counts for the going request. A value of -1 keeps the field out of
     * the POST, while un-marking going sets both to 0 so that zeros are sent.
     */
    private int adultGoing = -1, childGoing = -1;
    /**
     * Taken from the item. It is sent with every request and is the key that matches entries in
     * the cached noticeBoardInfo array.
     */
    private int noticeId = 0;
    /**
     * Holds the latest totals returned by the server or by AttendeesInfoActivity. They are written
     * back to the counters and to the cache.
     */
    private int totalInterested = 0;
    private int totalGoing = 0;
    /**
     * Holds 1 or -1 as last chosen on the star. It is posted as isInterested, and
     * restoreInterestedState reads it to decide which way to roll the star back.
     */
    private int isInterested = 0;
    /**
     * Holds 1 for going and -1 for not going. GetNoticeBoard_InterestedGoing posts it and flips it
     * back when the server answers failure.
     */
    private int isGoing;
    private AppCompatImageView interestedIV;
    private AppCompatImageView goingIV;
    private AppCompatTextView interestTV, goingTV;
    private AppCompatTextView starIV_notice_totalInterested;
    private AppCompatTextView goingIV_notice_totalGoing;
    private LinearLayout venueLayout;
    private LinearLayout dateTimeLayout;
    private LinearLayout controlButtonLayout;
    private LinearLayout dateTitleLayout;
    private AppCompatImageView moreIV;
    /**
     * The default preferences. Their selectedUrlPosition entry is the index into Utility.URLList
     * that picks the server base URL for images and requests.
     */
    SharedPreferences sharedPreferences;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_notice_board, container, false);
        // This must be set before setImageForNoticeBoard and before any task runs, because both
        // read selectedUrlPosition from it.
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());


        //setting toolbar
        toolbar = (Toolbar) v.findViewById(R.id.notice_toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        // The back arrow finishes the hosting activity as a whole rather than popping this
        // fragment.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });

        // The fragment needs its arguments to hold a NoticeBoardItem under the key "item". Every
        // field shown below is read from that item.
        noticeBoardItem = (NoticeBoardItem) getArguments().getSerializable("item");
        noticeId = noticeBoardItem.getNoticeId();
        // The matching stored notification is marked read as soon as the view is built, before any
        // network call.
        setReadNotificationByNoticeBoardId(noticeId);

        venueLayout = (LinearLayout) v.findViewById(R.id.venue_layout);
        dateTimeLayout = (LinearLayout) v.findViewById(R.id.date_and_time_layout);
        controlButtonLayout = (LinearLayout) v.findViewById(R.id.control_button_layout);
        dateTitleLayout = (LinearLayout) v.findViewById(R.id.date_title_layout);
        interest_notice_detail = (LinearLayout) v.findViewById(R.id.interest_notice_detail);
        going_notice_detail = (LinearLayout) v.findViewById(R.id.going_notice_detail);
        interestedIV = (AppCompatImageView) v.findViewById(R.id.starIV_notice_detail);
        goingIV = (AppCompatImageView) v.findViewById(R.id.goingIV_notice_detail);
        interestTV = (AppCompatTextView) v.findViewById(R.id.starTV_notice_detail);
        goingTV = (AppCompatTextView) v.findViewById(R.id.goingTV_notice_detail);
        interestedLayout = (LinearLayout) v.findViewById(R.id.interest_layout_notice_detail);
        goingLayout = (LinearLayout) v.findViewById(R.id.going_layout_notice_detail);

        AppCompatTextView titleShortTV = (AppCompatTextView) v.findViewById(R.id.title_short_notice_detail);
        AppCompatTextView shortVenueTV = (AppCompatTextView) v.findViewById(R.id.short_venue_notice_detail);
        AppCompatTextView dateTV = (AppCompatTextView) v.findViewById(R.id.date_notice_detail);
        AppCompatTextView timeTV = (AppCompatTextView) v.findViewById(R.id.time_notice_detail);
        AppCompatTextView venueNameTV = (AppCompatTextView) v.findViewById(R.id.venue_name_notice_detail);
        AppCompatTextView venueAddressTV = (AppCompatTextView) v.findViewById(R.id.venue_address_notice_detail);
        AppCompatTextView titleTV = (AppCompatTextView) v.findViewById(R.id.title_notice_detail);
        AppCompatTextView messageTV = (AppCompatTextView) v.findViewById(R.id.message_notice_detail);
        starIV_notice_totalInterested = (AppCompatTextView) v.findViewById(R.id.starIV_notice_totalInterested);
        goingIV_notice_totalGoing = (AppCompatTextView) v.findViewById(R.id.goingIV_notice_totalGoing);

        // Four click targets share onClick. The two total counters open attendee lists, and the
        // two button layouts change the user's own choice.
        interest_notice_detail.setOnClickListener(this);
        going_notice_detail.setOnClickListener(this);
        interestedLayout.setOnClickListener(this);
        goingLayout.setOnClickListener(this);


        // Both buttons start as unselected. The checks below change a tag only when the item's
        // value is 1 or -1, so any other value keeps this default.
        interestedIV.setTag(ACTION_BUTTON_UNSELECTED);
        goingIV.setTag(ACTION_BUTTON_UNSELECTED);


        // The item's value is copied into the field so that a later tap can post it and
        // restoreInterestedState can read it.
        isInterested = noticeBoardItem.getIsInterested();
        noticeName = noticeBoardItem.getTitle();
        starIV_notice_totalInterested.setText(String.valueOf(noticeBoardItem.getTotalInterested()));
        goingIV_notice_totalGoing.setText(String.valueOf(noticeBoardItem.getTotalGoing()));


        // An isInterested of 1 draws a filled star and -1 an empty one. Both reset the counts to
        // -1 so that a later going request leaves them out, unless the going block below replaces
        // them.
        if (noticeBoardItem.getIsInterested() == 1) {
            interestedIV.setTag(ACTION_BUTTON_SELECTED);
            interestedIV.setImageResource(R.drawable.star_selected_64);
            interestTV.setText("Interested");
            interested = 1;
            adultGoing = -1;
            childGoing = -1;
            interestTV.setTextColor(ContextCompat.getColor(getActivity(), R.color.noticeboard_selected_color));
        } else if (noticeBoardItem.getIsInterested() == -1) {
            interestedIV.setTag(ACTION_BUTTON_UNSELECTED);
            interestedIV.setImageResource(R.drawable.star_unselected_64);
            interestTV.setText("Not interested");
            interestTV.setTextColor(ContextCompat.getColor(getActivity(), R.color.noticeboard_unselected_color));
            interested = -1;
            adultGoing = -1;
            childGoing = -1;
        }
        // This block runs after the interest block and overwrites interested and both counts
        // whenever isGoing is 1 or -1. For example, isInterested 1 with isGoing -1 ends with
        // interested 0 and the item's adult and child counts.
        isGoing = noticeBoardItem.getIsGoing();
        if (noticeBoardItem.getIsGoing() == 1) {
            goingIV.setTag(ACTION_BUTTON_SELECTED);
            goingIV.setImageResource(R.drawable.check_mark_selected_52);
            goingTV.setTextColor(ContextCompat.getColor(getActivity(), R.color.noticeboard_selected_color));
            goingTV.setText("Going");
            interested = 0;
            adultGoing = noticeBoardItem.getAdultGoing();
            childGoing = noticeBoardItem.getChildGoing();

        } else if (noticeBoardItem.getIsGoing() == -1) {
            goingIV.setTag(ACTION_BUTTON_UNSELECTED);
            goingIV.setImageResource(R.drawable.check_mark_unselected_52);
            goingTV.setTextColor(ContextCompat.getColor(getActivity(), R.color.noticeboard_unselected_color));
            goingTV.setText("Not going");
            interested = 0;
            adultGoing = noticeBoardItem.getAdultGoing();
            childGoing = noticeBoardItem.getChildGoing();
        }


        // Loads the header image only when the item names one. The image view also becomes a click
        // target that opens the full-screen viewer.
        setImageForNoticeBoard(noticeBoardItem.getNoticeImage(),v);


        // The contact info arrives as a JSON array string. Each entry becomes a tappable row that
        // dials its number.
        setContactInfo(noticeBoardItem.getContactInfo(), v);

        CollapsingToolbarLayout collapsingToolbarLayout = (CollapsingToolbarLayout) v.findViewById(R.id.collapsing_toolbar);
        collapsingToolbarLayout.setTitle(noticeName);
        // The expanded title colour is transparent, so the notice name is visible only once the
        // toolbar collapses over the image.
        collapsingToolbarLayout.setExpandedTitleColor(getResources().getColor(android.R.color.transparent));

        //populate fields
        titleShortTV.setText(noticeBoardItem.getTitle());
        shortVenueTV.setText(noticeBoardItem.getVenue());
        venueNameTV.setText(noticeBoardItem.getVenue());
        venueAddressTV.setText(noticeBoardItem.getVenueAddress());
        titleTV.setText(noticeBoardItem.getTitle());
        messageTV.setText(noticeBoardItem.getMessage());

        // An empty venue hides the whole venue block. getVenue must return a non-null string here,
        // or equalsIgnoreCase throws.
        if (noticeBoardItem.getVenue().equalsIgnoreCase("")){
            venueLayout.setVisibility(View.GONE);
        }

        // The date and time block hides only when both the start date and the start time carry -1,
        // which getTime also treats as absent.
        if (noticeBoardItem.getStartEventDate() == -1L && noticeBoardItem.getStartEventTime() == -1L){
            dateTimeLayout.setVisibility(View.GONE);
        }

        // The heading box shows the day and short month, and it also decides whether the interest
        // and going buttons are visible at all.
        setHeadingDateAndTime((noticeBoardItem.getStartEventDate()), v);

        // The layout is chosen by comparing formatted text, and a missing value formats as "".
        // Same day and same time gives "12 March at 10:00". Same day with different times gives
        // "12 March at 10:00 - 12:00". Different days put "12 March - 14 March" in dateTV, and
        // timeTV holds either "12 March - 14 March at 10:00" or "12 March at 10:00 to 14 March at
        // 18:00".
        if (getTime(noticeBoardItem.getStartEventDate(), "dd MMMM").equalsIgnoreCase(getTime(noticeBoardItem.getEndEventDate(), "dd MMMM"))) {
            if (getTime(noticeBoardItem.getStartEventTime(), "HH:mm").equalsIgnoreCase(getTime(noticeBoardItem.getEndEventTime(), "HH:mm"))) {
                dateTV.setText(getTime(noticeBoardItem.getStartEventDate(), "dd MMMM") + " at " + getTime(noticeBoardItem.getStartEventTime(), "HH:mm"));
                // In the single-day cases all the text fits in dateTV, which gets vertical padding
                // while timeTV is hidden.
                dateTV.setPadding(0, 16, 0, 16);
                timeTV.setVisibility(View.GONE);
            } else {
                dateTV.setText(getTime(noticeBoardItem.getStartEventDate(), "dd MMMM") + " at " + getTime(noticeBoardItem.getStartEventTime(), "HH:mm") + " - " + getTime(noticeBoardItem.getEndEventTime(), "HH:mm"));
                dateTV.setPadding(0, 16, 0, 16);
                timeTV.setVisibility(View.GONE);
            }
        } else {
            if (getTime(noticeBoardItem.getStartEventTime(), "HH:mm").equalsIgnoreCase(getTime(noticeBoardItem.getEndEventTime(), "HH:mm"))) {
                dateTV.setText(getTime(noticeBoardItem.getStartEventDate(), "dd MMMM") + " - " + getTime(noticeBoardItem.getEndEventDate(), "dd MMMM"));
                timeTV.setText(getTime(noticeBoardItem.getStartEventDate(), "dd MMMM") + " - " + getTime(noticeBoardItem.getEndEventDate(), "dd MMMM")
                        + " at " + getTime(noticeBoardItem.getStartEventTime(), "HH:mm"));
            } else {
                dateTV.setText(getTime(noticeBoardItem.getStartEventDate(), "dd MMMM") + " - " + getTime(noticeBoardItem.getEndEventDate(), "dd MMMM"));
                timeTV.setText(getTime(noticeBoardItem.getStartEventDate(), "dd MMMM") + " at " + getTime(noticeBoardItem.getStartEventTime(), "HH:mm")
                        + " to " + getTime(noticeBoardItem.getEndEventDate(), "dd MMMM") + " at " + getTime(noticeBoardItem.getEndEventTime(), "HH:mm"));
            }
        }

        // Fonts are loaded from the app's assets under font/. Typeface.createFromAsset throws if
        // the file is missing.
        Typeface boldTypeface = Typeface.createFromAsset(getActivity().getAssets(), "font/Roboto-Bold.ttf");
        dateTV.setTypeface(boldTypeface);
        timeTV.setTypeface(boldTypeface);
        interestTV.setTypeface(boldTypeface);
        goingTV.setTypeface(boldTypeface);
        starIV_notice_totalInterested.setTypeface(boldTypeface);
        goingIV_notice_totalGoing.setTypeface(boldTypeface);
        titleShortTV.setTypeface(boldTypeface);
        shortVenueTV.setTypeface(boldTypeface);
        venueNameTV.setTypeface(boldTypeface);
        venueAddressTV.setTypeface(boldTypeface);
        titleTV.setTypeface(boldTypeface);
        messageTV.setTypeface(boldTypeface);
        Typeface regularTypeface = Typeface.createFromAsset(getActivity().getAssets(), "font/Roboto-Regular.ttf");
        dateTV.setTypeface(regularTypeface);
        timeTV.setTypeface(regularTypeface);
        interestTV.setTypeface(regularTypeface);
        goingTV.setTypeface(regularTypeface);
        starIV_notice_totalInterested.setTypeface(regularTypeface);
        goingIV_notice_totalGoing.setTypeface(regularTypeface);
        titleShortTV.setTypeface(regularTypeface);
        shortVenueTV.setTypeface(regularTypeface);
        venueNameTV.setTypeface(regularTypeface);
        venueAddressTV.setTypeface(regularTypeface);
        titleTV.setTypeface(regularTypeface);
        messageTV.setTypeface(regularTypeface);

        return v;
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 11 is the one onClick uses to start AttendeesInfoActivity. Only a result
        // that carries data is parsed.
        if (requestCode == 11 && data != null) {
            try {
                // The extra must be a JSON string with the keys totalInterested, totalGoing,
                // isInterested, isGoing, adultGoing and childGoing. A missing key throws
                // JSONException, which is caught, so the views after that point stay as they were.
                JSONObject jsonObject = new JSONObject(data.getStringExtra("noticeJsonObject"));
                totalInterested = jsonObject.getInt("totalInterested");
                totalGoing = jsonObject.getInt("totalGoing");
                starIV_notice_totalInterested.setText(String.valueOf(totalInterested));
                goingIV_notice_totalGoing.setText(String.valueOf(totalGoing));
                int isInterested = jsonObject.getInt("isInterested");
                int isGoing = jsonObject.getInt("isGoing");
                int adultGoing = jsonObject.getInt("adultGoing");
                int childGoing = jsonObject.getInt("childGoing");

                // The cached copy is updated before the button is redrawn, so the notice list sees
                // the same totals as this screen.
                setIsInteresedandGoingInDB(isInterested,totalInterested,totalGoing, isGoing, adultGoing, childGoing);

                // An isGoing value other than 1 or -1 leaves the button with the selected tag that
                // onClick set before launching.
                if (isGoing == 1) {
                    goingIV.setTag(ACTION_BUTTON_SELECTED);
                    goingIV.setImageResource(R.drawable.check_mark_selected_52);
                    goingTV.setTextColor(ContextCompat.getColor(getActivity(), R.color.noticeboard_selected_color));
                    goingTV.setText("Going");
                } else if (isGoing == -1) {
                    goingIV.setTag(ACTION_BUTTON_UNSELECTED);
                    goingIV.setImageResource(R.drawable.check_mark_unselected_52);
                    goingTV.setTextColor(ContextCompat.getColor(getActivity(), R.color.noticeboard_unselected_color));
                    goingTV.setText("Not going");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // Any other request code, or request 11 without data (for example a cancelled screen),
            // resets the going button to unselected. This undoes the selected tag that onClick set
            // before launching.
            goingIV.setTag(ACTION_BUTTON_UNSELECTED);
            goingIV.setImageResource(R.drawable.check_mark_unselected_52);
            goingTV.setTextColor(ContextCompat.getColor(getActivity(), R.color.noticeboard_unselected_color));
            goingTV.setText("Not going");
        }
    }

    /**
     * Each JSON object needs "name" and "contact" keys. An empty array hides the contacts block
     * and its divider. Malformed JSON is only logged, which leaves the block visible with no rows,
     * or with the rows added before the bad entry.
     */
    private void setContactInfo(String contactInfo, View v) {
        try {
            LinearLayout contactsLayout = (LinearLayout) v.findViewById(R.id.contacts_layout_notice_detail);
            AppCompatTextView contact_divider = (AppCompatTextView) v.findViewById(R.id.divider_below_contact_info);
            JSONArray contactsJson = new JSONArray(contactInfo);
            if (contactsJson.length() > 0) {
                for (int i = 0; i < contactsJson.length(); i++) {
                    // The row is inflated without a parent and is then added to contactsLayout at
                    // the end of the loop.
                    View contactItemView = getActivity().getLayoutInflater().inflate(R.layout.notice_board_contact_item, null);
                    LinearLayout contactItem = (LinearLayout) contactItemView.findViewById(R.id.contactItem);
                    AppCompatTextView name = (AppCompatTextView) contactItemView.findViewById(R.id.name);
                    // The variable is final so that the click listener can read the number back
                    // from the text view when it is tapped.
                    final AppCompatTextView contactNumberTV = (AppCompatTextView) contactItemView.findViewById(R.id.number);
                    name.setText(contactsJson.getJSONObject(i).getString("name"));
                    contactNumberTV.setText(contactsJson.getJSONObject(i).getString("contact"));
                    contactItem.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            makeCall(contactNumberTV.getText().toString());
                        }
                    });
                    contactsLayout.addView(contactItemView);
                }
            } else {
                contactsLayout.setVisibility(View.GONE);
                contact_divider.setVisibility(View.GONE);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The URL is built as the selected base from Utility.URLList, then
     * Utility.downloadNotificationImageURL(), then "?name=" and the image name. Glide shows
     * material_flat while it loads. A null or empty name loads nothing and leaves the view as the
     * layout defines it.
     */
    private void setImageForNoticeBoard(String noticeImage, View view) {
        AppCompatImageView image = (AppCompatImageView) view.findViewById(R.id.notice_image);
        image.setOnClickListener(this);
        // With no stored index the default 0 is used, which selects the first entry of
        // Utility.URLList.
        int selectedUrlPosition = sharedPreferences.getInt("selectedUrlPosition", 0);
        String serverUrl = Utility.URLList[selectedUrlPosition];
        String imageURL = serverUrl + Utility.downloadNotificationImageURL();
        if (noticeImage != null && !noticeImage.equalsIgnoreCase("")) {
            imageURL = imageURL + "?name=" + noticeImage;
            Glide.with(getActivity()).load(imageURL).placeholder(R.drawable.material_flat).into(image);
        }
    }

    /**
     * Formats epoch milliseconds in the device's default time zone and locale. A null or -1 value
     * returns "", and the date layout in onCreateView relies on that when it compares start and
     * end. For example, a timestamp at 9:05 local time with "HH:mm" gives "09:05".
     */
    private String getTime(Long date, String format){
        String returnDate = "";
        if (date != null && date != -1){
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(date);
            Date dateObj = calendar.getTime();
            SimpleDateFormat sdf = new SimpleDateFormat(format);
            returnDate = sdf.format(dateObj);
        }
        return returnDate;
    }

    /**
     * Fills the heading box with the day of the month and a three-letter month, for example "5"
     * and "Mar" for any time on 5 March. A value of -1 hides both the heading and the control
     * buttons. dateTime is unboxed here, so it must not be null.
     */
    private void setHeadingDateAndTime(Long dateTime, View v) {
        AppCompatTextView dateTV = (AppCompatTextView) v.findViewById(R.id.number_date_notice_detail);
        AppCompatTextView monthTV = (AppCompatTextView) v.findViewById(R.id.month_name_notice_detail);
        String month = "";
        if (dateTime != -1) {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(dateTime);
            int date = cal.get(Calendar.DATE);
            int mon = cal.get(Calendar.MONTH);
            // Calendar.MONTH counts from 0. Matching on the Calendar constants maps each one
            // straight to its label without any offset.
            switch (mon) {
                case Calendar.JANUARY:
                    month = "Jan";
                    break;
                case Calendar.FEBRUARY:
                    month = "Feb";
                    break;
                case Calendar.MARCH:
                    month = "Mar";
                    break;
                case Calendar.APRIL:
                    month = "Apr";
                    break;
                case Calendar.MAY:
                    month = "May";
                    break;
                case Calendar.JUNE:
                    month = "Jun";
                    break;
                case Calendar.JULY:
                    month = "Jul";
                    break;
                case Calendar.AUGUST:
                    month = "Aug";
                    break;
                case Calendar.SEPTEMBER:
                    month = "Sep";
                    break;
                case Calendar.OCTOBER:
                    month = "Oct";
                    break;
                case Calendar.NOVEMBER:
                    month = "Nov";
                    break;
                case Calendar.DECEMBER:
                    month = "Dec";
            }

            dateTV.setText("" + date);
            monthTV.setText(month);
            dateTitleLayout.setVisibility(View.VISIBLE);
            // The interest and going buttons are shown only for notices that have a start date.
            controlButtonLayout.setVisibility(View.VISIBLE);
        }else {
            dateTitleLayout.setVisibility(View.GONE);
            controlButtonLayout.setVisibility(View.GONE);
        }

    }

    @Override
    public void onClick(View view) {
        // Each case matches one of the five views registered as click targets, and any other id
        // does nothing.
        switch (view.getId()) {
            case R.id.notice_image:
                String[] imagesUrlList = new String[]{""};
                // The full-size image URL is built the same way as in setImageForNoticeBoard.
                int selectedUrlPosition = sharedPreferences.getInt("selectedUrlPosition", 0);
                String serverUrl = Utility.URLList[selectedUrlPosition];
                String imageURL = serverUrl + Utility.downloadNotificationImageURL();
                String noticeImage = noticeBoardItem.getNoticeImage();
                // The full-screen viewer opens unless the name is null, "" (no image) or the
                // literal text "null". It receives a one-element URL list starting at index 0.
                if (noticeImage != null && !noticeImage.equalsIgnoreCase("") && !noticeImage.equalsIgnoreCase("null")) {
                    imageURL = imageURL + "?name=" + noticeImage;
                    imagesUrlList[0] = imageURL;
                    ImageDetailActivity.launch(getActivity(), imagesUrlList, 0);
                }
                break;
            case R.id.interest_layout_notice_detail:
                // The tag decides the direction of the change. Selecting sets interested 1 and
                // isInterested 1, and clearing sets interested 0 and isInterested -1. The star is
                // redrawn at once, before the server answers.
                if (interestedIV.getTag().equals(ACTION_BUTTON_UNSELECTED)){
                    interestedIV.setTag(ACTION_BUTTON_SELECTED);
                    interestedIV.setImageResource(R.drawable.star_selected_64);
                    interestTV.setText("Interested");
                    interested = 1;
                    isInterested = 1;
                    interestTV.setTextColor(ContextCompat.getColor(getActivity(), R.color.noticeboard_selected_color));
                    // Further taps are blocked until the server answers. onPostExecute makes the
                    // layout clickable again, and puts the star back unless the change was saved.
                    interestedLayout.setClickable(false);
                    interestedLayout.setFocusable(false);
                    // The task class is abstract, so an empty anonymous subclass creates it. The
                    // empty array is passed because doInBackground reads the fragment's fields
                    // rather than its parameters.
                    new GetNoticeBoard_Interested() {
                    }.execute(new String[0]);
                }else {
                    interestedIV.setTag(ACTION_BUTTON_UNSELECTED);
                    interestedIV.setImageResource(R.drawable.star_unselected_64);
                    interestTV.setText("Not interested");
                    interestTV.setTextColor(ContextCompat.getColor(getActivity(), R.color.noticeboard_unselected_color));
                    interested = 0;
                    isInterested = -1;
                    interestedLayout.setClickable(false);
                    interestedLayout.setFocusable(false);
                    new GetNoticeBoard_Interested() {}.execute(new String[0]);
                }

                break;
            case R.id.going_layout_notice_detail:
                // Marking going does not post anything here. It opens AttendeesInfoActivity with
                // the noticeId under request code 11, and the button is redrawn only when
                // onActivityResult runs.
                if (goingIV.getTag().equals(ACTION_BUTTON_UNSELECTED)) {
                    goingIV.setTag(ACTION_BUTTON_SELECTED);
                    Intent intent = new Intent(getActivity(), AttendeesInfoActivity.class);
                    intent.putExtra("noticeId", noticeId);
                    startActivityForResult(intent, 11);
                } else {
                    // Un-marking posts isGoing -1 with adult and child counts of 0. The check-mark
                    // is redrawn only when the task's onPostExecute handles the response.
                    goingIV.setTag(ACTION_BUTTON_UNSELECTED);
                    adultGoing = 0;
                    childGoing = 0;
                    isGoing = -1;
                    new GetNoticeBoard_InterestedGoing() {}.execute(new String[0]);
                }
                break;
            case R.id.interest_notice_detail:
                // The count is parsed back from the counter's text, which is set here only from
                // ints. A count of 0 opens nothing.
                int noOfInterested = Integer.valueOf(starIV_notice_totalInterested.getText().toString());
                if (noOfInterested != 0) {
                    // The bundle travels inside an extra that is also named "noticeId". The pair
                    // isGoing -1 with isInterested 1 asks for the interested list, and the going
                    // case below swaps the pair.
                    Intent intent = new Intent(getActivity(), GoingAndInterestedList.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("noticeId", noticeId);
                    bundle.putString("noticeName", noticeName);
                    bundle.putInt("isGoing", -1);
                    bundle.putInt("isInterested", 1);
                    intent.putExtra("noticeId", bundle);
                    getActivity().startActivity(intent);
                }
                break;
            case R.id.going_notice_detail:
                int noOfGoing = Integer.valueOf(goingIV_notice_totalGoing.getText().toString());
                if (noOfGoing != 0) {
                    new Intent(getActivity(), GoingAndInterestedList.class);
                    new Bundle();
                    Intent intent = new Intent(getActivity(), GoingAndInterestedList.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("noticeId", noticeId);
                    bundle.putString("noticeName", noticeName);
                    bundle.putInt("isGoing", 1);
                    bundle.putInt("isInterested", -1);
                    intent.putExtra("noticeId", bundle);
                    getActivity().startActivity(intent);
                }
                break;
        }
    }

    /**
     * Posts the user's going state to the same endpoint that the interest task uses. The class is
     * an inner class, so it reads noticeId, isGoing and the counts from the fragment when
     * doInBackground runs. A null result means no usable response.
     */
    abstract class GetNoticeBoard_InterestedGoing extends AsyncTask<String, Void, String> {
        private InputStream inputStream = null;
        private StringBuilder stringBuilder = null;
        private String result = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            result = null;
            int selectedUrlPosition = sharedPreferences.getInt("selectedUrlPosition", 0);
            String serverUrl = Utility.URLList[selectedUrlPosition];
            // The endpoint is the selected server base with the path from
            // Utility.getNoticecountInterestedAndGoing().
            String MY_SERVER_URL = serverUrl + Utility.getNoticecountInterestedAndGoing();

            HttpURLConnection urlConnection = null;
            try {
                String prefferedSession = Utility.getPreferredSessionId(getActivity());
                URL url = null;
                url = new URL(MY_SERVER_URL);
                urlConnection = (HttpURLConnection) url.openConnection();


                // Both timeouts are in milliseconds: 10 seconds to read and 15 seconds to connect.
                // A timeout raises an IOException, which leaves result null.
                urlConnection.setReadTimeout(10000);
                urlConnection.setConnectTimeout(15000);
                urlConnection.setRequestMethod("POST");
                // The session id goes both in the Cookie header and in the sessionId form field.
                urlConnection.setRequestProperty("Cookie", prefferedSession);
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);
                // POST parameters
                ContentValues postParamsContentValues = new ContentValues();
                postParamsContentValues.put("sessionId", prefferedSession);
                postParamsContentValues.put("noticeId", noticeId);
                postParamsContentValues.put("isGoing", isGoing);
                // Counts still at -1 are left out of the form, so a request sent before any count
                // is known carries only isGoing.
                if (adultGoing != -1) {
                    postParamsContentValues.put("adultGoing", adultGoing);
                }
                if (childGoing != -1) {
                    postParamsContentValues.put("childGoing", childGoing);
                }

                // write the encoded form body
                OutputStream os = urlConnection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                // Utility.getQuery turns the ContentValues into the form body. getOutputStream has
                // already opened the connection, so the connect() call below does nothing further.
                writer.write(Utility.getQuery(postParamsContentValues));
                writer.flush();
                writer.close();
                os.close();

                urlConnection.connect();
                // HttpURLConnection.getInputStream throws an IOException for an HTTP error status,
                // so an error page leaves result null.
                inputStream = new BufferedInputStream(urlConnection.getInputStream());
                try {
                    // The body is decoded as UTF-8, as the request was written. The 8 passed here is
                    // the reader's buffer size in characters.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"), 8);
                    stringBuilder = new StringBuilder();
                    // Every line, including the first, is joined with a trailing newline, so the
                    // JSON parser receives the full multi-line body.
                    stringBuilder.append(reader.readLine() + "\n");
                    String line = "0";
                    while ((line = reader.readLine()) != null) {
                        stringBuilder.append(line + "\n");
                    }
                    inputStream.close();
                    result = stringBuilder.toString();
                } catch (Exception e) {
                    Log.d("log_tag", "Error converting result " + e.toString());
                }

            } catch (MalformedURLException e) {

            } catch (IOException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {

            } finally {
                // The connection is released in every case, including the exception paths that
                // return null.
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                if (s == null) {
                    Snackbar.make(getActivity().findViewById(android.R.id.content), "Server not reachable. Please check your internet connectivity or try after sometime.", Snackbar.LENGTH_LONG).setAction("Action", null).show();
                    return;
                } else {
                    JSONObject mainObj;
                    try {
                        // The response is nested. The outer object holds a "result" string, which
                        // is itself JSON with "response", "data" and an optional "roleId", for
                        // example {"result":"{\"response\":\"success\",\"data\":{...}}"}. Each
                        // missing key throws JSONException, which is only logged.
                        mainObj = new JSONObject(s);
                        s = mainObj.getString("result");
                        mainObj = new JSONObject(s);
                        String responseValue = mainObj.getString("response");
                        if (responseValue.equalsIgnoreCase("success")) {
                            JSONObject dataJsonObj = mainObj.getJSONObject("data");
                            totalInterested = dataJsonObj.getInt("totalInterested");
                            totalGoing = dataJsonObj.getInt("totalGoing");

                            starIV_notice_totalInterested.setText(String.valueOf(totalInterested));
                            goingIV_notice_totalGoing.setText(String.valueOf(totalGoing));


                            // These locals shadow the fragment fields of the same names within
                            // this branch only.
                            int isInterested = dataJsonObj.getInt("isInterested");
                            int isGoing = dataJsonObj.getInt("isGoing");
                            int adultGoing = dataJsonObj.getInt("adultGoing");
                            int childGoing = dataJsonObj.getInt("childGoing");

                            setIsInteresedandGoingInDB(isInterested,totalInterested,totalGoing, isGoing, adultGoing, childGoing);

                            if (isGoing == 1) {
                                goingIV.setTag(ACTION_BUTTON_SELECTED);
                                goingIV.setImageResource(R.drawable.check_mark_selected_52);
                                goingTV.setTextColor(ContextCompat.getColor(getActivity(), R.color.noticeboard_selected_color));
                                goingTV.setText("Going");
                            } else if (isGoing == -1) {
                                goingIV.setTag(ACTION_BUTTON_UNSELECTED);
                                goingIV.setImageResource(R.drawable.check_mark_unselected_52);
                                goingTV.setTextColor(ContextCompat.getColor(getActivity(), R.color.noticeboard_unselected_color));
                                goingTV.setText("Not going");
                            }

                            // This check runs after the totals and the button are updated. When
                            // the server's roleId differs from the stored one, the user is logged
                            // out.
                            if (mainObj.has("roleId"))
                                if (mainObj.getInt("roleId") != Utility.getRoleId(getActivity())) {
                                    new LogOut(getActivity(), false);
                                    return;
                                }
                        } else if (responseValue.equalsIgnoreCase("logout")) {
                            // On a logout response the stored user id and role id become -1, the
                            // session id and user info become "", the login status becomes 0 and
                            // the token-sent flag is cleared. The app then returns to
                            // WelcomeScreen.
                            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
                            editor.putInt(getResources().getString(R.string.user_id), -1);
                            editor.putInt(getResources().getString(R.string.role_id), -1);
                            editor.putString(getResources().getString(R.string.j_session_id), "");
                            editor.putInt(getResources().getString(R.string.login_status), 0);
                            editor.putString(getResources().getString(R.string.user_info), "");
                            editor.putBoolean("sentTokenToServer", false);
                            editor.apply();
                            WelcomeScreen.launch(getActivity());
                            getActivity().finish();
                        } else if (responseValue.equalsIgnoreCase("failure")) {
                            // Here isGoing is the fragment field, so a failed change is undone.
                            // For example, after un-marking (isGoing -1) the field goes back to 1
                            // and Going is drawn again.
                            if (isGoing == -1) {
                                isGoing = 1;
                                goingIV.setTag(ACTION_BUTTON_SELECTED);
                                goingIV.setImageResource(R.drawable.check_mark_selected_52);
                                goingTV.setTextColor(ContextCompat.getColor(getActivity(), R.color.noticeboard_selected_color));
                                goingTV.setText("Going");
                            } else {
                                isGoing = -1;
                                goingIV.setTag(ACTION_BUTTON_UNSELECTED);
                                goingIV.setImageResource(R.drawable.check_mark_unselected_52);
                                goingTV.setTextColor(ContextCompat.getColor(getActivity(), R.color.noticeboard_unselected_color));
                                goingTV.setText("Not going");
                            }

                            Utility.showMessageDialogForNoRecord(getActivity(),"Record is not available on server.");

                        } else {
                            // Any other response value leaves the state as it is.
                            return;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } catch (NullPointerException e) {

            }
        }
    }

    /**
     * Dials straight away only when CALL_PHONE is already granted. Otherwise it asks for the
     * permission, and the number stays in phoneNumberToCall for the callback.
     */
    private void makeCall(String phoneNumber) {
        phoneNumberToCall = phoneNumber;
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE)
                != PackageManager.PERMISSION_GRANTED) {
            // Request code 2 is matched in onRequestPermissionsResult. Calling the fragment's own
            // requestPermissions sends the result back to this fragment.
            requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, 2);
        } else {
            Intent intent = new Intent(Intent.ACTION_CALL);
            intent.setData(Uri.parse("tel:" + phoneNumberToCall));
            // The intent is started only when some app can handle ACTION_CALL.
            if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                startActivity(intent);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 2:
                // callback for phone permission
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                        Intent intent = new Intent(Intent.ACTION_CALL);
                        intent.setData(Uri.parse("tel:" + phoneNumberToCall));
                        startActivity(intent);
                    }
                }
                break;
        }
    }

    /**
     * Posts the user's interest choice to the same endpoint as the going task. It reads
     * isInterested and interested from the fragment, and on failure it rolls the star back through
     * restoreInterestedState.
     */
    abstract class GetNoticeBoard_Interested extends AsyncTask<String, Void, String> {
        private InputStream inputStream = null;
        private StringBuilder stringBuilder = null;
        private String result = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            result = null;
            int selectedUrlPosition = sharedPreferences.getInt("selectedUrlPosition", 0);
            String serverUrl = Utility.URLList[selectedUrlPosition];
            String MY_SERVER_URL = serverUrl + Utility.getNoticecountInterestedAndGoing();

            HttpURLConnection urlConnection = null;
            try {
                String prefferedSession = Utility.getPreferredSessionId(getActivity());
                URL url = null;
                url = new URL(MY_SERVER_URL);
                urlConnection = (HttpURLConnection) url.openConnection();


                urlConnection.setReadTimeout(10000);
                urlConnection.setConnectTimeout(15000);
                urlConnection.setRequestMethod("POST");
                urlConnection.setRequestProperty("Cookie", prefferedSession);
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);
                // POST parameters
                ContentValues postParamsContentValues = new ContentValues();
                postParamsContentValues.put("sessionId", prefferedSession);
                postParamsContentValues.put("noticeId", noticeId);
                postParamsContentValues.put("isInterested", isInterested);
                // For example, a tap that sets the star posts interested=1 and isInterested=1,
                // while a tap that clears it posts interested=0 and isInterested=-1.
                if (interested == 1) {
                    postParamsContentValues.put("interested", interested);
                } else {
                    postParamsContentValues.put("interested", 0);
                }

                // write the encoded form body
                OutputStream os = urlConnection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                writer.write(Utility.getQuery(postParamsContentValues));
                writer.flush();
                writer.close();
                os.close();

                urlConnection.connect();
                inputStream = new BufferedInputStream(urlConnection.getInputStream());
                try {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"), 8);
                    stringBuilder = new StringBuilder();
                    stringBuilder.append(reader.readLine() + "\n");
                    String line = "0";
                    while ((line = reader.readLine()) != null) {
                        stringBuilder.append(line + "\n");
                    }
                    inputStream.close();
                    result = stringBuilder.toString();
                } catch (Exception e) {
                    Log.d("log_tag", "Error converting result " + e.toString());
                }

            } catch (MalformedURLException e) {

            } catch (IOException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {

            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                if (s == null) {
                    // The star was redrawn before the request, so an unreachable server puts it
                    // back before the snackbar appears.
                    restoreInterestedState();
                    Snackbar.make(getActivity().findViewById(android.R.id.content), "Server not reachable. Please check your internet connectivity or try after sometime.", Snackbar.LENGTH_LONG).setAction("Action", null).show();
                    return;
                } else {
                    JSONObject mainObj;
                    try {
                        mainObj = new JSONObject(s);
                        s = mainObj.getString("result");
                        mainObj = new JSONObject(s);
                        String responseValue = mainObj.getString("response");
                        if (responseValue.equalsIgnoreCase("success")) {
                            // Success makes the layout clickable again. The star is not redrawn
                            // because onClick already drew it.
                            interestedLayout.setClickable(true);
                            JSONObject dataJsonObj = mainObj.getJSONObject("data");
                            totalInterested = dataJsonObj.getInt("totalInterested");
                            totalGoing = dataJsonObj.getInt("totalGoing");

                            starIV_notice_totalInterested.setText(String.valueOf(totalInterested));
                            goingIV_notice_totalGoing.setText(String.valueOf(totalGoing));


                            int isInterested = dataJsonObj.getInt("isInterested");
                            int isGoing = dataJsonObj.getInt("isGoing");
                            int adultGoing = dataJsonObj.getInt("adultGoing");
                            int childGoing = dataJsonObj.getInt("childGoing");

                            // The cache gets the server's values, including going fields that this
                            // tap did not change.
                            setIsInteresedandGoingInDB(isInterested,totalInterested,totalGoing, isGoing, adultGoing, childGoing);

                            if (mainObj.has("roleId"))
                                if (mainObj.getInt("roleId") != Utility.getRoleId(getActivity())) {
                                    new LogOut(getActivity(), false);
                                    return;
                                }
                        } else if (responseValue.equalsIgnoreCase("logout")) {
                            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
                            editor.putInt(getResources().getString(R.string.user_id), -1);
                            editor.putInt(getResources().getString(R.string.role_id), -1);
                            editor.putString(getResources().getString(R.string.j_session_id), "");
                            editor.putInt(getResources().getString(R.string.login_status), 0);
                            editor.putString(getResources().getString(R.string.user_info), "");
                            editor.putBoolean("sentTokenToServer", false);
                            editor.apply();
                            WelcomeScreen.launch(getActivity());
                            getActivity().finish();
                        } else if (responseValue.equalsIgnoreCase("failure")) {

                            // The "failure" response and any unknown response both undo the
                            // redrawn star and make the layout clickable again.
                            restoreInterestedState();
                            Utility.showMessageDialogForNoRecord(getActivity(),"Record is not available on server.");
                        } else {
                            restoreInterestedState();
                            return;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // The star is rolled back only when the layout is still not clickable,
                        // that is when parsing failed before the success branch re-enabled it. If
                        // a key such as totalGoing is missing after that point, the star keeps its
                        // new look.
                        if (!interestedLayout.isClickable()) {
                            restoreInterestedState();
                        }
                    }
                }
            } catch (NullPointerException e) {

            }
        }
    }
    /**
     * Draws the opposite of the isInterested value that the last tap set, then makes the layout
     * clickable. For example, after a tap that sets the star (isInterested 1), a failure shows the
     * empty star again. The fields themselves are not changed.
     */
    private void restoreInterestedState() {
        if (isInterested == 1) {
            interestedIV.setTag(ACTION_BUTTON_UNSELECTED);
            interestedIV.setImageResource(R.drawable.star_unselected_64);
            interestTV.setText("Not interested");
            interestTV.setTextColor(ContextCompat.getColor(getActivity(), R.color.noticeboard_unselected_color));
        } else {
            interestedIV.setTag(ACTION_BUTTON_SELECTED);
            interestedIV.setImageResource(R.drawable.star_selected_64);
            interestTV.setText("Interested");
            interestTV.setTextColor(ContextCompat.getColor(getActivity(), R.color.noticeboard_selected_color));
        }
        interestedLayout.setClickable(true);
    }

    /**
     * Finds the entry in the cached "noticeBoardInfo" array whose noticeId equals this notice,
     * overwrites its six fields and writes the whole array back. It stops at the first match. If
     * nothing is cached or no entry matches, nothing is written.
     */
    private void setIsInteresedandGoingInDB(int isInterested, int totalInterested,int totalGoing,int isGoing, int adultGoing, int childGoing) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        SharedPreferences.Editor editor = sharedPreferences.edit();
        String json = sharedPreferences.getString("noticeBoardInfo", null);
        if (json != null) {
            try {
                JSONArray parent = new JSONArray(json);
                for (int i = 0; i < parent.length(); i++) {
                    JSONObject jsonItem = parent.getJSONObject(i);
                    if (noticeId == jsonItem.getInt("noticeId")) {
                        jsonItem.put("isInterested", isInterested);
                        jsonItem.put("totalInterested",totalInterested);
                        jsonItem.put("totalGoing",totalGoing);
                        jsonItem.put("isGoing", isGoing);
                        jsonItem.put("adultGoing", adultGoing);
                        jsonItem.put("childGoing", childGoing);
                        // apply() stores the change in memory at once and writes it to disk in the
                        // background.
                        editor = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
                        editor.putString("noticeBoardInfo", parent.toString());
                        editor.apply();
                        return;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Marks the first stored "module6" notification whose data.noticeId equals the given id as
     * read, then saves the list back. The list is saved even when nothing matched.
     */
    private void setReadNotificationByNoticeBoardId(int noticBoardItem) {
        try {
            ArrayList<String> dataList = Utility.getArray("module6", getActivity());
            for (int i = 0; i < dataList.size(); i++) {
                String jsonStringData = dataList.get(i).toString();
                JSONObject main = new JSONObject(jsonStringData);
                JSONObject data = main.getJSONObject("data");
                // Every entry needs a NotificationId and a data.noticeId. A JSONException on any
                // entry jumps to the catch below, so saveArray is not reached and no entry is
                // marked.
                main.getInt("NotificationId");
                int noticeBoardId = data.getInt("noticeId");
                if (noticBoardItem == noticeBoardId) {
                    main.put("isRead",true);
                    dataList.set(i, main.toString());
                    break;
                }
            }
            Utility.saveArray("module6", dataList, getActivity());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
