/*
 * A ListView that adds an empty 1 by 1 pixel header and footer in every constructor, before any
 * adapter can be set.
 */
package com.quadavex.mytools.widget.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

public class ListViewWithHeadAndFoot extends ListView{
	
	
	public ListViewWithHeadAndFoot(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	public ListViewWithHeadAndFoot(Context context, AttributeSet attrs) {
		super(context, attrs);
			init();
	}
	
	public ListViewWithHeadAndFoot(Context context) {
		super(context);
		init();
	}
	
	/**
	 * 初始化方法（添加一些初始化的设置）
	 */
	private void init(){
		// Uses two separate View instances, since one view cannot have two parents; the header
		// counts as a list position, so item positions shift by one.
		addHeaderView(getTopAndFoot());
		addFooterView(getTopAndFoot());
	}
	
	/**
	 * Head和Foot
	 */
	private View getTopAndFoot(){
		View view = new View(this.getContext());
		view.setLayoutParams(new AbsListView.LayoutParams(1, 1));
		return view;
	}


}
