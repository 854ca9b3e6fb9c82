/*
 * A ListView that stops intercepting a gesture once the touch has moved sideways more than
 * horizontalJugeSize pixels from where it went down. This lets a horizontally scrolling parent,
 * such as a ViewPager, or a child take the gesture. All other gestures go through normal ListView
 * interception.
 */
package com.quadavex.mytools.widget.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * 可以解决与ViewPager冲突的问题
 */
public class ContentListView extends ListView {

	private int oldX = 0;
	private int oldY = 0;
	private int horizontalJugeSize = 40;
	
	public ContentListView(Context context) {
		super(context);
	}
	
	public ContentListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * Once set, stays true until ACTION_UP or ACTION_CANCEL, so the gesture stays with the child or
	 * outer view.
	 */
	boolean isHorizontalMoving = false;
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		
		switch(ev.getAction()){
		  case MotionEvent.ACTION_MOVE:
			int newX = (int) ev.getRawX();
			int newY = (int) ev.getRawY();
			// Measured from the ACTION_DOWN point, not from the previous move: down at x 100 and a
			// move to 145 gives 45, above the default 40, so the gesture counts as horizontal; a
			// move of exactly 40 does not.
			int offsetX = newX - oldX;
			// 水平滑动时不拦截，交给子控件/外层处理
			if(isHorizontalMoving){
				return false;
			}else{
				isHorizontalMoving = isMove(offsetX);
				if(isHorizontalMoving){
					return false;
				}
			}
			break;
		  case MotionEvent.ACTION_CANCEL:
		  case MotionEvent.ACTION_UP:
			  isHorizontalMoving = false;
			  break;
		  case MotionEvent.ACTION_DOWN: 
			  oldX = (int) ev.getRawX();
			  oldY = (int) ev.getRawY();
			  break;
		}
		return super.onInterceptTouchEvent(ev);
	}
	
	/**
	 * 判断是否移动
	 */
	private boolean isMove(float offsetX){
		return Math.abs(offsetX) > this.horizontalJugeSize;
	}

	/**
	 * 获取判断水平滑动误差值
	 * @return
	 */
	public int getHorizontalJugeSize() {
		return horizontalJugeSize;
	}

	/**
	 * 设置判断水平滑动误差值
	 * @param horizontalJugeSize
	 */
	public void setHorizontalJugeSize(int horizontalJugeSize) {
		this.horizontalJugeSize = horizontalJugeSize;
	}

}
