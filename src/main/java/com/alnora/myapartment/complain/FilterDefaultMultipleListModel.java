package com.alnora.myapartment.complain;

import java.io.Serializable;

/**
 * One category or status row of the complaint filter. Lists of it travel in Bundles between the
 * list, the filter screen and ComplainActivity, hence Serializable.
 */
public class FilterDefaultMultipleListModel implements Serializable {

    private int id;
    private String name;
    private boolean checked = false;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
