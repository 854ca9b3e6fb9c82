/*
 * Builds a titled dialog with an optional inflated content area and OK and Cancel buttons, on top
 * of the base constructor's hooks. Inside super(context), initialResource runs first, then
 * initView (which calls getContentLayout and initContent), then initControl; only afterwards is
 * datas stored and initDataShow called. Button clicks read the listener at click time, so it can
 * be attached after construction, and its boolean answer decides whether the dialog closes.
 */
package com.quadavex.mytools.widget.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadavex.mytools.R;

/**
 * Normal样式Dialog
 *   提供基础样式的Dialog（带标题、中间内容可自定义设置、确定和取消功能）
 *   默认提供的布局有：
 *     layContainer（最外层容器对象）
 *     tvTitle（标题栏文字显示对象）
 *     layContent（中间内容对象）
 *     btnOk（确定按钮的文字显示对象）
 *     btnCancel（取消按钮的文字显示对象）
 * Note配置项：
 * 	   内容布局文件必须继承自View
 *
 * 使用方法：
 * 1.Dialog对象继承自NormalDialog
 * 2.通过setNormalDialogListener()设置监听
 * 3.重写initContent();初始化内容项
 * 4.重写getContentLayout()，如果没有特殊情况直接使用父类方法即可（默认返回-1【空View】）
 *
 * 可以用常用的方法：
 * 1.setBtnOkText()、setBtnOkTextSize()：设置确认按钮显示的文字
 * 2.setBtnCancelText() 、setBtnCancelTextSize()：设置取消按钮显示的文字
 * 3.setTitleText() 、setTitleTextSize()：设置标题栏显示的文字
 * 4.setTitleTextColor()、setBtnOkTextColor()、setBtnCancelTextColor()：
 *   分别设置标题栏文字显示色，确认按钮文字显示色、取消按钮文字显示色
 *
 * Example：
 * 	new TheDialog(this,data).setNormalDialogListener(...).show();
 * 	并返回new TheDialog(...)对象，便于操作设置显示样式<operations>
 */
public abstract class NormalDialog extends MyBaseExpandDialog {

	private LinearLayout layContainer;
	private TextView tvTitle;
	private View layContent;
	private Button btnOk;
	private Button btnCancel;
    /**
     * Null until setNormalDialogListener is called; while it is null, neither button does
     * anything.
     */
    NormalDialogListener normalDialogListener;

    /**
     * Still null while initView, initContent and initControl run, since those are called from the
     * super constructor before this assignment.
     */
    protected Object[] datas;

    public NormalDialog(Context context,Object... datas){
		super(context);
        this.datas = datas;
        // Runs last, which makes it the first hook that can read datas.
        initDataShow();
    }

    @Override
	protected void initView() {
	      layContainer = (LinearLayout) findViewById(R.id.lay_container_normal_dialog);
		  tvTitle = (TextView) findViewById(R.id.tv_title_normal_dialog);
		  // -1 means no content: layContent stays null and initContent receives null.
		  if(getContentLayout() != -1){
			  // Inflated with a null parent, so layout attributes on the content layout's root are
			  // ignored; addView then gives it the container's default params.
			  layContent  = LayoutInflater.from(getContext()).inflate(getContentLayout(), null);
			  ((LinearLayout) findViewById(R.id.lay_content_normal_dialog)).addView(layContent);
		  }
		  btnOk = (Button) findViewById(R.id.btn_ok_normal_confirm_line);
		  btnCancel = (Button) findViewById(R.id.btn_cancel_normal_confirm_line);
		  initContent(layContent);
	}

	@Override
	protected void initControl() {
		btnOk.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
			    // The dialog closes only when a listener exists and its answer is true; returning
			    // false keeps it open, for example after failed input checks. Cancel follows the
			    // same rule with getDataFailed.
			    if (getNormalDialogListener() != null
					    && getNormalDialogListener().ok(getDataSuccess())) {
			            cancel();
			    }
		    }
	    });
	
	    btnCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 if (getNormalDialogListener() != null
					        && getNormalDialogListener().cancel(getDataFailed())) {
					            cancel();
				 }
			}
		});
    
	}
	
	@Override
	protected int getLayout() {
		return R.layout.normal_dialog;
	}

	public Button getBtnOk() {
		return btnOk;
	}

	public Button getBtnCancel() {
		return btnCancel;
	}

	public TextView getTvTitle() {
		return tvTitle;
	}

	public LinearLayout getLayContainer() {
		return layContainer;
	}

	@Override
	protected void initialResource() {
		super.initialResource();
	   // The base sets both sides to WRAP_CONTENT; this widens only the width to MATCH_PARENT.
	   this.getWindow().getAttributes().gravity = Gravity.CENTER;
	   this.getWindow().getAttributes().width = LayoutParams.MATCH_PARENT;
	   this.getWindow().getAttributes().height = LayoutParams.WRAP_CONTENT;
	}
	
	 /**
	  * Returns the first constructor argument or null: new TheDialog(ctx) gives null, and new
	  * TheDialog(ctx, a, b) gives a.
	  */
	 protected Object getDataSuccess() {
	        return datas == null || datas.length == 0 ?  null : datas[0];
	    }
	    protected Object getDataFailed() {
	        return datas == null || datas.length == 0 ? null : datas[0];
	    }

	    
	    
	public NormalDialogListener getNormalDialogListener() {
		return normalDialogListener;
	}
	
	public NormalDialog setNormalDialogListener(
			NormalDialogListener normalDialogListener) {
		this.normalDialogListener = normalDialogListener;
		return this;
	}
	
	/**
	 * Called from the super constructor, so an override must not read the subclass's own fields,
	 * which are not yet initialised.
	 */
	protected int getContentLayout(){
		return -1;
	}
	
	
	 /**
     * 设置“确认”按钮显示的文字
     * @param ok
     */
	public NormalDialog setBtnOkText(String ok){
		// Works on views found in initView, which the constructor has already run; returns this so
		// calls can be chained.
		this.btnOk.setText(ok);
		return this;
	}
	
	/**
     * 设置“取消”按钮显示的文字
     * @param cancel
     */
	public NormalDialog setBtnCancelText(String cancel){
		this.btnCancel.setText(cancel);
		return this;
	}
	
	 /**
     *（默认方式）设置“确认”按钮上显示的文字大小
     * @param size
     */
	public NormalDialog setBtnOkTextSize(float size){
		this.btnOk.setTextSize(size);
		return this;
	}
	
    /**
     *（默认方式）设置“取消”按钮上显示的文字大小
     * @param size
     */
	public NormalDialog setBtnCancelTextSize(float size){
		this.btnCancel.setTextSize(size);
		return this;
	}
	
	/**
     * 设置“确认”按钮文字显示的颜色
     * @param color
     */
	public NormalDialog setBtnOkTextColor(int color){
		this.btnOk.setTextColor(color);
		return this;
	}
	
	/**
     * 设置“取消”按钮文字显示的颜色
     * @param color
     */
	public NormalDialog setBtnCancelTextColor(int color) {
    	this.btnCancel.setTextColor(color);
    	return this;
	}
	
   /**
    * 设置标题文字显示内容
    * @param title
    * @return 当前对象
    */
	public NormalDialog setTitleText(String title){
		this.tvTitle.setText(title);
		return this;
	}
   
    /**
     * 设置Title上的文字显示大小
     * @param size
     */
	public NormalDialog setTitleTextSize(float size) {
    	this.tvTitle.setTextSize(size);
    	return this;
	}
	
	 /**
     * 设置Title上的文字显示颜色
     * @param color: 
     * ex: Color.YELLOW
     */
	public NormalDialog setTitleTextColor(int color) {
		this.tvTitle.setTextColor(color);
		return this;
	}

	
	protected abstract void initContent(View layContent);
    protected abstract void initDataShow();

	/**
	 * Returning true from either method closes the dialog through cancel().
	 */
	public interface NormalDialogListener{
		boolean ok(Object data);
		boolean cancel(Object data);
		}
}
