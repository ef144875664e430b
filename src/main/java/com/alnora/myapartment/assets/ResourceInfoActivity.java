/*
 * Shows one maintenance record as a read-only screen opened from a history row. onCreate sets up a
 * toolbar whose back arrow finishes the activity, and it disables the four edit fields. It then
 * fills them from the Intent extras. The start and expected-end extras arrive already formatted
 * and are shown as they are. The resolved time arrives as epoch millis and is formatted here with
 * the same pattern the list row uses.
 */
package com.alnora.myapartment.assets;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.alnora.myapartment.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ResourceInfoActivity extends AppCompatActivity {

    Context context;
    Toolbar toolbar;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_resourcestatus);
        toolbar=(Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar returns the toolbar set just above, which is why the calls that
        // follow can use it directly.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Resource Maintenance Detail");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        // Each field is disabled and made non-clickable, so it only displays text and the user
        // cannot edit it.
        AppCompatEditText show_startDate=(AppCompatEditText)findViewById(R.id.show_expectedstartDate);
        show_startDate.setEnabled(false);
        show_startDate.setClickable(false);

        AppCompatEditText show_expectedendDate=(AppCompatEditText)findViewById(R.id.show_expectedendDate);
        show_expectedendDate.setEnabled(false);
        show_expectedendDate.setClickable(false);

        AppCompatEditText show_actualEndDate=(AppCompatEditText)findViewById(R.id.show_actualEndDate);
        show_actualEndDate.setEnabled(false);
        show_actualEndDate.setClickable(false);

        AppCompatEditText show_comment=(AppCompatEditText)findViewById(R.id.show_comment);
        show_comment.setEnabled(false);
        show_comment.setClickable(false);


        // The extra keys here must match the ones the list row puts into the Intent.
        Intent intent=getIntent();
        String expected_StartTime=intent.getStringExtra("expected_StartTime11");
        String show_expectedendTime=intent.getStringExtra("show_expectedendTime");
        String show_actualendDateTime=intent.getStringExtra("show_actualEndTime");
        String get_comment=intent.getStringExtra("resource_comment");
        show_startDate.setText(expected_StartTime);
        show_expectedendDate.setText(show_expectedendTime);
        // An empty value means the maintenance is unresolved, and the field then keeps its layout
        // text.
        if(!show_actualendDateTime.isEmpty()) {
            // For example, "3600000" in a UTC time zone gives "01-Jan-1970 01:00".
            String show_actualEndTime = getLong_toDate(Long.parseLong(show_actualendDateTime)) + " " + getTime(Long.parseLong(show_actualendDateTime));
            show_actualEndDate.setText(show_actualEndTime);
        }
        // An empty comment leaves the field with its layout text.
        if(!get_comment.isEmpty())
        {
            show_comment.setText(get_comment);

        }

    }

    /**
     * Uses the same "dd-MMM-yyyy" pattern as the list row, so both screens show a given date in
     * the same form.
     */
    private String getLong_toDate(long value)
    {
        SimpleDateFormat format=new SimpleDateFormat("dd-MMM-yyyy");
        Date date1= new Date(value);
        return format.format(date1);

    }

    /**
     * Uses the same "HH:mm" pattern as the list row, so a given time reads the same on both
     * screens.
     */
    private String getTime(long value)
    {
        Date date = new Date(value);
        SimpleDateFormat format = new SimpleDateFormat("HH:mm");

        return format.format(date);


    }

}
