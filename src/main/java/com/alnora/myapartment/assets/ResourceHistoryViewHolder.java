/*
 * Binds one maintenance-history row of a RecyclerView: the constructor looks up the two time views
 * and sets their fonts, and bind then fills them for each item the list shows. Each item carries
 * its times as epoch-millisecond strings, which bind turns into "dd-MMM-yyyy HH:mm" text using the
 * device's default time zone and locale. A tap on a row with both expected times opens
 * ResourceInfoActivity with the formatted times, the raw resolved time and the comment as extras.
 * Because holders are recycled, every bind call sets both texts and the click listener again, so
 * no state carries over from an earlier item.
 */
package com.alnora.myapartment.assets;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alnora.myapartment.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ResourceHistoryViewHolder extends RecyclerView.ViewHolder{


    public TextView resource_name;
    public TextView expected_StartTime;
    public TextView actual_End_Time;
    public TextView resource_status;
    Context context;



    public ResourceHistoryViewHolder(View v,Context con)
    {
        super(v);

        expected_StartTime=(TextView)v.findViewById(R.id.showexpected_startTime);
        actual_End_Time=(TextView)v.findViewById(R.id.showexpected_endTime);


        Typeface boldFont= Typeface.createFromAsset(con.getAssets(),"font/Roboto-Bold.ttf");
        expected_StartTime.setTypeface(boldFont);
        actual_End_Time.setTypeface(boldFont);


        Typeface regularFont= Typeface.createFromAsset(con.getAssets(),"font/Roboto-Regular.ttf");
        expected_StartTime.setTypeface(regularFont);
        actual_End_Time.setTypeface(regularFont);


        // Kept only so that the click handler can build its Intent and call startActivity.
        this.context=con;
    }

    public void bind(ResourceHistoryListItem item, int position)
    {

        final String resource_comment=item.getResource_comment();
        final String resource_expectedStartTime=item.getResource_expectedStartTime();
        final String resource_expectedEndTime=item.getResource_expectedEndTime();
        final String show_actualEndTime=item.getResource_resolvedTime();

        // Both expected times must be non-empty epoch-millisecond strings. Otherwise the texts
        // are cleared and the row has no click handler.
        if(!(resource_expectedStartTime.isEmpty())  && !(resource_expectedEndTime.isEmpty())){

            // Long.parseLong throws NumberFormatException on any non-numeric text. For example,
            // "0" in a UTC time zone gives "01-Jan-1970 00:00".
            final String expected_StartTime11 = getLong_toDate(Long.parseLong(resource_expectedStartTime)) + " " + getTime(Long.parseLong(resource_expectedStartTime));
            expected_StartTime.setText(expected_StartTime11);
            // The resolved time is empty while the maintenance is still open
            if(!show_actualEndTime.isEmpty()) {
                String show_actualEndTime11=getLong_toDate(Long.parseLong(show_actualEndTime))+" "+getTime(Long.parseLong(show_actualEndTime));
                actual_End_Time.setText(show_actualEndTime11);
            } else {
                actual_End_Time.setText("");
            }

            // Not shown in the row and only passed to the detail screen.
            final String show_expectedEndTime= getLong_toDate(Long.parseLong(resource_expectedEndTime))+" "+getTime(Long.parseLong(resource_expectedEndTime));



            // The anonymous listener reads the final locals captured in this bind call, so each
            // row opens the detail screen with its own values.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent=new Intent(context,ResourceInfoActivity.class);
                    // These keys must match the ones ResourceInfoActivity reads. The resolved time
                    // is sent as raw millis, not as formatted text, and is formatted on the other
                    // side.
                    intent.putExtra("expected_StartTime11",expected_StartTime11);
                    intent.putExtra("show_expectedendTime",show_expectedEndTime);
                    intent.putExtra("show_actualEndTime",show_actualEndTime);
                    intent.putExtra("resource_comment",resource_comment);
                    context.startActivity(intent);
                }
            });
        } else {
            // A recycled holder may still show an earlier item's text and listener, so both are
            // reset here.
            expected_StartTime.setText("");
            actual_End_Time.setText("");
            itemView.setOnClickListener(null);
        }

    }

    /**
     * A new SimpleDateFormat is built on each call, so no formatter instance is shared between
     * calls.
     */
    private String getLong_toDate(long value)
    {
        SimpleDateFormat format=new SimpleDateFormat("dd-MMM-yyyy");
        Date date1= new Date(value);
        return format.format(date1);

    }

    /**
     * "HH" gives the 24-hour clock, so 13:05 stays "13:05" and does not become "01:05".
     */
    private String getTime(long value)
    {
        Date date = new Date(value);
        SimpleDateFormat format = new SimpleDateFormat("HH:mm");

        return format.format(date);


    }

}
