/*
 * A radio button that scales its compound drawables by per-side rates and centers text and
 * drawable together by translating the canvas before RadioButton draws. Constructors with
 * attributes read the rates and the centering flag first, then init uses that flag to set left or
 * top gravity. onDraw rescales bounds on every pass. When centering is on, it computes horizontal
 * and vertical offsets, optionally draws a red dot, and finishes with super.onDraw.
 */
package com.quadavex.mytools.widget.button;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.RadioButton;

import com.quadavex.mytools.R;

public class DrawableCenterRadioButton extends RadioButton {
    /**
     * Multipliers on intrinsic drawable size per side: rate 2 doubles a 16px icon to 32px.
     */
    private float leftDrawableSize = 1;
    private float rightDrawableSize = 1;
    private float topDrawableSize = 1;
    private float bottomDrawableSize = 1;
    /**
     * Off means plain RadioButton drawing after rescaling, without offsets or dot.
     */
    private boolean isNeedCenter = true;
    private boolean isDot = false;

    public DrawableCenterRadioButton(Context context) {
        super(context);
        init();
    }

    public DrawableCenterRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttrs(attrs);
        init();
    }

    public DrawableCenterRadioButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttrs(attrs);
        init();
    }

    /**
     * Gravity is pinned to the left or top so the translations in onDraw measure from that edge.
     * If both axes hold drawables, top wins because it is set last. Drawables added after
     * construction do not change gravity.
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

    private void initAttrs(AttributeSet attrs) {
        if (attrs != null) {
            // Missing attributes fall back to 1 and true, the same as the field defaults.
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.MyView);
            leftDrawableSize = a.getFloat(R.styleable.MyView_leftDrawableSize, 1.0f);
            rightDrawableSize = a.getFloat(R.styleable.MyView_rightDrawableSize, 1.0f);
            topDrawableSize = a.getFloat(R.styleable.MyView_topDrawableSize, 1.0f);
            bottomDrawableSize = a.getFloat(R.styleable.MyView_bottomDrawableSize, 1.0f);
            isNeedCenter = a.getBoolean(R.styleable.MyView_isNeedCenter, true);
            a.recycle();
        }
    }

    /**
     * Index i follows the left, top, right, bottom order of getCompoundDrawables and picks the
     * rate. The scaled bounds are passed back so layout uses them.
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

    @Override
    protected void onDraw(Canvas canvas) {
        // Rescaling each pass applies rates set since the last frame.
        adjustDrawableSize();

        if (!isNeedCenter) {
            super.onDraw(canvas);
        } else {
            Drawable[] drawables = getCompoundDrawables();
            if (drawables != null) {
                // Translations would accumulate on the canvas, so one drawable per axis sets the
                // shift: the right one only without a left, the bottom only without a top.
                ajustDrawableHorizontal(canvas, drawables[0], leftDrawableSize);
                ajustDrawableHorizontal(canvas, drawables[0] == null ? drawables[2] : null, rightDrawableSize);
                ajustDrawableVertical(canvas, drawables[1], topDrawableSize);
                ajustDrawableVertical(canvas, drawables[1] == null ? drawables[3] : null, bottomDrawableSize);
            }
            // The dot sits on the translated canvas, 10px right of and above its center with
            // radius 5, and the text drawn afterwards covers it.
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
        // The offset is half of the view width minus the block: text width, drawable padding,
        // scaled drawable width and a margin of 10, or 20 with no text. For a 150px view, 50px
        // text, 4px padding and a 32px drawable the block is 96px and the shift 27px.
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
        // Text height is estimated as average character width: "Hi" measuring 20px gives 10. An
        // 80px view with 0 padding and a 24px drawable then yields 10 + 0 + 24 + 5 = 39 and a
        // 20.5px shift.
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
     * The setters leave bounds alone; onDraw applies the new rate after invalidate.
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
