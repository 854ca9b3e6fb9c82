/*
 * A ListView that turns off the over-scroll effect at its edges; every constructor runs init to
 * apply this.
 */
package com.quadavex.mytools.widget;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**禁用越界滚动效果的ListView
 */
public class MyExpandListView extends ListView{
	public MyExpandListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public MyExpandListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MyExpandListView(Context context) {
		super(context);
		init();
	}
	
	/**初始化
	 */
	private void init(){
		// setOverScrollMode exists from API level 9 (Gingerbread), so older devices skip the call.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD){
			setOverScrollMode(View.OVER_SCROLL_NEVER);
		}
	}

	
}
