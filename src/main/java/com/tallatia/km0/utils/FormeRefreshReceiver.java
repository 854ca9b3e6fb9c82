/*
 * Relays broadcasts carrying the FORMEREFRESHRECEIVER action to the listener's formeRefresh
 * method. Any other action, or a null listener, produces no call.
 */
package com.tallatia.km0.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class FormeRefreshReceiver extends BroadcastReceiver{

	public static final String FORMEREFRESHRECEIVER = "FORMEREFRESHRECEIVER";
	private FormeRefreshListener formeRefreshListener;
	
	public interface FormeRefreshListener{
		void formeRefresh();
	}
	
	public FormeRefreshReceiver(FormeRefreshListener formeRefreshListener){
		this.formeRefreshListener = formeRefreshListener;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// The action is compared before the listener is checked, so the comparison runs even when
		// no listener was given.
		if (action.equals(FORMEREFRESHRECEIVER) && formeRefreshListener != null) {
			formeRefreshListener.formeRefresh();
		}
	}

}
