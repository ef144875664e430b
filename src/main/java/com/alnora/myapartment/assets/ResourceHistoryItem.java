/*
 * Immutable holder for one history entry's comment, expected start and end times, and actual start
 * time, all kept as strings.
 */
package com.alnora.myapartment.assets;

public class ResourceHistoryItem {
    private String comment;
    private String Expected_Start_Time;
    private String Expected_End_Time;
    private String actual_start_time;



    /**
     * Parameters arrive as comment, expected end, expected start, actual start, so callers must
     * pass the end time before the start time.
     */
    public ResourceHistoryItem(String comment, String expected_end_time, String expected_start_time, String actual_start_time) {
        this.comment = comment;
        this.Expected_End_Time = expected_end_time;
        this.Expected_Start_Time = expected_start_time;
        this.actual_start_time = actual_start_time;
    }


    public String getExpected_Start_Time() {
        return Expected_Start_Time;
    }

    public String getComment() {
        return comment;
    }

    public String getActual_start_time() {
        return actual_start_time;
    }


    public String getExpected_End_Time() {
        return Expected_End_Time;
    }

}
