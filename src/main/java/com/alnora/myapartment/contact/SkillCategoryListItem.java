/*
 * A serializable row value with a display name, an integer id, a second name string and a selected
 * flag; only the flag can change after construction, through setSelected.
 */
package com.alnora.myapartment.contact;

import java.io.Serializable;

/**
 * One row of the skill, category or role picker: its name, id and whether it is ticked.
 */
public class SkillCategoryListItem implements Serializable {

    private String name;
    private int id;
    private String skillName;
    private boolean selected;

    /**
     * Starts unselected by passing false to the four-argument constructor.
     */
    public SkillCategoryListItem(String name, int id, String skillName) {
        this(name, id, skillName, false);
    }

    public SkillCategoryListItem(String name, int id, String skillName, boolean selected) {
        this.name = name;
        this.id = id;
        this.skillName = skillName;
        this.selected = selected;
    }

    public String getName() {
        return name;
    }

    public int getId() {
        return id;
    }

    public String getSkillName() {
        return skillName;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
