/*
 * Shows a loading dialog that fills the window, with an image that starts spinning as soon as the
 * dialog is built. The base constructor calls initialResource, then initView, then initControl, so
 * ivRefresh is found before initControl starts the animation on it.
 */
package com.quadavex.mytools.widget.dialog;

import android.content.Context;
import android.view.WindowManager.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.quadavex.mytools.R;

public class BaseWaitDialog extends MyBaseExpandDialog{

	private ImageView ivRefresh;
	
	public BaseWaitDialog(Context context) {
		super(context);
	}

	@Override
	protected void initView() {
		ivRefresh = (ImageView) this.findViewById(R.id.iv_refresh_dialog_loading_0);
	}

	@Override
	protected int getLayout() {
		return R.layout.dialog_loading_0;
	}

	@Override
	protected void initControl() {
		
		ivRefresh.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.loading_anim_0));
		
	}
	
	@Override
	protected void initialResource() {
		super.initialResource();
		// Replaces the WRAP_CONTENT size set by the base class, while the CENTER gravity from
		// super is kept.
		getWindow().getAttributes().width = LayoutParams.MATCH_PARENT;
		getWindow().getAttributes().height = LayoutParams.MATCH_PARENT;
	}

	public ImageView getIvRefresh() {
		return ivRefresh;
	}

	
}
