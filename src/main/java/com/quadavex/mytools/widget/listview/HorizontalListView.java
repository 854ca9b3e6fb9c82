/*
 * Lays out every adapter item side by side in one row as real child views, and scrolls them with
 * the view's own scrollX. A data change only sets a flag; the next measure or layout rebuilds the
 * children through fillChildren, and layout then computes maxScrollX, the limit used by dragging,
 * flinging and snapping. Touches go through a GestureDetector. In pager mode, every release or
 * fling ends in snapToPage, which animates through the Scroller that computeScroll advances frame
 * by frame.
 */
package com.quadavex.mytools.widget.listview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**水平列表
 * 1.setAdapter()设置数据，Adapter数据变化(notifyDataSetChanged)时重新生成各项
 * 2.拖动、惯性滑动，点击某项回调OnItemClickListener
 * 3.setPager(true)后按项翻页：松手时停在最近的一项，快速滑动时停在前/后一项；
 *   停下时该项左边缘距列表左边setPagerSeparater()的距离，露出前一项的一部分(首尾两项贴边)
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
	private ListAdapter adapter;
	/**
	 * Starts true so the first measure builds the children.
	 */
	private boolean isDataChanged = true;
	private boolean isPager = false;
	private int pagerSeparater = 0;
	/**
	 * Largest allowed scrollX, recomputed in every layout; 0 when the items fit.
	 */
	private int maxScrollX = 0;
	/**
	 * Set by onFling during the same up event, so onTouchEvent skips the nearest-item snap.
	 */
	private boolean isFling = false;
	private Scroller scroller;
	private GestureDetector gestureDetector;

	/**
	 * Any adapter notification forces a full rebuild on the next layout pass.
	 */
	private DataSetObserver dataSetObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			isDataChanged = true;
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			onChanged();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		gestureDetector = new GestureDetector(context, new GestureDetector.OnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// A new touch stops a running fling or snap where it is.
				scroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// distanceX is positive when the finger moves left, which scrolls toward later
				// items; the result is clamped to 0..maxScrollX.
				scrollTo(clamp(getScrollX() + (int) distanceX), 0);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				isFling = true;
				if (isPager) {
					// A negative velocityX is a swipe to the left, which moves to the next item.
					snapToPage(velocityX < 0 ? 1 : -1);
				} else {
					// The velocity is negated because scrollX moves opposite to the finger; the
					// bounds keep the fling within 0..maxScrollX.
					scroller.fling(getScrollX(), 0, (int) -velocityX, 0, 0, maxScrollX, 0, 0);
					invalidate();
				}
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				// Converts the tap to content coordinates, because the children are laid out
				// without the scroll applied.
				int x = (int) e.getX() + getScrollX();
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					if (x >= child.getLeft() && x < child.getRight()) {
						// The child index equals the adapter position because fillChildren adds
						// every item in order.
						performItemClick(child, i, adapter.getItemId(i));
						break;
					}
				}
				return true;
			}

			@Override
			public void onShowPress(MotionEvent e) {
			}

			@Override
			public void onLongPress(MotionEvent e) {
			}
		});
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (this.adapter != null) {
			// The old adapter is unregistered so its changes no longer rebuild this list.
			this.adapter.unregisterDataSetObserver(dataSetObserver);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(dataSetObserver);
		}
		scroller.forceFinished(true);
		scrollTo(0, 0);
		// Old children are dropped, not reused as convertView for a different adapter.
		removeAllViewsInLayout();
		isDataChanged = true;
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	/**水平列表没有选中项
	 */
	@Override
	public void setSelection(int position) {
	}

	public void setPager(boolean isPager) {
		this.isPager = isPager;
	}

	public void setPagerSeparater(int pagerSeparater) {
		this.pagerSeparater = pagerSeparater;
	}

	/**数据变化后重新向Adapter取每一项，原有的项按位置作为convertView复用
	 */
	private void fillChildren() {
		if (!isDataChanged) {
			return;
		}
		isDataChanged = false;
		// Old rows are kept so each position can hand its previous view to getView as convertView.
		View[] oldChildren = new View[getChildCount()];
		for (int i = 0; i < oldChildren.length; i++) {
			oldChildren[i] = getChildAt(i);
		}
		removeAllViewsInLayout();
		int count = adapter == null ? 0 : adapter.getCount();
		for (int i = 0; i < count; i++) {
			// Reuse goes by position only, so an adapter with several view types must check the
			// convertView it receives.
			View child = adapter.getView(i, i < oldChildren.length ? oldChildren[i] : null, this);
			LayoutParams params = child.getLayoutParams();
			if (params == null) {
				// Items without params default to wrap width and full height.
				params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			}
			// addViewInLayout does not request another layout, which would loop when called from
			// measure or layout.
			addViewInLayout(child, -1, params, true);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The children must exist before they can be measured.
		fillChildren();
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int innerWidth = width - getPaddingLeft() - getPaddingRight();
		int innerHeight = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();
		int maxChildHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			LayoutParams params = child.getLayoutParams();
			// Exact widths are kept, MATCH_PARENT takes the inner width, and wrap widths are
			// measured without a limit so items can extend past the view's width.
			int childWidthSpec = params.width >= 0 ? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
					: params.width == LayoutParams.MATCH_PARENT ? MeasureSpec.makeMeasureSpec(innerWidth, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			// A MATCH_PARENT height takes the inner height only when this view's height is exact;
			// otherwise it is measured like wrap.
			int childHeightSpec = params.height >= 0 ? MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY)
					: heightMode == MeasureSpec.EXACTLY && params.height == LayoutParams.MATCH_PARENT ? MeasureSpec.makeMeasureSpec(innerHeight, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			child.measure(childWidthSpec, childHeightSpec);
			maxChildHeight = Math.max(maxChildHeight, child.getMeasuredHeight());
		}
		// With a wrap height, the view is as tall as its tallest item plus padding, capped by any
		// AT_MOST limit.
		int height = maxChildHeight + getPaddingTop() + getPaddingBottom();
		if (heightMode == MeasureSpec.EXACTLY) {
			height = MeasureSpec.getSize(heightMeasureSpec);
		} else if (heightMode == MeasureSpec.AT_MOST) {
			height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		fillChildren();
		// Each item starts at the previous item's right edge; nothing is clipped to the visible
		// width.
		int left = getPaddingLeft();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(left, getPaddingTop(), left + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
			left += child.getMeasuredWidth();
		}
		// E.g. 900 px of items, padding 10 on each side and width 400: left ends at 910, so
		// maxScrollX is 910 + 10 - 400 = 520.
		maxScrollX = Math.max(0, left + getPaddingRight() - getWidth());
		if (getScrollX() > maxScrollX) {
			// Pulls the scroll back when the items shrank, so the view is not left scrolled past
			// the last item.
			scrollTo(maxScrollX, 0);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// Cleared for each gesture so an earlier fling does not suppress this gesture's snap.
			isFling = false;
		}
		gestureDetector.onTouchEvent(ev);
		// Checked after the detector, so a fling detected on this same up event wins over snapping
		// to the nearest item.
		if (isPager && !isFling && (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL)) {
			snapToPage(0);
		}
		return true;
	}

	@Override
	public void computeScroll() {
		// Keeps advancing the fling or snap until the Scroller reports it has finished.
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), 0);
			postInvalidate();
		}
	}

	/**滚动到一项的停靠位置
	 * @param direction 0最近的一项，1后一项，-1前一项
	 */
	private void snapToPage(int direction) {
		int current = getScrollX();
		// The default target is the far end in the move direction, or the current position when
		// searching for the nearest item.
		int target = direction < 0 ? 0 : direction > 0 ? maxScrollX : current;
		for (int i = 0; i < getChildCount(); i++) {
			// The scroll position that parks item i pagerSeparater px right of the padding; e.g.
			// left 310, padding 10 and separater 40 give 260. Clamping makes the first and last
			// items sit at the edges.
			int start = clamp(getChildAt(i).getLeft() - getPaddingLeft() - pagerSeparater);
			// Nearest mode takes the closest start; forward takes the smallest start past current,
			// and backward the largest start before it.
			if (direction == 0 ? (i == 0 || Math.abs(start - current) < Math.abs(target - current))
					: direction > 0 ? (start > current && start < target) : (start < current && start > target)) {
				target = start;
			}
		}
		// Uses the Scroller's default duration.
		scroller.startScroll(current, 0, target - current, 0);
		invalidate();
	}

	private int clamp(int x) {
		return Math.max(0, Math.min(x, maxScrollX));
	}
}
