/*
 * Sorts Event objects by ascending getTimeInMillis, returning -1, 0 or 1, so earlier events come
 * first.
 */
package com.alnora.myapartment.calender.comparators;

import com.alnora.myapartment.calender.domain.Event;

import java.util.Comparator;

public class EventComparator implements Comparator<Event> {

    @Override
    public int compare(Event event, Event event1) {
        return event.getTimeInMillis() < event1.getTimeInMillis() ? -1 : event.getTimeInMillis() == event1.getTimeInMillis() ? 0 : 1;
    }

}
