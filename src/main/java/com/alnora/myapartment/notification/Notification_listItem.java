/*
 * Holds the fields of one notification and sorts notifications by time. The time is kept as a
 * string of epoch milliseconds and is parsed each time two items are compared. The checked flag is
 * the only field that can change after construction; the row view uses it to pick a normal or bold
 * heading.
 */
package com.alnora.myapartment.notification;

import org.json.JSONObject;

public class Notification_listItem  implements Comparable<Notification_listItem>{

    private String message;
    private int notificationTypeId;
    private int controlId;
    private JSONObject jsonObject;
    private String message_time;
    private boolean isChecked ;
    private int notification_message;

    /**
     * The type id and control id together choose the row heading; the JSON object is kept as
     * given.
     */
    public Notification_listItem(String message, int notificationTypeId, int controlId, JSONObject jsonObject, String message_time, boolean isChecked  , int notification_message) {
        this.message = message;
        this.notificationTypeId = notificationTypeId;
        this.controlId = controlId;
        this.jsonObject = jsonObject;
        this.message_time = message_time;
        this.isChecked = isChecked ;
        this.notification_message = notification_message ;
    }

    public String getMessage() {
        return message;
    }

    public int getNotificationTypeId() {
        return notificationTypeId;
    }

    public int getControlId() {
        return controlId;
    }

    public JSONObject getJsonObject() {
        return jsonObject;
    }

    public String getMessage_time() {
        return message_time;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public int getNotification_message() {
        return notification_message;
    }

    @Override
    public int compareTo(Notification_listItem anotherInstance) {
        Long isSame = Long.valueOf(anotherInstance.message_time);
        return Long.valueOf(message_time).compareTo(isSame);
    }
}
