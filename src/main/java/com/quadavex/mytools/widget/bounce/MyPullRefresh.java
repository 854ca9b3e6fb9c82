/*
 * Builds pull-to-refresh on top of BounceScroller, with one RefreshView as header and another as
 * footer. The caller sets the four texts and the listener, then calls initial, which installs the
 * panels and a BounceListener. That listener swaps each panel's text between its pull and release
 * wording as the offset passes the panel's height. On release it fires refreshTop or refreshBottom
 * at most once, until the scroller reports STATE_FIT_EXTRAS.
 */
package com.quadavex.mytools.widget.bounce;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.quadavex.mytools.widget.RefreshView;

/** 自定义下拉刷新上拉加载控件 
 */
public class MyPullRefresh extends BounceScroller{
	private RefreshView rvTop;
	private RefreshView rvBottom;
	private MyPullRefreshListener pullRefreshListener;
	private String strTopPull; //下拉状态下文字
	private String strTopRelease; //下拉后可释放时的文字
	private String strBottomPull; //上拉状态下文字
	private String strBottomRelease; //上拉后可释放时的文字
	private int iconRefresh = -1; //刷新状态下的图标
	private boolean isTop = false; //顶部起动刷新 默认手动刷新
	private boolean isBottom = false; //底部部起动刷新 默认手动刷新
 	/**
 	 * Lets the anonymous listener reach this view to call fitContent.
 	 */
 	private MyPullRefresh mInstance = this;
	
	public MyPullRefresh(Context context) {
		super(context);
	}

	public MyPullRefresh(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * The constructors do not call this, so it must run before the control shows panels or reports
	 * refreshes. A text set after this call appears at the next drag that stays within the panels'
	 * heights.
	 */
	public void initial(){
		rvTop = new RefreshView(getContext());
		rvBottom = new RefreshView(getContext());
		
		rvTop.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
		rvBottom.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
		
		setHeaderView(rvTop);
		setFooterView(rvBottom);
		
		setListener(new BounceListener() {
			// Set when a refresh fires and cleared only on STATE_FIT_EXTRAS, so further releases
			// while a refresh is pending fire nothing.
			private boolean isRefresh = false; //防止同一时间内过多的调用刷新
			@Override
			public void onState(boolean start, State state) {
				if(state == State.STATE_FIT_EXTRAS){
					isRefresh = false;
					mInstance.fitContent();
				}
			}
			@Override
			public void onOffset(boolean start,int offset) {
				// Negative offsets are checked against the footer's height and positive ones
				// against the header's. Example: with a header 120 px high, offset 150 shows the
				// top release text, while offset 80 resets both panels to their pull texts.
				if(offset < -rvBottom.getHeight()){
					rvBottom.setText(strBottomRelease);
				}else if(offset > rvTop.getHeight()){
					rvTop.setText(strTopRelease);
				}else{
					initRefreshView();
				}
				
			}
			@Override
			public void up(int offset) { //面临释放的时候
				if(!isRefresh){
					if(offset < -rvBottom.getHeight()){
						isRefresh = true;
						// The lock is taken even when no listener is set, so it still waits for
						// STATE_FIT_EXTRAS before another refresh can fire.
						if(pullRefreshListener != null){
							pullRefreshListener.refreshBottom();
						}
					}else if(offset > rvTop.getHeight()){
						isRefresh = true;
						if(pullRefreshListener != null){
							pullRefreshListener.refreshTop();
						}
					}
				}  
			}
		});
		initRefreshView();
	}
	/**初始化刷新操作
	 */
	private void initRefreshView() { 
		rvTop.setText(strTopPull);
		rvBottom.setText(strBottomPull);
	}

	public MyPullRefreshListener getPullRefreshListener() {
		return pullRefreshListener;
	}

	public void setPullRefreshListener(MyPullRefreshListener pullRefreshListener) {
		this.pullRefreshListener = pullRefreshListener;
	}

	public interface MyPullRefreshListener{
		public void refreshTop();
		public void refreshBottom();
	}

	public String getStrTopPull() {
		return strTopPull;
	}

	public void setStrTopPull(String strTopPull) {
		this.strTopPull = strTopPull;
	}

	public String getStrTopRelease() {
		return strTopRelease;
	}

	public void setStrTopRelease(String strTopRelease) {
		this.strTopRelease = strTopRelease;
	}

	public String getStrBottomPull() {
		return strBottomPull;
	}

	public void setStrBottomPull(String strBottomPull) {
		this.strBottomPull = strBottomPull;
	}

	public String getStrBottomRelease() {
		return strBottomRelease;
	}

	public void setStrBottomRelease(String strBottomRelease) {
		this.strBottomRelease = strBottomRelease;
	}

	public int getIconRefresh() {
		return iconRefresh;
	}

	public void setIconRefresh(int iconRefresh) {
		this.iconRefresh = iconRefresh;
	}

	public boolean isTop() {
		return isTop;
	}

	public void setTop(boolean isTop) {
		this.isTop = isTop;
	}

	public boolean isBottom() {
		return isBottom;
	}

	public void setBottom(boolean isBottom) {
		this.isBottom = isBottom;
	}
}
