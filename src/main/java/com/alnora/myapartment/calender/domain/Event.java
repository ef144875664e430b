package com.alnora.myapartment.calender.domain;

/**
 * A calendar entry at one instant; EventComparator orders them by that instant.
 */
public class Event {

    private final long timeInMillis;

    public Event(long timeInMillis) {
        this.timeInMillis = timeInMillis;
    }

    public long getTimeInMillis() {
        return timeInMillis;
    }
}
