/*
 * Shows an incoming emergency alert: it fills the sender's name, mobile, message and photo from
 * the intent's "message" JSON and plays an alarm sound. Either button, the back key, or a timer
 * firing on its own thread stops the sound and closes the screen. Every stop goes through one
 * synchronized method because the player is reached from two threads.
 */
package com.alnora.myapartment.sos;

import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;

import com.alnora.myapartment.R;
import com.alnora.myapartment.utility.Utility;
import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class AlertActivity extends AppCompatActivity implements View.OnClickListener {

    private AppCompatButton acknowledged, dismiss;
    private AppCompatTextView userName, userMobile, alertMessage;
    private CircleImageView userImage;
    private MediaPlayer mediaPlayer;
    private Timer timer;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alert);

        acknowledged = (AppCompatButton)findViewById(R.id.acknowledge);
        dismiss = (AppCompatButton)findViewById(R.id.dismiss);

        userName = (AppCompatTextView)findViewById(R.id.user_name);
        userMobile = (AppCompatTextView)findViewById(R.id.user_mobile);
        alertMessage = (AppCompatTextView)findViewById(R.id.alert_message);
        userImage = (CircleImageView)findViewById(R.id.user_image);

        acknowledged.setOnClickListener(this);
        dismiss.setOnClickListener(this);

        String message = getIntent().getStringExtra("message");
        setUserDetails(message);
        scheduleTimer();
        // Releases any player still held before a new one is created, so two players never
        // overlap.
        stopPlaying();
        mediaPlayer = MediaPlayer.create(this, R.raw.emergency_alert);
        mediaPlayer.start();
    }

    // Stops the alert sound and closes the screen after 15 seconds
    private void scheduleTimer() {
        timer = new Timer();
        // The task runs on the Timer's thread, not the UI thread; with a 15 s period it fires
        // again every 15 s until onDestroy cancels the timer.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                stopPlaying();
                finish();
            }
        }, 15 * 1000, 15 * 1000);
    }

    private void setUserDetails(String message) {
        try {
            JSONObject object = new JSONObject(message);
            // getString throws JSONException on a missing key, so a payload lacking, say,
            // "userMobile" leaves that field and all later ones unset.
            JSONObject dataObject = object.getJSONObject("data");
            userName.setText(dataObject.getString("userName"));
            userMobile.setText(dataObject.getString("userMobile"));
            alertMessage.setText(dataObject.getString("controlMessage"));
            String url = dataObject.getString("userImageUrl");

            if (url != null && !url.isEmpty()) {
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
                int selectedUrlPosition = preferences.getInt("selectedUrlPosition", 0);
                // Stored server index (0 if none saved), then the profile picture path, then the
                // URL-encoded file name, so "my pic.jpg" becomes "?name=my%20pic.jpg".
                String imgPath = Utility.URLList[selectedUrlPosition].concat(Utility.getProfilePicURL()) + "?name=" + Uri.encode(url);
                Glide.with(getApplicationContext()).load(imgPath).placeholder(R.drawable.blank_profile_white_100).dontAnimate().into(userImage);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    /**
     * The lock keeps the timer thread and the UI thread from using the player after the other has
     * released it.
     */
    private synchronized void stopPlaying() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.acknowledge:
                stopPlaying();
                finish();
                break;
            case R.id.dismiss:
                stopPlaying();
                finish();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        stopPlaying();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Stops the repeating task so it cannot call finish after the screen is gone.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }
}
