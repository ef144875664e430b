/*
 * Holds a URL's type and display name for UrlAdapter, plus a checked flag, which is the only field
 * that can change after construction.
 */
package com.alnora.myapartment.loginscreens;

public class UrlListItem {
    private String  urlName;
    private String urlType;
    private boolean isChecked;

    /**
     * Arguments come type first, then name, the reverse of the field order.
     */
    public UrlListItem(String urlType, String urlName, boolean isChecked){
        this.urlType = urlType;
        this.urlName = urlName;
        this.isChecked = isChecked;
    }

    public String getUrlType (){
        return urlType;
    }

    public String getUrlName(){
        return urlName;
    }

    public boolean isChecked () {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

}
