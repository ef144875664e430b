package com.alnora.myapartment.ui;

/**
 * Told which compound drawable of a CustomTextView was tapped.
 */
public interface DrawableClickListener {

    enum DrawablePosition {LEFT, RIGHT}

    void onClick(DrawablePosition target);
}
