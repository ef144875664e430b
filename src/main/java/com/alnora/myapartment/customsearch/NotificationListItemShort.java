/*
 * Orders notification list items newest first: compare reads each item's message time as a Long
 * and returns -1 when the first is later, so larger timestamps sort ahead.
 */
package com.alnora.myapartment.customsearch;

import com.alnora.myapartment.notification.Notification_listItem;

import java.util.Comparator;

public class NotificationListItemShort implements Comparator{

	public int compare(Object o1, Object o2) {
		Notification_listItem item1 = (Notification_listItem) o1;
		Notification_listItem item2 = (Notification_listItem) o2;
		Long timestampOne = Long.valueOf(item1.getMessage_time());
		Long timestampTwo = Long.valueOf(item2.getMessage_time());
		if(timestampTwo.equals(timestampOne))
			return 0;
		else if(timestampTwo>timestampOne)
			return 1;
		else 
			return -1;
	}
}
