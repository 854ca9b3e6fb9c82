/*
 * Base for custom dialogs. The constructor applies the BaseDialog style, sets the layout from
 * getLayout, then runs initialResource, initView and initControl in that order. All of these hooks
 * run inside the super constructor, before a subclass's own fields are initialised, so they must
 * not depend on them.
 */
package com.quadavex.mytools.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.WindowManager.LayoutParams;

import com.quadavex.mytools.R;

/**
 * Dialog：写肾了按照基类为NormalDialog来实现
 * 如果需要自己建立Dialog则需要继承自此类
 */
public abstract class MyBaseExpandDialog extends Dialog {

	public MyBaseExpandDialog(Context context) {
		super(context,R.style.BaseDialog);
		// The content view has to exist before initView looks up children with findViewById.
		this.setContentView(getLayout());
		this.initialResource();
		this.initView();
		this.initControl();
	}

	/**
	 * 初始化界面控件
	 */
	protected abstract void initView();

	/**
	 * 获取界面布局
	 * @return 布局文件ID
	 */
	protected abstract int getLayout();

	/**
	 * 初始化控件
	 */
	protected abstract void initControl();

	/**
	 * 初始化Dialog各项默认资源
	 */
	protected void initialResource(){
		getWindow().getAttributes().width = LayoutParams.WRAP_CONTENT;
		getWindow().getAttributes().height = LayoutParams.WRAP_CONTENT;
		getWindow().getAttributes().gravity = Gravity.CENTER;
	}

}
