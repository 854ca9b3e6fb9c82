/*
 * Delivers message-removal broadcasts to a listener, decoding the MessageData from the intent's
 * "data" JSON extra before calling messageRemove.
 */
package com.tallatia.km0.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.quadavex.mytools.utils.MyBaseUtils;
import com.google.gson.reflect.TypeToken;
import com.tallatia.km0.data.MessageData;

public class MessageDataChangeReceiver extends BroadcastReceiver{

	public static final String MESSAGEDATACHANGERECEIVER = "MESSAGEDATACHANGERECEIVER";
	public static final String MESSAGEDATAREMOVE = "MESSAGEDATAREMOVE";
	private MessageDataChangeListener messageDataChangeListener;
	
	public interface MessageDataChangeListener{
		void messageRemove(MessageData data);
	}
	
	public MessageDataChangeReceiver(MessageDataChangeListener messageDataChangeListener){
		this.messageDataChangeListener = messageDataChangeListener;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// Only the MESSAGEDATAREMOVE action reaches the listener. The JSON extra is read first,
		// but for any other action it is dropped without parsing.
		if (messageDataChangeListener != null) {
			String json = intent.getStringExtra("data");
			if (intent.getAction().equals(MESSAGEDATAREMOVE)) {
				messageDataChangeListener.messageRemove(MyBaseUtils.<MessageData>getJsonData(json, new TypeToken<MessageData>(){}));
			}
		}
	}

}
