package com.alnora.myapartment.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A text view whose left and right compound drawables act as buttons: a tap on one goes to the
 * DrawableClickListener instead of the view's own click listener.
 */
public class CustomTextView extends AppCompatTextView {

    private DrawableClickListener clickListener;

    public CustomTextView(Context context) {
        super(context);
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setDrawableClickListener(DrawableClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        DrawableClickListener.DrawablePosition target = drawableAt(event.getX());
        if (clickListener == null || target == null) {
            return super.onTouchEvent(event);
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            clickListener.onClick(target);
        }
        return true;
    }

    /**
     * The drawable under x, or null: the left one spans from the view's edge to its padding, the
     * right one likewise from the other edge.
     */
    private DrawableClickListener.DrawablePosition drawableAt(float x) {
        Drawable[] drawables = getCompoundDrawables();
        if (drawables[0] != null && x <= getPaddingLeft() + drawables[0].getBounds().width() + getCompoundDrawablePadding()) {
            return DrawableClickListener.DrawablePosition.LEFT;
        }
        if (drawables[2] != null && x >= getWidth() - getPaddingRight() - drawables[2].getBounds().width() - getCompoundDrawablePadding()) {
            return DrawableClickListener.DrawablePosition.RIGHT;
        }
        return null;
    }
}
