/*
 * A ListView whose height is always measured as the total of all its rows, so it does not scroll
 * by itself and grows with its adapter inside a scrolling parent.
 */
package com.quadavex.mytools.widget.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**高度随内容变化的ListView：测量为全部行的高度，可放在列表行、列表头和弹出窗口中
 */
public class ListViewWithDynamicHeight extends ListView {

	public ListViewWithDynamicHeight(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Width keeps the parent's spec; the size is shifted right so it fits in the size bits below a
	 * measure spec's mode bits.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// AT_MOST with a huge size makes ListView measure every row and add them up.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
