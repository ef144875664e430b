/*
 * Holds a file's name and path together with a View for it; all three are set only in the
 * constructor and read back through getters.
 */
package com.alnora.myapartment.item;

import android.view.View;

public class FileToUploadItem {
    private String fileName, filePath;
    private View view;

    public FileToUploadItem(String fileName, String filePath, View view) {
        this.fileName = fileName;
        this.filePath = filePath;
        this.view = view;
    }

    public View getView(){
        return view;
    }

    public String getFileName(){
        return fileName;
    }

    public String getFilePath(){
        return filePath;
    }
}
