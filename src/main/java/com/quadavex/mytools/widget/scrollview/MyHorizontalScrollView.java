/*
 * A HorizontalScrollView that forwards every scroll change to an optional listener and can report
 * whether it is at either horizontal end.
 */
package com.quadavex.mytools.widget.scrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**可监听滚动、判断是否滚到最左/最右的HorizontalScrollView
 */
public class MyHorizontalScrollView extends HorizontalScrollView {
	private MyHorizontalScrollViewListener myHorizontalScrollViewListener;

	public MyHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// Runs for every scroll change, including programmatic scrollTo calls and fling frames.
		super.onScrollChanged(l, t, oldl, oldt);
		if (myHorizontalScrollViewListener != null) {
			myHorizontalScrollViewListener.onScrollChange(l, t, oldl, oldt);
		}
	}

	/**已滚到最左边
	 */
	public boolean isLeft() {
		return getScrollX() <= 0;
	}

	/**已滚到最右边(内容不超过宽度时也为true)
	 */
	public boolean isRight() {
		// Needs the single child to be present. E.g. scrollX 600, width 400, child 980 and padding
		// 10 on each side: 1000 >= 1000, so it is at the right end.
		return getScrollX() + getWidth() >= getChildAt(0).getWidth() + getPaddingLeft() + getPaddingRight();
	}

	public void setMyHorizontalScrollViewListener(MyHorizontalScrollViewListener myHorizontalScrollViewListener) {
		this.myHorizontalScrollViewListener = myHorizontalScrollViewListener;
	}

	public interface MyHorizontalScrollViewListener {
		public void onScrollChange(int l, int t, int oldl, int oldt);
	}
}
