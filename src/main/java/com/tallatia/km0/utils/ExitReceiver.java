/*
 * Calls the listener's exit method when a broadcast with the EXITRECEIVER action arrives and a
 * listener was supplied; every other broadcast is ignored.
 */
package com.tallatia.km0.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ExitReceiver extends BroadcastReceiver{

	public static final String EXITRECEIVER = "EXITRECEIVER";
	private ExitListener exitListener;
	
	public interface ExitListener{
		void exit();
	}
	
	public ExitReceiver(ExitListener exitListener){
		this.exitListener = exitListener;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		if (exitListener!= null && intent.getAction().equals(EXITRECEIVER)) {
			exitListener.exit();
		}
	}

}
