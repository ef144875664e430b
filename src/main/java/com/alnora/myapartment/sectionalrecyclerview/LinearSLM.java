package com.alnora.myapartment.sectionalrecyclerview;

/**
 * The section kind whose rows lie one below the other, the kind LayoutManager lays out. Rows ask
 * for it with GridSLM.LayoutParams.setSlm(LinearSLM.ID).
 */
public class LinearSLM {

    public static final int ID = 1;

    private LinearSLM() {
    }
}
