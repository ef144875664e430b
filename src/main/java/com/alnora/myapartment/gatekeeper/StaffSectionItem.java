package com.alnora.myapartment.gatekeeper;

import com.alnora.myapartment.item.Item;

/**
 * A heading row of StaffAdapter (the skill name above its staff). isSection is true, so
 * StaffAdapter draws it with the staff_selection_item layout.
 */
public class StaffSectionItem implements Item {
    private String title;

    public StaffSectionItem(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public boolean isSection() {
        return true;
    }
}
