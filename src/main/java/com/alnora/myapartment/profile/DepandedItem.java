/*
 * Holds one dependent's fields as the setters fill them; name, image name, time and type can be
 * read back, while id, mobile and dependent id have setters only.
 */
package com.alnora.myapartment.profile;

/**
 * One dependent of a person, built from one element of the dependents list's "data" array.
 * time is in milliseconds; -1 means none.
 */
public class DepandedItem {

    private int id;
    private String name;
    private String mobile;
    private String imageName;
    /**
     * Boxed Long, so it can be null as well as -1; unboxing a null getTime() into a long throws
     * NullPointerException.
     */
    private Long time;
    private int depededId;
    private String depededType;

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getImageName() {
        return imageName;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    public Long getTime() {
        return time;
    }

    public void setTime(Long time) {
        this.time = time;
    }

    public void setDepededId(int depededId) {
        this.depededId = depededId;
    }

    public String getDepededType() {
        return depededType;
    }

    public void setDepededType(String depededType) {
        this.depededType = depededType;
    }
}
