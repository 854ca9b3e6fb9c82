/*
 * Lets the content be dragged past its top or bottom edge, then animates it back or onto the
 * header or footer. The intercept step decides when a vertical drag belongs to this container, and
 * onTouchEvent turns finger movement into an offset. Every offset change, from a drag or an
 * animation, moves content, header and footer together through applyOffset. Only one animation
 * runs at a time; starting a new one cancels the previous one, whose end state is then not
 * reported.
 */
package com.quadavex.mytools.widget.bounce;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

/**可越界拉动的容器(下拉/上拉)
 * 1.XML中的第一个子View为内容，setHeaderView()/setFooterView()设置拉出时在上方/下方显示的View
 * 2.内容已在顶部(或底部)且ifHeaderBounce(或ifFooterBounce)为true时才可拉动，位移为手指移动的一半
 * 3.拉动中回调onOffset(下拉为正，上拉为负)，松手回调up()；超过header/footer高度时停在刚好露出它的位置
 *   并回调State.STATE_FIT_EXTRAS，否则弹回内容并回调State.STATE_FIT_CONTENT；fitContent()弹回内容
 * @see BounceListener #
 */
public class BounceScroller extends RelativeLayout {
	/**
	 * Taken in onFinishInflate, so the content must be the first child declared in XML, before any
	 * header or footer is added.
	 */
	private View contentView;
	private View headerView;
	private View footerView;
	private BounceListener listener;
	private boolean isHeaderBounce = true;
	private boolean isFooterBounce = true;
	private int touchSlop;
	/**
	 * Reset when a drag is taken over, so the offset is measured from that point, not from the
	 * original touch.
	 */
	private float downY;
	/**
	 * Current translation in pixels, positive when pulled down; it survives layouts and is
	 * reapplied after each one.
	 */
	private int offset = 0;
	private ValueAnimator animator;

	public enum State {
		/**停在刚好露出header/footer的位置*/
		STATE_FIT_EXTRAS,
		/**已弹回内容*/
		STATE_FIT_CONTENT
	}

	public BounceScroller(Context context) {
		super(context);
		// Minimum travel before a drag counts, so small moves still reach the content as taps or
		// scrolls.
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public BounceScroller(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		contentView = getChildAt(0);
	}

	public void setHeaderView(View headerView) {
		this.headerView = headerView;
		((LayoutParams) headerView.getLayoutParams()).addRule(ALIGN_PARENT_TOP);
		// Added after the content, so it is drawn above it; applyOffset then keeps it just outside
		// the content's top edge.
		addView(headerView);
	}

	public void setFooterView(View footerView) {
		this.footerView = footerView;
		((LayoutParams) footerView.getLayoutParams()).addRule(ALIGN_PARENT_BOTTOM);
		addView(footerView);
	}

	public void setListener(BounceListener listener) {
		this.listener = listener;
	}

	public void ifHeaderBounce(boolean isHeaderBounce) {
		this.isHeaderBounce = isHeaderBounce;
	}

	public void ifFooterBounce(boolean isFooterBounce) {
		this.isFooterBounce = isFooterBounce;
	}

	/**弹回内容
	 */
	public void fitContent() {
		animateTo(0, State.STATE_FIT_CONTENT);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Layout resets child positions, so the current offset is applied again, using the header
		// and footer heights from this pass.
		applyOffset();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Only records the start point; the down event still goes to the children.
			downY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getY() - downY;
			// canScrollVertically(-1) being false means the content cannot scroll further up, so
			// it is at its top.
			if (dy > touchSlop && isHeaderBounce && !contentView.canScrollVertically(-1)) {
				// Restarting from here avoids a jump the size of the slop when the offset begins.
				downY = ev.getY();
				return true;
			}
			if (dy < -touchSlop && isFooterBounce && !contentView.canScrollVertically(1)) {
				downY = ev.getY();
				return true;
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			// Half the finger travel: moving 200 px down since interception gives an offset of
			// 100.
			int newOffset = (int) ((ev.getY() - downY) / 2);
			// Pulling in a disabled direction holds the offset at 0 instead of moving it.
			if ((newOffset > 0 && !isHeaderBounce) || (newOffset < 0 && !isFooterBounce)) {
				newOffset = 0;
			}
			setOffset(newOffset);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (listener != null) {
				listener.up(offset);
			}
			// E.g. with a 120 px header, releasing at offset 150 animates to 120 and reports
			// STATE_FIT_EXTRAS, while releasing at 80 springs back to 0. With no header or footer,
			// extras is 0 and the content always returns.
			int extras = offset > 0 ? heightOf(headerView) : -heightOf(footerView);
			if (extras != 0 && Math.abs(offset) > Math.abs(extras)) {
				animateTo(extras, State.STATE_FIT_EXTRAS);
			} else {
				fitContent();
			}
			break;
		}
		// Consumes every event once a drag has been taken over, so the children receive none.
		return true;
	}

	private void setOffset(int offset) {
		this.offset = offset;
		applyOffset();
		if (listener != null) {
			// The first argument is true for a pull-down and also for offset 0.
			listener.onOffset(offset >= 0, offset);
		}
	}

	/**内容移动offset，header/footer跟在内容上方/下方
	 */
	private void applyOffset() {
		if (contentView != null) {
			contentView.setTranslationY(offset);
		}
		if (headerView != null) {
			// Placed so its bottom edge meets the content's top edge; e.g. a 120 px header at
			// offset 50 sits 70 px above its aligned spot.
			headerView.setTranslationY(offset - headerView.getHeight());
		}
		if (footerView != null) {
			// The footer is bottom-aligned and pushed down by its own height, so a negative offset
			// pulls it up into view.
			footerView.setTranslationY(offset + footerView.getHeight());
		}
	}

	private void animateTo(int target, final State state) {
		if (animator != null) {
			// The canceled animator still ends, but its isCanceled flag stops it from reporting a
			// state.
			animator.cancel();
		}
		// The direction is fixed from where the animation starts, so springing back from a pull-up
		// reports false even though it ends at 0.
		final boolean start = offset >= 0;
		animator = ValueAnimator.ofInt(offset, target);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				// Unlike setOffset, animation frames do not call onOffset.
				offset = (Integer) animation.getAnimatedValue();
				applyOffset();
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {
			private boolean isCanceled = false;

			@Override
			public void onAnimationCancel(Animator animation) {
				isCanceled = true;
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// onState fires only for animations that reached their target.
				if (!isCanceled && listener != null) {
					listener.onState(start, state);
				}
			}
		});
		animator.start();
	}

	private int heightOf(View view) {
		return view == null ? 0 : view.getHeight();
	}
}
