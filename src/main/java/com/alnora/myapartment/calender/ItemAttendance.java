/*
 * Read-only record of one attendance span: two check-in times as primitive longs and a
 * pre-formatted duration string, set once in the constructor and only read afterwards.
 */
package com.alnora.myapartment.calender;

public class ItemAttendance {

    private long firstCheckIn, lastCheckIn;
    private String totalDuration;

    public ItemAttendance(long firstCheckIn, long lastCheckIn, String totalDuration) {

        this.firstCheckIn = firstCheckIn;
        this.lastCheckIn = lastCheckIn;
        this.totalDuration = totalDuration;
    }

    public long getFirstCheckIn() {
        return firstCheckIn;
    }

    public long getLastCheckIn() {
        return lastCheckIn;
    }

    public String getTotalDuration() {
        return totalDuration;
    }


}
