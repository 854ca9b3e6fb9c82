/*
 * A horizontal list that, once given a ViewPager, asks the pager not to intercept touches, so
 * horizontal drags stay with this list. Without a pager, both touch methods defer to the inherited
 * onTouchEvent.
 */
package com.quadavex.mytools.widget.listview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 基于HorizontalListView做了解决与ViewPager冲突的
 * 标题生成器使用的控件
 * 
 * 1.通过实现HorizontalListAdapter接口实现数据Adapter
 * 2.Adapter设置或刷新取决于调用setAdapter()方法
 * 3.上面两条可以和View类似，因为整体设计思路也是如此
 * 	（具体操作请参照ListView、GridView等）
 * 4.如果当前控件嵌套在ViewPager中应调用setViewPager()方法
 */
public class MyHorizontalScrollListView extends HorizontalListView{

	private ViewPager viewPager;
	
	
	
	public MyHorizontalScrollListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public ViewPager getViewPager() {
		return viewPager;
	}

	public void setViewPager(ViewPager viewPager) {
		this.viewPager = viewPager;
	}

	@Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean isresult = true;
		if(viewPager == null){
			isresult = super.onTouchEvent(ev);
		}else{
			// Returning true here intercepts the whole gesture from ACTION_DOWN, so child views
			// get no touches while a pager is set.
			viewPager.requestDisallowInterceptTouchEvent(true);
		}
		return isresult;
	}
	
	public boolean onTouch(View v, MotionEvent event) {
		boolean isresult = true;
		if(viewPager == null){
			isresult = super.onTouchEvent(event);
		}else{
			switch (event.getAction()) {
			// Releases the pager when the gesture ends so it can page again, while each move
			// renews the request.
			case MotionEvent.ACTION_UP:
				viewPager.requestDisallowInterceptTouchEvent(false);
				break;
			case MotionEvent.ACTION_MOVE:
				viewPager.requestDisallowInterceptTouchEvent(true);
				break;
			case MotionEvent.ACTION_CANCEL:
				viewPager.requestDisallowInterceptTouchEvent(false);
				break;
			}
		}
		return isresult;
	}
}
