/*
 * Turns AbsListView scroll callbacks into calls on one watcher. Each onScroll always fires exactly
 * one of top/noTop and one of bottom/noBottom, so the watcher receives the state repeatedly, not
 * only when it changes.
 */
package com.quadavex.mytools.utils;

import android.widget.AbsListView;

/**列表滚动位置监听，每次滚动都会告知watcher当前是否在顶部、是否到达底部(用于加载更多)
 */
public class MyScrollListener implements AbsListView.OnScrollListener {
	/**
	 * Must be non-null; onScroll calls it without a check.
	 */
	private MyScrollListenerWatcher watcher;

	public MyScrollListener(MyScrollListenerWatcher watcher) {
		this.watcher = watcher;
	}

	/**
	 * Scroll state changes are ignored; only the positions from onScroll drive the watcher.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// The top counts only while the first row is fully shown; the end is reached once the last
		// row is on screen.
		if (firstVisibleItem == 0 && (view.getChildCount() == 0 || view.getChildAt(0).getTop() >= view.getPaddingTop())) {
			watcher.top();
		} else {
			watcher.noTop();
		}
		if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) { // an empty list (no adapter yet) has no end
			// E.g. 10 rows with rows 7 to 9 shown: 7 + 3 >= 10, so bottom fires.
			watcher.bottom();
		} else {
			watcher.noBottom();
		}
	}

	public interface MyScrollListenerWatcher {
		/**在顶部*/
		public void top();
		/**到达底部，停在底部时每次滚动事件都会调用*/
		public void bottom();
		/**不在顶部*/
		public void noTop();
		/**不在底部*/
		public void noBottom();
	}
}
