/*
 * Decodes a PostItemData from a broadcast's "data" JSON extra and hands it to the listener.
 * POSTDATACHANGERECEIVER reports it as a change and POSTREMOVE as a removal.
 */
package com.tallatia.km0.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.quadavex.mytools.utils.MyBaseUtils;
import com.google.gson.reflect.TypeToken;
import com.tallatia.km0.data.PostItemData;

public class PostDataChangeReceiver extends BroadcastReceiver{
	
	public static final String POSTDATACHANGERECEIVER = "POSTDATACHANGERECEIVER";
	public static final String POSTREMOVE = "POSTREMOVE";
	private PostDataChangeListener postDataChangeListener;
	
	public interface PostDataChangeListener{
		void postDataChange(PostItemData data);
		void postRemove(PostItemData data);
	}
	
	public PostDataChangeReceiver(PostDataChangeListener postDataChangeListener){
		this.postDataChangeListener = postDataChangeListener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// With no listener the method returns before reading any extras.
		if (postDataChangeListener == null) {
			return;
		}
		String json = intent.getStringExtra("data");
		// Both branches parse the same extra the same way; broadcasts with any other action are
		// ignored.
		if (intent.getAction().equals(POSTDATACHANGERECEIVER)) {
			postDataChangeListener.postDataChange(MyBaseUtils.<PostItemData>getJsonData(json, new TypeToken<PostItemData>(){}));
		} else if(intent.getAction().equals(POSTREMOVE)){
			postDataChangeListener.postRemove(MyBaseUtils.<PostItemData>getJsonData(json, new TypeToken<PostItemData>(){}));
		}
	}

}
