package com.alnora.myapartment.item;

/**
 * One button of the home screen's module grid: its name, its picture and the menu id that
 * chooses its colour and what a tap opens.
 */
public class ItemObjects {
    private String name;
    private int photo;
    private int menuId;

    public ItemObjects(String name, int photo, int menuId) {
        this.name = name;
        this.photo = photo;
        this.menuId = menuId;
    }

    public String getName() {
        return name;
    }

    public int getPhoto() {
        return photo;
    }

    public int getMenuId() {
        return menuId;
    }
}
