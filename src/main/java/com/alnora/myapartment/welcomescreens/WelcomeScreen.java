package com.alnora.myapartment.welcomescreens;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.alnora.myapartment.R;
import com.alnora.myapartment.homescreens.MainActivity;
import com.alnora.myapartment.loginscreens.LogInActivity;
import com.alnora.myapartment.loginscreens.ResourceList;
import com.alnora.myapartment.utility.Utility;

/**
 * The launcher. A logged-in user goes on as after a login; anyone else is offered the login.
 * Every logout ends in launch(), which closes the logged-in screens.
 */
public class WelcomeScreen extends AppCompatActivity {

    public static void launch(Activity activity) {
        activity.sendBroadcast(new Intent("com.alnora.myapartment.ACTION_LOGOUT"));
        Intent intent = new Intent(activity, WelcomeScreen.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (PreferenceManager.getDefaultSharedPreferences(this).getInt(getString(R.string.login_status), 0) == 1) {
            if ((Utility.getRoleId(this) & 0x20) > 0) {
                ResourceList.launch(this);
            } else {
                MainActivity.launch(this);
                finish();
            }
            return;
        }
        setContentView(R.layout.activity_welcome);
        findViewById(R.id.btn_welcome_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogInActivity.launch(WelcomeScreen.this);
            }
        });
    }
}
