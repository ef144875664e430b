package com.alnora.myapartment.complain;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of the filter screen's left list ("Category", "Status"), drawn by FilterRecyclerAdapter.
 */
public class MainFilterModel {

    /** Positions of the rows, in the order of R.array.filter_category. */
    public static final int INDEX_CATEGORY = 0;
    public static final int INDEX_STATUS = 1;

    /** What a FilterValRecyclerAdapter lists: the categories or the statuses. */
    public static final int CATEGORY = 0;
    public static final int STAFF = 1;

    private String title;
    private String sub;
    private boolean isSelected = false;
    private List<String> subtitles = new ArrayList<>();

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSub(String sub) {
        this.sub = sub;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public List<String> getSubtitles() {
        return subtitles;
    }

    public void setSubtitles(ArrayList<String> subtitles) {
        this.subtitles = subtitles;
    }
}
