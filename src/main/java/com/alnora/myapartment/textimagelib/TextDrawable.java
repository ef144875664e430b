/*
 * Paints a filled oval or rectangle through the ShapeDrawable base, then draws white bold text
 * over it, sized and centred from the current bounds on every draw() so one instance fits any
 * view; builder() is the only way to create one.
 */
package com.alnora.myapartment.textimagelib;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.RectShape;

/**
 * A letter avatar: a filled shape in one colour with white text centred on it.
 */
public class TextDrawable extends ShapeDrawable {

    public interface IBuilder {
        IBuilder round();

        TextDrawable build(String text, int color);
    }

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final String text;

    private TextDrawable(boolean round, String text, int color) {
        super(round ? new OvalShape() : new RectShape());
        this.text = text;
        getPaint().setColor(color);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setFakeBoldText(true);
    }

    public static IBuilder builder() {
        return new IBuilder() {
            // False until round() is called, so build() alone gives a rectangle.
            private boolean round;

            @Override
            public IBuilder round() {
                round = true;
                return this;
            }

            @Override
            public TextDrawable build(String text, int color) {
                return new TextDrawable(round, text, color);
            }
        };
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        Rect bounds = getBounds();
        // Half the shorter side: 96×64 bounds give 32 px text.
        textPaint.setTextSize(Math.min(bounds.width(), bounds.height()) / 2f);
        // ascent is negative and descent positive, so subtracting half their sum lowers the
        // baseline until the glyphs sit centred; ascent −30 and descent 8 put it at centerY + 11.
        canvas.drawText(text, bounds.centerX(), bounds.centerY() - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
    }
}
