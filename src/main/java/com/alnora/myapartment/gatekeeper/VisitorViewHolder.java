/*
 * Fills one row of the visitor list from a VisitorListItem: name, mobile number, state name, a
 * relative request time, and a round letter badge coloured by the name. bind builds the photo
 * address from the server base picked by the saved selectedUrlPosition and loads a thumbnail with
 * Glide, or shows the letter badge when the item has no photo. It asks
 * setReadNotificationByVisitorId, which reads the stored notification JSON, whether this visitor's
 * notification is unread, and styles the name to match. It also sets a row click that opens
 * VisitorDetailActivity with the item and its position.
 */
package com.alnora.myapartment.gatekeeper;

import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageView;

import com.alnora.myapartment.R;
import com.alnora.myapartment.textimagelib.ColorGenerator;
import com.alnora.myapartment.textimagelib.TextDrawable;
import com.alnora.myapartment.utility.Utility;
import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

import org.json.JSONArray;
import org.json.JSONObject;

public class VisitorViewHolder extends RecyclerView.ViewHolder {
    private AppCompatTextView visitor_mob_num_TextView;
    private AppCompatTextView visitor_time_TextView;
    private AppCompatTextView visitor_status_TextView,visitor_name_TextView;
    private CircleImageView visitor_personProfile;
    private ImageView visitor_personProfile_textImage;

    /**
     * Hosting activity; supplies the preferences, font assets and application context that bind
     * uses, and is the starting activity passed to VisitorDetailActivity.launch.
     */
    private FragmentActivity visitorsList;

    private ColorGenerator mColorGenerator = ColorGenerator.MATERIAL;
    private TextDrawable.IBuilder mDrawableBuilder = TextDrawable.builder().round();

    /**
     * Request code handed to VisitorDetailActivity.launch on each row click.
     */
    private static final int ACTION_START_VISITOR_DETAIL_ACTIVITY = 2;

    /**
     * Looks up the row's views once, so bind can reuse them each time the holder is recycled;
     * suggestion_subject shows the mobile number and suggestion_message the state name.
     */
    public VisitorViewHolder(View itemView, FragmentActivity visitorsList) {
        super(itemView);
        this.visitorsList = visitorsList;

        visitor_mob_num_TextView = (AppCompatTextView) itemView.findViewById(R.id.suggestion_subject);
        visitor_status_TextView = (AppCompatTextView) itemView.findViewById(R.id.suggestion_message);
        visitor_time_TextView = (AppCompatTextView) itemView.findViewById(R.id.suggestion_time);
        visitor_name_TextView=(AppCompatTextView) itemView.findViewById(R.id.personName);
        visitor_personProfile = (CircleImageView) itemView.findViewById(R.id.suggestion_person_profilePc);
        visitor_personProfile_textImage = (ImageView) itemView.findViewById(R.id.suggestion_person_profilePc_text);
    }

    /**
     * Runs for every position the holder is shown at and sets each text and image again; position
     * is captured by the click listener and sent on to the detail screen.
     */
    public void bind(final VisitorListItem mVisitorItem, final int position) {
        visitor_name_TextView.setText(mVisitorItem.getVisitorName());
        visitor_mob_num_TextView.setText(mVisitorItem.getVisitorMobile());
        visitor_status_TextView.setText(mVisitorItem.getVisitorCurrentStateName());
        visitor_time_TextView.setText(getDateInString(mVisitorItem.getVisitorRequestTime()));
        // Needs a non-empty visitor name: the badge text is its first character, e.g. "Guest"
        // gives "G", and the whole name is the key for the badge colour.
        final TextDrawable drawable = mDrawableBuilder.build(String.valueOf(mVisitorItem.getVisitorName().charAt(0)), mColorGenerator.getColor(mVisitorItem.getVisitorName()));

        visitor_personProfile_textImage.setImageDrawable(drawable);

        String url = mVisitorItem.getVisitorPhoto();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(visitorsList.getApplicationContext());
        // Index into Utility.URLList that picks the server base; 0 when the setting was never
        // saved.
        int selectedUrlPosition = preferences.getInt("selectedUrlPosition", 0);

        String localEventUrl = Utility.URLList[selectedUrlPosition].concat(Utility.getVisitorProfilePicURL());
        Typeface myTypeface = Typeface.createFromAsset(visitorsList.getAssets(), "font/Roboto-Bold.ttf");
        visitor_name_TextView.setTypeface(myTypeface);
        visitor_mob_num_TextView.setTypeface(myTypeface);
        visitor_status_TextView.setTypeface(myTypeface);
        visitor_time_TextView.setTypeface(myTypeface);
        Typeface myTypeface1 = Typeface.createFromAsset(visitorsList.getAssets(), "font/Roboto-Regular.ttf");
        visitor_name_TextView.setTypeface(myTypeface1);
        visitor_mob_num_TextView.setTypeface(myTypeface1);
        visitor_status_TextView.setTypeface(myTypeface1);
        visitor_time_TextView.setTypeface(myTypeface1);
        // A null or empty photo name means no picture; otherwise the address becomes base +
        // profile path + "?name=" + photo + "&thumbnail=1", e.g. photo "v12.jpg" appends
        // "?name=v12.jpg&thumbnail=1".
        if (url != null && !url.equalsIgnoreCase("")) {
            localEventUrl = localEventUrl + "?name=" + url + "&thumbnail=1";
            // Glide loads asynchronously into the circle view, using the application context
            // rather than the activity.
            Glide.with(visitorsList.getApplicationContext()).load(localEventUrl).into(visitor_personProfile);
        } else {
            // Cancels any pending photo request on this view before the letter is shown.
            Glide.clear(visitor_personProfile);
            visitor_personProfile.setImageDrawable(drawable);
        }

        // true here means the stored notification for this visitor is unread, and then the name
        // gets the boldText style.
        boolean isRead= setReadNotificationByVisitorId(mVisitorItem.getVisitorId());
        if(isRead==true){
            visitor_name_TextView.setTextAppearance(visitorsList.getApplicationContext(),R.style.boldText);
        }

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the detail screen, then checks the stored notification again; if it still
                // reads as unread, the name's typeface is set back to normal.
                VisitorDetailActivity.launch(visitorsList, mVisitorItem, position, ACTION_START_VISITOR_DETAIL_ACTIVITY);
                boolean isRead= setReadNotificationByVisitorId(mVisitorItem.getVisitorId());
                if(isRead==true){
                    visitor_name_TextView.setTypeface(null, Typeface.NORMAL);
                }
            }
        });
    }

    /*
	* @return true when the saved notification for the given
	* visitor id is still unread.
	*/

    private boolean setReadNotificationByVisitorId(int id){
        // Starts false, so a missing preference, no matching visitorId, only read entries, or a
        // parse error all give false.
        boolean flag = false;
        SharedPreferences readLaterPrefs = PreferenceManager.getDefaultSharedPreferences(visitorsList);

        try{
            String msgFromServer = readLaterPrefs.getString("notificationmessage",
                    "NOPREFSAVED");
            JSONObject object;

            // matches takes a regular expression; this one has no special characters, so only the
            // exact default text matches.
            if( msgFromServer.matches("NOPREFSAVED") ){
                //nothing is saved earlier in preference jso array is empty.
                object = new JSONObject();
            }else{

                object = new JSONObject(msgFromServer);
                JSONArray array = object.getJSONArray("module2");

                // Example: module2 with one entry for visitorId 7 and isRead false returns true
                // for id 7 and false for id 8; an entry for 7 with isRead true lets the loop go on
                // to later entries.
                for( int i=0; i<array.length(); i++ ){

                    // Each element is turned into text and parsed again, and must hold
                    // data.visitorDetail.visitorId and isRead; a missing key throws, and the catch
                    // below ends the scan.
                    JSONObject kyModuleObject  = new JSONObject(array.get(i).toString());
                    JSONObject dataObject = kyModuleObject.getJSONObject("data");
                    JSONObject visitorDetailObject = dataObject.getJSONObject("visitorDetail");
                    int requestId = visitorDetailObject.getInt("visitorId");

                    if( id == requestId ){

                        if( kyModuleObject.getBoolean("isRead") == false ){

                            flag = true;

                            break;
                        }
                    }
                }
            }

        }catch(Exception e){
            e.printStackTrace();
        }
        return  flag;
    }

    /**
     * createdTime must not be null, as it is unboxed; -1 means no time and gives "", any other
     * value is shown relative to now at second resolution, e.g. a time 120000 ms ago reads as two
     * minutes ago.
     */
    private String getDateInString(Long createdTime) {
        if (createdTime.longValue() != -1) {
            return DateUtils.getRelativeTimeSpanString(createdTime, System.currentTimeMillis(), DateUtils.SECOND_IN_MILLIS).toString();
        } else {
            return "";
        }
    }
}
