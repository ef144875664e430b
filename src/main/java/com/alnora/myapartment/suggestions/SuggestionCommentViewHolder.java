/*
 * Binds one row of the suggestion detail list from a SuggestionParentCommentItem. The row at
 * position 0 shows the suggestion's subject and text; every later row shows a comment with its
 * author, relative time and avatar, plus a preview of the first reply from the item's
 * visibleItemsChild JSON array. Avatars come from a profile-picture URL built on the server base
 * chosen by the selectedUrlPosition preference and are loaded with Glide. Both the reply and
 * more-reviews links open SuggestionCommentViewActivity for the row's item.
 */
package com.alnora.myapartment.suggestions;

import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnora.myapartment.R;
import com.alnora.myapartment.textimagelib.ColorGenerator;
import com.alnora.myapartment.textimagelib.TextDrawable;
import com.alnora.myapartment.utility.Utility;
import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SuggestionCommentViewHolder extends RecyclerView.ViewHolder
{
    LinearLayout header_view_layout;
    TextView name;
    TextView item_header_commment;
    TextView item_header_time;
    CircleImageView item_header_image;
    private ColorGenerator mColorGenerator = ColorGenerator.MATERIAL;
    private TextDrawable.IBuilder mDrawableBuilder = TextDrawable.builder().round();
    LinearLayout childCommentLayout;
    CircleImageView item_child_image;
    TextView item_child_name;
    private final TextView item_child_time;
    private final TextView item_child_commment;
    private LinearLayout action_btn;
    AppCompatTextView more_review_tv;
    AppCompatTextView reply_comment_tv;
    LinearLayout commentView;
    private LinearLayout infoLayout_suggestionLayout;
    AppCompatTextView subject;
    AppCompatTextView suggestion;
    /**
     * Serves as the Context for preferences and Glide and as the activity that launches the reply
     * screen.
     */
    private SuggestionDetailActivity suggestionDetailActivity;

    /**
     * Looks up each child view once so that bind only has to set data on them.
     */
    public SuggestionCommentViewHolder(View itemView, SuggestionDetailActivity suggestionDetailActivity)
    {
        super(itemView);
        this.suggestionDetailActivity = suggestionDetailActivity;
        header_view_layout = (LinearLayout) itemView.findViewById(R.id.header_view_layout);
        infoLayout_suggestionLayout = (LinearLayout) itemView.findViewById(R.id.infoLayout_suggestionLayout);
        name=(TextView) itemView.findViewById(R.id.item_header_name);
        item_header_commment=(TextView) itemView.findViewById(R.id.item_header_commment);
        item_header_time=(TextView) itemView.findViewById(R.id.item_header_time);
        name=(TextView) itemView.findViewById(R.id.item_header_name);
        item_header_image = (CircleImageView) itemView.findViewById(R.id.item_header_image);
        subject = (AppCompatTextView)  itemView.findViewById(R.id.suggestion_subject_tv);
        suggestion = (AppCompatTextView)  itemView.findViewById(R.id.suggestion_message_tv);
        childCommentLayout = (LinearLayout) itemView.findViewById(R.id.childCommentLayout);
        item_child_image = (CircleImageView) itemView.findViewById(R.id.item_child_image);
        item_child_name=(TextView) itemView.findViewById(R.id.item_child_name);
        item_child_time=(TextView) itemView.findViewById(R.id.item_child_time);
        item_child_commment=(TextView) itemView.findViewById(R.id.item_child_commment);
        action_btn = (LinearLayout) itemView.findViewById(R.id.action_btn);
        more_review_tv = (AppCompatTextView)  itemView.findViewById(R.id.more_review_tv);
        reply_comment_tv = (AppCompatTextView)  itemView.findViewById(R.id.reply_comment_tv);
        commentView = (LinearLayout) itemView.findViewById(R.id.commentView);
    }

    /**
     * Each branch sets both commentView and the suggestion info layout, and the child layout is
     * shown or hidden every time, because RecyclerView reuses holders and a row would otherwise
     * keep the previous row's layout. Throws JSONException when a child reply lacks a required
     * key.
     */
    public void bind(final SuggestionParentCommentItem suggestionParentCommentItem, final int position) throws JSONException
    {
        // Position 0 is reserved for the suggestion itself; this uses the bind-time position.
        if (position != 0) {
            commentView.setVisibility(View.VISIBLE);
            infoLayout_suggestionLayout.setVisibility(View.GONE);
            int mySuggestionId = suggestionParentCommentItem.getSugesstionId();
            String personName = suggestionParentCommentItem.getName();
            String message = suggestionParentCommentItem.getComment();
            String imageId = suggestionParentCommentItem.getPersonInfo();
            int commentId = suggestionParentCommentItem.getCommentId();
            Long dateInLong = suggestionParentCommentItem.getTimeOfComment();
            name.setText(personName);
            item_header_commment.setText(message);
            item_header_time.setText(getDateInString(dateInLong));
            SharedPreferences appSharedPrefs = PreferenceManager
                    .getDefaultSharedPreferences(suggestionDetailActivity);
            // Index into Utility.URLList; defaults to 0 when the preference was never stored.
            int selectPosition = appSharedPrefs.getInt("selectedUrlPosition", 0);
            final String url = Utility.URLList[selectPosition].concat(Utility.getProfilePicURL());
            // The URL has the form base + profile path + ?name=<encoded id>&thumbnail=1, and
            // Uri.encode escapes reserved characters, so an id "a b" becomes name=a%20b. A null or
            // empty id still requests the URL with an empty name, and blank_profile shows while
            // loading and on error.
            if (imageId != null && !imageId.equalsIgnoreCase("")) {
                String resident_image = url + "?name=" + Uri.encode(imageId) + "&thumbnail=" + 1;

                Glide.with(suggestionDetailActivity).load(resident_image)
                        .placeholder(R.drawable.blank_profile)
                        .error(R.drawable.blank_profile)
                        .crossFade()
                        .into(item_header_image);
            } else {
                String resident_image = url + "?name=" + "" + "&thumbnail=" + 1;

                Glide.with(suggestionDetailActivity).load(resident_image)
                        .placeholder(R.drawable.blank_profile)
                        .error(R.drawable.blank_profile)
                        .crossFade()
                        .into(item_header_image);
            }
            // Only the first child is previewed; getJSONObject, getString, getInt and getLong
            // throw JSONException when a key is missing, and that exception reaches the adapter.
            JSONArray childComm = suggestionParentCommentItem.getVisibleItemsChild();
            if (childComm != null && childComm.length() != 0) {
                JSONObject childCommnet = childComm.getJSONObject(0);
                JSONObject personInfoChild = childCommnet.getJSONObject("personInfo");
                String childpersonName = personInfoChild.getString("name");
                String childMessage = childCommnet.getString("comment");
                String childimageId = personInfoChild.getString("profilePic");
                int childcommentId = childCommnet.getInt("commentId");
                Long childdateInLong = childCommnet.getLong("timeOfComment");

                item_child_name.setText(childpersonName);
                item_child_time.setText(getDateInString(childdateInLong));
                item_child_commment.setText(childMessage);
                if (childimageId != null && !childimageId.equalsIgnoreCase("")) {
                    String resident_image = url + "?name=" + Uri.encode(childimageId) + "&thumbnail=" + 1;
                    Glide.with(suggestionDetailActivity).load(resident_image)
                            .placeholder(R.drawable.blank_profile)
                            .error(R.drawable.blank_profile)
                            .into(item_child_image);
                } else {
                    String resident_image = url + "?name=" + "" + "&thumbnail=" + 1;
                    Glide.with(suggestionDetailActivity).load(resident_image)
                            .placeholder(R.drawable.blank_profile)
                            .error(R.drawable.blank_profile)
                            .into(item_child_image);
                }
                // Shown only when a reply exists, and hidden otherwise so a recycled row never
                // shows another comment's reply.
                childCommentLayout.setVisibility(View.VISIBLE);
            } else {
                childCommentLayout.setVisibility(View.GONE);
            }
        } else {
            commentView.setVisibility(View.GONE);
            infoLayout_suggestionLayout.setVisibility(View.VISIBLE);
            subject.setText(suggestionParentCommentItem.getSubject());
            suggestion.setText(suggestionParentCommentItem.getSuggestion());

        }
        // Listeners are replaced on every bind so they capture the item now bound. The position is
        // read at click time because animateTo may have moved the row since bind, and NO_POSITION
        // means the holder is no longer in the adapter, so the click is ignored.
        reply_comment_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                int currentPosition = getAdapterPosition();
                if (currentPosition == RecyclerView.NO_POSITION) return;
                SuggestionCommentViewActivity.launch(suggestionDetailActivity, suggestionParentCommentItem, currentPosition, 12);
            }
        });
        // Opens the same screen with the same arguments as the reply link.
        more_review_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                int currentPosition = getAdapterPosition();
                if (currentPosition == RecyclerView.NO_POSITION) return;
                SuggestionCommentViewActivity.launch(suggestionDetailActivity, suggestionParentCommentItem, currentPosition, 12);
            }
        });
    }


    /**
     * Formats an epoch-millisecond time relative to now at one-second minimum resolution, e.g. "5
     * minutes ago"; -1 means no time and yields an empty string.
     */
    private String getDateInString(Long timeInLong)
    {
        if(timeInLong != -1)
        {
            return DateUtils.getRelativeTimeSpanString(timeInLong,System.currentTimeMillis(),1000).toString();
        }else
            return "";
    }


}
