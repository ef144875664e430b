package com.alnora.myapartment.notification;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.alnora.myapartment.R;

/**
 * Notification settings: the switches and ringtones that firebase.MyFirebaseMessagingService and
 * the visitor request reminder read from the default preferences.
 */
public class NotificationSettingsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.pref_notification);
    }
}
