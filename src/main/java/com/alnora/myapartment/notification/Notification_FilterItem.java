package com.alnora.myapartment.notification;

import java.io.Serializable;

/**
 * One row of the notification filter: a notification type's name and whether it is ticked.
 */
public class Notification_FilterItem implements Serializable {

    private String name;
    private boolean selected;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
