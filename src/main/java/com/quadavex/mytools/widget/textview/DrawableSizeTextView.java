/*
 * Scales each compound drawable of a TextView by its own factor, one each for left, top, right and
 * bottom. Factors come from XML attributes at construction or from the setters, and default to 1.
 * Every onDraw recomputes the drawables' bounds as intrinsic size times factor before the text is
 * drawn, so a setter only has to store the value and invalidate.
 */
package com.quadavex.mytools.widget.textview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.quadavex.mytools.R;

/**
 * DrawableSizeTextView
 * 
 * 可以调节四周drawable大小的textview
 */
public class DrawableSizeTextView extends TextView {
	/**
	 * Scale factors applied to the intrinsic drawable size; 1 keeps the natural size.
	 */
	private float leftDrawableSize = 1;
	private float rightDrawableSize = 1;
	private float topDrawableSize = 1;
	private float bottomDrawableSize = 1;

	public DrawableSizeTextView(Context context) {
		super(context);
		init();
	}

	public DrawableSizeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAttrs(attrs);
		init();
	}

	public DrawableSizeTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initAttrs(attrs);
		init();
	}

	private void init() {
	}

	/**
	 * 按设置的比例调节四周图片的大小
	 */
	private void adjustDrawableSize() {
		// getCompoundDrawables orders its array left, top, right, bottom, which is why index 1
		// maps to top and 2 to right below.
		Drawable[] drawables = this.getCompoundDrawables();
		for (int i = 0; i < drawables.length; i++) {
			Drawable drawable = drawables[i];
			if (drawable != null) {
				float proportion = 1;
				switch (i) {
					case 0:
						proportion = leftDrawableSize;
						break;
					case 1:
						proportion = topDrawableSize;
						break;
					case 2:
						proportion = rightDrawableSize;
						break;
					case 3:
						proportion = bottomDrawableSize;
						break;
					default:
						break;
				}
				// Bounds start at 0,0 and are truncated to int: a 48 by 48 icon at 0.5 gets 24 by
				// 24, and at 0.3 gets 14 by 14 because 14.4 is cut down.
				drawable.setBounds(0, 0, (int) (drawable.getIntrinsicWidth() * proportion), (int) (drawable.getIntrinsicHeight() * proportion));
			}
		}
		// Reapplied so the TextView lays the drawables out with their new bounds.
		this.setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);
	}

	/**
	 * With no attributes, as from the single-argument constructor, the factors stay at 1. The
	 * TypedArray is recycled once the four values are read.
	 */
	private void initAttrs(AttributeSet attrs) {
		if (attrs != null) {
			TypedArray a = this.getContext().obtainStyledAttributes(attrs, R.styleable.MyView);
			leftDrawableSize = a.getFloat(R.styleable.MyView_leftDrawableSize, 1);
			rightDrawableSize = a.getFloat(R.styleable.MyView_rightDrawableSize, 1);
			topDrawableSize = a.getFloat(R.styleable.MyView_topDrawableSize, 1);
			bottomDrawableSize = a.getFloat(R.styleable.MyView_bottomDrawableSize, 1);
			a.recycle();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		adjustDrawableSize();
		super.onDraw(canvas);
	}

	/**
	 * Each setter only stores the factor; the resize happens on the next onDraw triggered by
	 * invalidate.
	 */
	public void setLeftDrawableSize(float proportion) {
		this.leftDrawableSize = proportion;
		this.invalidate();
	}

	public void setRightDrawableSize(float proportion) {
		this.rightDrawableSize = proportion;
		this.invalidate();
	}

	public void setTopDrawableSize(float proportion) {
		this.topDrawableSize = proportion;
		this.invalidate();
	}

	public void setBottomDrawableSize(float proportion) {
		this.bottomDrawableSize = proportion;
		this.invalidate();
	}
}
