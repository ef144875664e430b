/*
 * Binds one row of a comment thread: position 0 shows the parent comment in the header layout, and
 * every later position shows a reply in the indented child layout. Both paths read the name,
 * comment text, time and profile-picture id from the same SuggestionParentCommentItem getters.
 * They build the avatar URL on the server base picked by the selectedUrlPosition preference and
 * load it with Glide. The action buttons, the arrow and the suggestion info block are always
 * hidden here.
 */
package com.alnora.myapartment.suggestions;

import android.content.Context;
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

public class SuggestionDetailCommentViewHolder extends RecyclerView.ViewHolder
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
    private AppCompatTextView item_arrow;
    /**
     * Source of the default SharedPreferences and the Context each Glide request is started with.
     */
    private Context context;
    LinearLayout infoLinearLayout;

    public SuggestionDetailCommentViewHolder(View itemView, Context context) {
        super(itemView);
        this.context = context;
        header_view_layout = (LinearLayout) itemView.findViewById(R.id.header_view_layout);
        name=(TextView) itemView.findViewById(R.id.item_header_name);
        item_header_commment=(TextView) itemView.findViewById(R.id.item_header_commment);
        item_header_time=(TextView) itemView.findViewById(R.id.item_header_time);
        name=(TextView) itemView.findViewById(R.id.item_header_name);
        item_header_image = (CircleImageView) itemView.findViewById(R.id.item_header_image);
        childCommentLayout = (LinearLayout) itemView.findViewById(R.id.childCommentLayout);
        item_child_image = (CircleImageView) itemView.findViewById(R.id.item_child_image);
        item_child_name=(TextView) itemView.findViewById(R.id.item_child_name);
        item_child_time=(TextView) itemView.findViewById(R.id.item_child_time);
        item_child_commment=(TextView) itemView.findViewById(R.id.item_child_commment);
        action_btn = (LinearLayout) itemView.findViewById(R.id.action_btn);
        more_review_tv = (AppCompatTextView)  itemView.findViewById(R.id.more_review_tv);
        reply_comment_tv = (AppCompatTextView)  itemView.findViewById(R.id.reply_comment_tv);
        item_arrow = (AppCompatTextView)  itemView.findViewById(R.id.item_arrow);
        infoLinearLayout = (LinearLayout)  itemView.findViewById(R.id.infoLayout_suggestionLayout);
    }

    /**
     * Sets the visibility of every toggled layout on each call so a recycled holder never keeps
     * the header or child arrangement of its previous position.
     */
    public void bind(final SuggestionParentCommentItem suggestionParentCommentItem, final int position)
    {
        SharedPreferences appSharedPrefs = PreferenceManager
                .getDefaultSharedPreferences(context);
        // Index into Utility.URLList, 0 when the preference is absent.
        int selectPosition = appSharedPrefs.getInt("selectedUrlPosition",0);
        final String url = Utility.URLList[selectPosition].concat(Utility.getProfilePicURL());

        action_btn.setVisibility(View.GONE);
        infoLinearLayout.setVisibility(View.GONE);
        // Position 0 is the root comment of the thread, so the reply block is hidden there.
        if(position == 0)
        {
            childCommentLayout.setVisibility(View.GONE);
            header_view_layout.setVisibility(View.VISIBLE);
            item_arrow.setVisibility(View.GONE);
            int mySuggestionId = suggestionParentCommentItem.getSugesstionId();
            String personName = suggestionParentCommentItem.getName();
            String message = suggestionParentCommentItem.getComment();
            String imageId = suggestionParentCommentItem.getPersonInfo();
            int commentId = suggestionParentCommentItem.getCommentId();
            Long dateInLong = suggestionParentCommentItem.getTimeOfComment();
            name.setText(personName);
            item_header_commment.setText(message);
            item_header_time.setText(getDateInString(dateInLong));
            // A null or empty id still requests the URL with an empty name, relying on
            // blank_profile as both placeholder and error image.
            if (imageId != null && !imageId.equalsIgnoreCase("")) {
                String resident_image = url+"?name="+Uri.encode(imageId)+"&thumbnail="+1;
                Glide.with(context).load(resident_image)
                        .placeholder(R.drawable.blank_profile)
                        .error(R.drawable.blank_profile)
                        .into(item_header_image);
            } else {
                String resident_image = url+"?name="+""+"&thumbnail="+1;
                Glide.with(context).load(resident_image)
                        .placeholder(R.drawable.blank_profile)
                        .error(R.drawable.blank_profile)
                        .into(item_header_image);
            }
        }
        else
        {
            // Replies fill the child views and hide the header, so they appear under the root
            // comment.
            childCommentLayout.setVisibility(View.VISIBLE);
            header_view_layout.setVisibility(View.GONE);
            item_arrow.setVisibility(View.GONE);
            String personName = suggestionParentCommentItem.getName();
            String message = suggestionParentCommentItem.getComment();
            String imageId = suggestionParentCommentItem.getPersonInfo();
            int commentId = suggestionParentCommentItem.getCommentId();
            Long dateInLong = suggestionParentCommentItem.getTimeOfComment();
            item_child_name.setText(personName);
            item_child_time.setText(getDateInString(dateInLong));
            item_child_commment.setText(message);
            if (imageId != null && !imageId.equalsIgnoreCase("")) {
                String resident_image = url+"?name="+Uri.encode(imageId)+"&thumbnail="+1;
                Glide.with(context).load(resident_image)
                        .placeholder(R.drawable.blank_profile)
                        .error(R.drawable.blank_profile)
                        .into(item_child_image);
            } else {
                String resident_image = url+"?name="+""+"&thumbnail="+1;
                Glide.with(context).load(resident_image)
                        .placeholder(R.drawable.blank_profile)
                        .error(R.drawable.blank_profile)
                        .into(item_child_image);
            }

        }

    }


    /**
     * Null or -1 yields an empty string; otherwise the time is shown relative to now at one-second
     * resolution.
     */
    private String getDateInString(Long timeInLong) {
        if(timeInLong != null && timeInLong != -1)
        {
            return DateUtils.getRelativeTimeSpanString(timeInLong,System.currentTimeMillis(),1000).toString();
        }else
            return "";
    }
}
