/*
 * Wraps an xUtils request callback so that an optional progress dialog is shown as soon as the
 * callback is built and cancelled when the request ends. Extra caller values captured at
 * construction are handed to the subclass's success or failure hook.
 */
package com.tallatia.km0.utils;

import android.app.Dialog;
import android.content.Context;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

public abstract class BaseTask<T> extends RequestCallBack<T>{
	
	private Dialog dialog;
	private Context context;
	private Object[] datas;

	/**
	 * Leaves datas null, so the hooks then receive a null array rather than an empty one.
	 */
	public BaseTask(Context context, Dialog dialog) {
		this.dialog = dialog;
		this.context = context;
		if (this.dialog != null) {
			this.dialog.show();
		}
	}
	
	public BaseTask(Context context, Dialog dialog, Object... datas) {
		this.dialog = dialog;
		this.context = context;
		this.datas = datas;
		if (this.dialog != null) {
			this.dialog.show();
		}
	}
	
	public Dialog getDialog() {
		return dialog;
	}
	
	public void cancelDialog(){
		if (dialog != null) {
			dialog.cancel();
		}
	}
	
	public Context getContext() {
		return context;
	}


	/**
	 * The hook runs before the dialog is cancelled, so the dialog stays up while the subclass
	 * handles the result.
	 */
	@Override
	public void onSuccess(ResponseInfo<T> info) {
		success(info, datas);
		cancelDialog();
	}

	@Override
	public void onFailure(HttpException error, String msg) {
		failure(error, msg, datas);
		cancelDialog();
	}
	
	public abstract void success(ResponseInfo<T> info, Object... datas);
	
	public abstract void failure(HttpException error, String msg, Object... datas);
}
