/*
 * Scales a button's compound drawables and centers the text-plus-drawable block as one group.
 * Attributes are read before init because init checks the centering flag to choose left or top
 * gravity. Each onDraw rescales the drawables. When centering is on, it then translates the canvas
 * by an offset built from the text size and the scaled drawable, draws an optional red dot, and
 * lets Button draw last.
 */
package com.quadavex.mytools.widget.button;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;

import com.quadavex.mytools.R;

/**
 * 四块区域分别是左侧，右侧，上面和下面
 *
 */
public class DrawableCenterButton extends Button {
    /**
     * Scale factors on each side's intrinsic drawable size: 0.5 turns a 48px icon into 24px
     * bounds.
     */
    private float leftDrawableSize = 1;
    private float rightDrawableSize = 1;
    private float topDrawableSize = 1;
    private float bottomDrawableSize = 1;
    /**
     * When false, onDraw still rescales the drawables but skips the translation and the dot.
     */
    private boolean isNeedCenter = true;
    private boolean isDot = false;

    public DrawableCenterButton(Context context) {
        super(context);
        init();
    }

    public DrawableCenterButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttrs(attrs);
        init();
    }

    public DrawableCenterButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttrs(attrs);
        init();
    }

    /**
     * Left or top gravity makes content start at the edge the onDraw offsets are measured from.
     * With drawables on both a horizontal and a vertical side the second call wins, leaving top
     * gravity.
     */
    private void init() {
        if (isNeedCenter) {
            Drawable[] drawables = getCompoundDrawables();
            if (drawables != null) {
                if (drawables[0] != null || drawables[2] != null) {
                    setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                }
                if (drawables[1] != null || drawables[3] != null) {
                    setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
                }
            }
        }
    }

    /**
     * Bounds follow the left, top, right, bottom order of getCompoundDrawables, and setting them
     * back makes TextView lay out with the scaled sizes. A zero rate gives empty bounds.
     */
    private void adjustDrawableSize() {
        Drawable[] drawables = getCompoundDrawables();
        for (int i = 0; i < drawables.length; ++i) {
            Drawable drawable = drawables[i];
            if (drawable != null) {
                float rate = 1;
                switch (i) {
                    case 0:
                        rate = leftDrawableSize;
                        break;
                    case 1:
                        rate = topDrawableSize;
                        break;
                    case 2:
                        rate = rightDrawableSize;
                        break;
                    case 3:
                        rate = bottomDrawableSize;
                        break;
                }
                drawable.setBounds(0, 0, (int) (drawable.getIntrinsicWidth() * rate), (int) (drawable.getIntrinsicHeight() * rate));
            }
        }
        setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);
    }

    private void initAttrs(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.MyView);
            leftDrawableSize = a.getFloat(R.styleable.MyView_leftDrawableSize, 1.0f);
            rightDrawableSize = a.getFloat(R.styleable.MyView_rightDrawableSize, 1.0f);
            topDrawableSize = a.getFloat(R.styleable.MyView_topDrawableSize, 1.0f);
            bottomDrawableSize = a.getFloat(R.styleable.MyView_bottomDrawableSize, 1.0f);
            isNeedCenter = a.getBoolean(R.styleable.MyView_isNeedCenter, true);
            a.recycle();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Runs on every draw, so rates changed by the setters take effect on the next frame.
        adjustDrawableSize();
        if (!isNeedCenter) {
            super.onDraw(canvas);
        } else {
            Drawable[] drawables = getCompoundDrawables();
            if (drawables != null) {
                // Each call translates the canvas and the shifts would add up, so one drawable per
                // axis sets the shift: the right one only without a left, the bottom only without a top.
                ajustDrawableHorizontal(canvas, drawables[0], leftDrawableSize);
                ajustDrawableHorizontal(canvas, drawables[0] == null ? drawables[2] : null, rightDrawableSize);
                ajustDrawableVertical(canvas, drawables[1], topDrawableSize);
                ajustDrawableVertical(canvas, drawables[1] == null ? drawables[3] : null, bottomDrawableSize);
            }
            // Drawn on the already translated canvas and before super.onDraw, so the text paints
            // over the dot.
            if(isDot) {
                Paint paint = new Paint();
                paint.setAntiAlias(true);
                paint.setColor(getResources().getColor(R.color.RED));
                paint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(getWidth() / 2 + 10, getHeight() / 2 - 10, 5, paint);
            }
            super.onDraw(canvas);
        }
    }

    /**
     * 水平方向居中
     *
     * @param canvas
     * @param drawable
     */
    private void ajustDrawableHorizontal(Canvas canvas, Drawable drawable, float rate) {
        // Shifts the canvas by half the room the content block leaves. A 200px view with 60px
        // text, 8px padding, a 24px drawable at rate 1 and a 10px margin gives a 102px block and a
        // 49px shift. A block wider than the view shifts left.
        if (drawable == null) {
            return;
        }
        String text = getText().toString();
        float textWidth = 0;
        if (text.length() > 0) {
            textWidth = getPaint().measureText(text);
        }
        int drawablePadding = getCompoundDrawablePadding();
        float allTextWidth = textWidth + drawablePadding + (int) (drawable.getIntrinsicWidth() * rate) + (textWidth == 0 ? 20 : 10);//分别加上文字最前面的空格和两旁的空格
        float left = (getWidth() - allTextWidth) / 2;
        canvas.translate(left, 0);
    }

    /**
     * 垂直方向居中
     *
     * @param canvas
     * @param drawable
     */

    private void ajustDrawableVertical(Canvas canvas, Drawable drawable, float rate) {
        // Text height is approximated as measured width divided by character count: 30px over 2
        // characters is 15. A 100px view with 4px padding and a 40px drawable then gives a 64px
        // block and an 18px shift.
        if (drawable == null) {
            return;
        }
        String text = getText().toString();
        float textHeight = 0;
        if (text.length() > 0) {
            textHeight = getPaint().measureText(text) / text.length();
        }
        int drawablePadding = getCompoundDrawablePadding();
        float allTextHeight = textHeight + drawablePadding + (int) (drawable.getIntrinsicHeight() * rate) + (textHeight == 0 ? 10 : 5);//分别加上文字最上面和最下面的空格
        float top = (getHeight() - allTextHeight) / 2;
        canvas.translate(0, top);
    }

    /**
     * Setters only store and invalidate; the new bounds are set in the next onDraw.
     */
    public void setLeftDrawableSize(float leftDrawableSize) {
        this.leftDrawableSize = leftDrawableSize;
        invalidate();
    }

    public void setRightDrawableSize(float rightDrawableSize) {
        this.rightDrawableSize = rightDrawableSize;
        invalidate();
    }

    public void setTopDrawableSize(float topDrawableSize) {
        this.topDrawableSize = topDrawableSize;
        invalidate();
    }

    public void setBottomDrawableSize(float bottomDrawableSize) {
        this.bottomDrawableSize = bottomDrawableSize;
        invalidate();
    }

    public boolean isDot() {
        return isDot;
    }

    public void setDot(boolean isDot) {
        this.isDot = isDot;
        invalidate();
    }
}
