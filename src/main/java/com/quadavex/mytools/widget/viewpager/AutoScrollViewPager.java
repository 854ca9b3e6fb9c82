/*
 * Pages forward automatically with a Runnable that re-posts itself on a Handler after each step.
 * startAutoScroll and stopAutoScroll add and remove that Runnable. interval is read each time the
 * task re-posts, so setInterval takes effect from the next step on.
 */
package com.quadavex.mytools.widget.viewpager;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**自动翻页的ViewPager：startAutoScroll()后每隔interval翻到下一页，最后一页后回到第一页，stopAutoScroll()停止
 */
public class AutoScrollViewPager extends ViewPager {
	private long interval = 5000;
	private Handler handler = new Handler();
	private Runnable scrollTask = new Runnable() {
		@Override
		public void run() {
			PagerAdapter adapter = getAdapter();
			if (adapter != null && adapter.getCount() > 1) {
				// The modulo wraps the last page to the first: with 4 pages, item 3 becomes (3 +
				// 1) % 4 = 0.
				setCurrentItem((getCurrentItem() + 1) % adapter.getCount());
			}
			// Re-posts even when there is no adapter or only one page, so the loop keeps running
			// until stopAutoScroll removes it.
			handler.postDelayed(this, interval);
		}
	};

	public AutoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**delayTimeInMills后第一次翻页，之后每隔interval翻一页；重复调用会重新计时
	 */
	public void startAutoScroll(int delayTimeInMills) {
		handler.removeCallbacks(scrollTask);
		handler.postDelayed(scrollTask, delayTimeInMills);
	}

	public void stopAutoScroll() {
		handler.removeCallbacks(scrollTask);
	}

	/**翻页间隔(毫秒)
	 */
	public void setInterval(long interval) {
		this.interval = interval;
	}
}
