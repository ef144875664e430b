/*
 * Fills one notification row with a heading, a message and a relative time. The heading comes from
 * the item's type id and control id pair, and its style shows whether the item is checked: normal
 * when checked, bold when not. The Context given to the constructor is needed to apply those text
 * styles.
 */
package com.alnora.myapartment.notification;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.TextView;

import com.alnora.myapartment.R;

public class NotificationViewHolder extends RecyclerView.ViewHolder {

    private Context context;
    private TextView time, message, notification_type;
    Intent resultIntent = null;
    Bundle bundle = new Bundle();


    public NotificationViewHolder(View itemView, Context mContext) {
        super(itemView);
        this.context = mContext;

        message = itemView.findViewById(R.id.message_notification);
        time = itemView.findViewById(R.id.notificationTime);
        notification_type = itemView.findViewById(R.id.notification_type);
    }

    public void bind(Notification_listItem item, int position) {
        String notification_message = item.getMessage();
        String message_time = item.getMessage_time();
        boolean isChecked = item.isChecked();
        // The heading is set before styling so both apply to the same view on every bind.
        setNotificationType_text(item.getNotificationTypeId(), item.getControlId());
        if(isChecked)
        {
            notification_type.setTextAppearance(context, R.style.normalText);
        }
        else
        {
            notification_type.setTextAppearance(context, R.style.boldText);
        }

        // The message and time are set only when both are present; if either is null, neither view
        // is changed here and the row keeps whatever text it last showed.
        if (notification_message != null && message_time != null) {
            message.setText(notification_message);
            // The stored time is a string of epoch milliseconds; Long.valueOf throws
            // NumberFormatException if it is not numeric.
            time.setText(getDateInString(Long.valueOf(message_time)));
        }
    }


    /**
     * Returns an empty string for -1. Otherwise Android DateUtils builds a phrase relative to now
     * with one-second resolution, so a time 90,000 ms in the past reads as a minutes-ago phrase.
     */
    private String getDateInString(Long dateTime) {
        String dateString = dateTime != -1 ? DateUtils.getRelativeTimeSpanString(
                dateTime, System.currentTimeMillis(), DateUtils.SECOND_IN_MILLIS).toString() : "";
        return dateString;
    }


    /**
     * The outer switch picks the notification type (1 to 6) and the inner switch picks the event
     * within it, so nId 5 with controlId 9 gives "Visitor state Changed". In the cases listed,
     * each control id appears under only one type. A pair that matches no case leaves the heading
     * unchanged, so a recycled row shows its previous heading. Only type 1 with control 1 uses a
     * string resource; the other headings are literals.
     */
    private void setNotificationType_text(int nId, int controlId) {
        switch (nId) {
            case 1:
                switch (controlId) {
                    case 1:
                        notification_type.setText(R.string.ticketnotificationtitle);
                        break;
                    case 2:
                        notification_type.setText("Ticket Time Expired");
                        break;
                    case 3:
                        notification_type.setText("Ticket Raised");
                        break;
                }
                break;
            case 2:
                switch (controlId) {
                    case 5:
                        notification_type.setText("Account ,Person Role Expired");
                        break;
                    case 6:
                        notification_type.setText("New Resident Registered");
                        break;
                }
                break;
            case 3:
                bundle = new Bundle();
                switch (controlId) {
                    case 4:
                        notification_type.setText("New Suggesion");
                        break;
                    case 14:
                        notification_type.setText("New Suggesion Comment");
                        break;
                }

                break;
            case 4:
                bundle = new Bundle();
                switch (controlId) {
                    case 7:
                        notification_type.setText("New Notice");
                        break;
                }

                break;
            case 5:
                bundle = new Bundle();
                switch (controlId) {
                    case 8:
                        notification_type.setText("New Visitor Requested");
                        break;
                    case 9:
                        notification_type.setText("Visitor state Changed");
                        break;
                    case 11:
                        notification_type.setText("Visitor  Request Time Out");
                        break;
                    case 12:
                        notification_type.setText("Visitor Complete Time Out");
                        break;
                }

                break;
            case 6:
                bundle = new Bundle();
                switch (controlId) {
                    case 10:
                        notification_type.setText("New Resource");
                        break;
                    case 13:
                        notification_type.setText("Resource status updated ");
                        break;
                    case 15:
                        notification_type.setText("New booked Resource");
                        break;
                }

                break;
        }
    }
}
