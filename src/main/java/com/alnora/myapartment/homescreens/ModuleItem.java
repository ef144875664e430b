/*
 * Pairs an integer module code with its View. The View is transient, so a deserialised copy keeps
 * only the module number and has a null view.
 */
package com.alnora.myapartment.homescreens;

import android.view.View;

import java.io.Serializable;

public class ModuleItem implements Serializable
{
    private int module;
    private transient View moduleView;

    public ModuleItem(int module, View moduleView) {
        this.module = module;
        this.moduleView = moduleView;
    }

    public int getModule() {
        return module;
    }

    public View getModuleView() {
        return moduleView;
    }
}
