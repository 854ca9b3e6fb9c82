/*
 * Radio button that inherits all scaling, centering and dot drawing from
 * DrawableCenterRadioButton. Only the attribute constructor exists, so it is built from XML or
 * with an AttributeSet.
 */
package com.quadavex.mytools.widget.button;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.quadavex.mytools.R;

public class MyRadioButton extends DrawableCenterRadioButton {

    public MyRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    /**
     * Draws a point with stroke width a quarter of the height, inset by that amount from the
     * top-right corner.
     */
    private void drawPoint(Canvas canvas) {
        int radius = getHeight() / 4;
        int top = radius;
        int left = getWidth() - radius;
        Paint paint = new Paint();
        paint.setStrokeWidth(radius);
        paint.setColor(getResources().getColor(R.color.RED));
        canvas.drawPoint(left, top, paint);
    }

}
