/*
 * Forwards two broadcast actions to one listener: NEWMESSAGERECEIVER calls newMessage and
 * MINEFRAGMENTONLY calls mineFragmentOnly.
 */
package com.tallatia.km0.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NewMessageReceiver extends BroadcastReceiver{

	public static final String NEWMESSAGERECEIVER = "NEWMESSAGERECEIVER";
	public static final String MINEFRAGMENTONLY = "MINEFRAGMENTONLY";
	private NewMessageListener newMessageListener;
	
	public interface NewMessageListener{
		void newMessage();
		void mineFragmentOnly();
	}
	
	public NewMessageReceiver(NewMessageListener newMessageListener) {
		this.newMessageListener = newMessageListener;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		if (newMessageListener != null) {
			if (intent.getAction().equals(NEWMESSAGERECEIVER)) {
				newMessageListener.newMessage();
			}
			// The two checks are separate ifs, but an intent has one action, so at most one call
			// happens per broadcast.
			if (intent.getAction().equals(MINEFRAGMENTONLY)) {
				newMessageListener.mineFragmentOnly();
			}
		}
	}
	
	
}
