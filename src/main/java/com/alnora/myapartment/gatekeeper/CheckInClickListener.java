/*
 * Single-method callback handing an implementer a role id, position and StaffListItem.
 */
package com.alnora.myapartment.gatekeeper;

public interface CheckInClickListener {
    void checkInClicked(int roleId, int pos, StaffListItem itm);
}
