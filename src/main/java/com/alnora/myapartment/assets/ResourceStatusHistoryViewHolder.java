/*
 * Holds the two time views of a resource history row and fills them from an item's expected start
 * and end times, formatted as local date and time text. The adapter creates one holder per row and
 * calls bind each time the holder is given a new item.
 */
package com.alnora.myapartment.assets;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alnora.myapartment.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ResourceStatusHistoryViewHolder extends RecyclerView.ViewHolder {
    public TextView expected_StartTime;
    public TextView expected_EndTime;

    public ResourceStatusHistoryViewHolder(View itemView) {
        super(itemView);
        // Both views are looked up once here, so bind does not search the layout again each time
        // the holder is reused.
        expected_StartTime = (TextView) itemView.findViewById(R.id.maintenance_start_time);
        expected_EndTime = (TextView) itemView.findViewById(R.id.expected_end_time);

    }

    /**
     * Both strings are read as epoch milliseconds. The views are filled only when both are
     * non-empty, and if either is empty both views are cleared. Non-numeric text makes
     * Long.parseLong throw NumberFormatException.
     */
    public void bind(ResourceHistoryItem resourceHistoryItem,int pos) {
        String start_time = resourceHistoryItem.getExpected_Start_Time();
        String end_time = resourceHistoryItem.getExpected_End_Time();

        if (!TextUtils.isEmpty(start_time) && !TextUtils.isEmpty(end_time)) {
            String startTime = getLong_toDate(Long.parseLong(start_time));
            String endTime = getLong_toDate(Long.parseLong(end_time));
            expected_StartTime.setText(startTime);
            expected_EndTime.setText(endTime);
        } else {
            expected_StartTime.setText("");
            expected_EndTime.setText("");
        }
    }

    /**
     * A new formatter is built on every call, using the device's default locale and time zone. For
     * example, 0 in an English locale with UTC formats as 01-Jan-1970 12:00 AM.
     */
    private String getLong_toDate(long longDateTime){
        SimpleDateFormat sdfTime;
        sdfTime = new SimpleDateFormat("dd-MMM-yyyy hh:mm aaa");

        return sdfTime.format(new Date(longDateTime));
    }
}
