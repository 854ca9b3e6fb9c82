/*
 * A placeholder panel showing an image and a line of text, used as a fake loading or empty-state
 * view and as the header and footer of the pull-to-refresh control. Every constructor inflates the
 * same layout into this LinearLayout and caches the icon and text views for the setters and
 * getters.
 */
package com.quadavex.mytools.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadavex.mytools.R;

/**假加载类 用来标志有些时候我们真的真的不想去做真加载 
 * 或者有些时候无数据、无消息、无好友时显示此控件 简单的UI 然后是图片与文字
 * 展现出来一个内容
 */
public class RefreshView extends LinearLayout{
	private ImageView ivIcon;
	private TextView tvContent;
	
	public RefreshView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	public RefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public RefreshView(Context context) {
		super(context);
		initView();
	}
	
	private void initView(){
		View contentView = LayoutInflater.from(getContext()).inflate(R.layout.lay_refresh, null);
		contentView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(contentView);
		ivIcon = (ImageView) findViewById(R.id.iv_icon_lay_refresh);
		tvContent = (TextView) findViewById(R.id.tv_lay_refresh);
	}

	public ImageView getIvIcon() {
		return ivIcon;
	}

	public TextView getTvContent() {
		return tvContent;
	}
	
	public void setText(int res){
		tvContent.setText(res);
	}
	
	public void setText(String text){ 
		tvContent.setText(text);
	}
	 
	@SuppressWarnings("deprecation")
	public void setIcon(int res){
		// The icon is set as the image view's background, not its image source, so it stretches to
		// fill the view's bounds.
		ivIcon.setBackgroundDrawable(getResources().getDrawable(res));
	}
}
