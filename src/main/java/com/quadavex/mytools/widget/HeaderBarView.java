/*
 * Wraps the inflated header layout in a bar with a title, a left button, two right buttons and a
 * refresh progress bar. Both constructors inflate the layout and look up the child views. They
 * route every button click through this view's onClick, which forwards it to the single
 * HeaderBarListener if one has been set. Callers change the bar through setTitle, or by reaching
 * the child views through the getters.
 */
package com.quadavex.mytools.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quadavex.mytools.R;
import com.quadavex.mytools.widget.button.DrawableCenterButton;

public class HeaderBarView extends LinearLayout implements View.OnClickListener{
	private TextView textViewName;
	private DrawableCenterButton buttonLeft;
	private DrawableCenterButton buttonRight;
	private DrawableCenterButton buttonRightPlus;
	private ProgressBar progressBarRefresh;
	private View contentView;
	
	private HeaderBarListener headerBarListener;
	public HeaderBarView(Context context) {
		super(context);
		initHeaderBarView(null);
	}
	public HeaderBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initHeaderBarView(attrs);
	} 
	
	/**
	 * Called from both constructors. removeAllViews clears any children, so the bar holds only the
	 * one inflated content view. The header layout must contain all three button ids: findViewById
	 * returns null for a missing id, and setOnClickListener would then throw.
	 */
	private void initHeaderBarView(AttributeSet attrs){
		removeAllViews();
		// Inflated with a null root, so the layout params on the XML root are not applied; the
		// next line sets match-parent width and wrap-content height in their place.
		contentView = LayoutInflater.from(getContext()).inflate(R.layout.header, null);
		contentView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(contentView);
		textViewName = (TextView) contentView.findViewById(R.id.textview_name_header);
		buttonLeft = (DrawableCenterButton) contentView.findViewById(R.id.button_left_header);
		buttonRight = (DrawableCenterButton) contentView.findViewById(R.id.button_right_header);
		buttonRightPlus = (DrawableCenterButton) contentView.findViewById(R.id.button_right_plus_header);
		progressBarRefresh = (ProgressBar) contentView.findViewById(R.id.pb_refresh_header);
		buttonLeft.setOnClickListener(this);
		buttonRight.setOnClickListener(this);
		buttonRightPlus.setOnClickListener(this);
		initAttrs(attrs);
	}
	
	/*** 针对自定义属相值的处理 **/
	private void initAttrs(AttributeSet attrs){

	}
	
	/*** 设置标题 **/
	public void setTitle(String titleName){
		textViewName.setText(titleName);
	}
	
	/*** 设置标题 **/
	public void setTitle(int resId){
		textViewName.setText(resId);
	}

	@Override
	public void onClick(View v) {
		// Clicks are matched by view identity, and clicks that arrive before a listener is set are
		// dropped. Both right buttons report through rightButtonClick, so a listener tells them
		// apart by comparing the passed view with getButtonRight or getButtonRightPlus.
		if(headerBarListener != null){
			if(v == buttonLeft){
				headerBarListener.leftButtonClick(v);
			}else if(v == buttonRight){
				headerBarListener.rightButtonClick(v);
			}else if(v == buttonRightPlus){
				headerBarListener.rightButtonClick(v);
			}
		}
	}
	
	
	public interface HeaderBarListener{
		/*** 左键被点击 **/
		public void leftButtonClick(View v); 
		
		/*** 右键被点击 **/
		public void rightButtonClick(View v); 
	}


	public void setHeaderBarListener(HeaderBarListener headerBarListener) {
		this.headerBarListener = headerBarListener;
	}

	/**获取标题控制器
	 * @return
	 */
	public TextView getTextViewName() {
		return textViewName;
	}

	/**获取左边按钮
	 * @return
	 */
	public DrawableCenterButton getButtonLeft() {
		return buttonLeft;
	}

	/**获取右边按钮
	 * @return
	 */
	public DrawableCenterButton getButtonRight() {
		return buttonRight;
	}

	/**获取刷新模块
	 * @return
	 */
	public ProgressBar getProgressBarRefresh() {
		return progressBarRefresh;
	}

	/**获取根布局
	 * @return
	 */
	public View getContentView() {
		return contentView;
	}

	public DrawableCenterButton getButtonRightPlus() {
		return buttonRightPlus;
	}
}
