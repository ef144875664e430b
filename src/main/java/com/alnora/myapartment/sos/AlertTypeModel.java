/*
 * Pairs an alert id with its name; toString returns only the name, so list widgets that show items
 * by toString display names while getAlertId supplies the id.
 */
package com.alnora.myapartment.sos;

import com.google.gson.annotations.SerializedName;

public class AlertTypeModel {
    @SerializedName("alert_id")
    private int alertId;
    @SerializedName("alert_name")
    private String alertName;

    public AlertTypeModel(int alertId, String alertName) {
        this.alertId = alertId;
        this.alertName = alertName;
    }

    public int getAlertId() {
        return alertId;
    }

    @Override
    public String toString() {
        return alertName;
    }
}
