/*
 * Holds one complaint category's id, name and timestamp, fixed at construction, read through
 * getters and Serializable.
 */
package com.alnora.myapartment.complain;

import java.io.Serializable;

public class ComplainCategoryItem implements Serializable {
    private int categoryId;
    private String categoryName;
    /**
     * Boxed Long, so it may hold null.
     */
    private Long timestamp;

    public ComplainCategoryItem(int categoryId, String categoryName, Long timestamp) {
        this.categoryId = categoryId;
        this.categoryName = categoryName;
        this.timestamp = timestamp;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public Long getTimestamp() {
        return timestamp;
    }
}
