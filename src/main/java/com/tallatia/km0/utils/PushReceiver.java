/*
 * Turns push payloads into system notifications. For action 10001 it decodes the payload JSON and
 * builds a request holding the post id and type. It then picks the screen the notification opens:
 * while the app is running, the essence screen for type 3 or the post detail screen otherwise;
 * when the app is not running, the start screen. Each target gets its data serialized to JSON in
 * the "data" extra.
 */
package com.tallatia.km0.utils;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.quadavex.mytools.utils.MyBaseUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tallatia.km0.R;
import com.tallatia.km0.data.EssenceData;
import com.tallatia.km0.data.PostItemData;
import com.tallatia.km0.data.PushReceiveData;
import com.tallatia.km0.main.MainApp;
import com.tallatia.km0.ui.home.EssenceActivity;
import com.tallatia.km0.ui.login.StartActivity;
import com.tallatia.km0.ui.post.PostDetailActivity;

/**
 * 消息推送受体
 * 
 */
public class PushReceiver extends BroadcastReceiver {
	
	/**
	 * Every notification uses this one id, so a new push replaces the one still shown instead of
	 * adding another.
	 */
	private static final int NOTIFY_ID = 0X00;

	/**
	 * 处理消息通知
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		Log.d("GetuiSdkDemo", "onReceive() action=" + bundle.getInt("action"));
		switch (bundle.getInt("action")) {		
		case 10001:
			// 获取透传数据
			byte[] payload = bundle.getByteArray("payload");
			if (payload != null) {
				// Bytes are decoded with the platform default charset.
				String data = new String(payload);
				Log.d("GetuiSdkDemo", "Got Payload:" + data);
				PushReceiveData pushReceiveData = MyBaseUtils.<PushReceiveData>getJsonData(data, new TypeToken<PushReceiveData>(){});
				
				NotificationManager nManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
				
				PostItemData requestPostData = new PostItemData();
				requestPostData.setPid(pushReceiveData.getPid());
				requestPostData.setType(pushReceiveData.getType());
				
				Gson gson = new Gson();
				
				if (MainApp.getInstance().isAppStart()) {
					switch (requestPostData.getType()) {
					// For type 3 the post id is copied into an EssenceData's tid, and that object,
					// not the post request, is sent to EssenceActivity.
					case 3:
						EssenceData essenceData = new EssenceData();
						essenceData.setTid(requestPostData.getPid());
						nManager.notify(NOTIFY_ID, MyBaseUtils.showInfo(R.drawable.km0_launcher, "零公里新消息", pushReceiveData.getContent(), context, new Intent(context, EssenceActivity.class).putExtra("data", gson.toJson(essenceData))));
						break;

					default:
						nManager.notify(NOTIFY_ID, MyBaseUtils.showInfo(R.drawable.km0_launcher, "零公里新消息", pushReceiveData.getContent(), context, new Intent(context, PostDetailActivity.class).putExtra("data", gson.toJson(requestPostData))));
						break;
					}
				} else {
					// When the app is not started the type is not checked, and StartActivity
					// always gets the post request.
					nManager.notify(NOTIFY_ID, MyBaseUtils.showInfo(R.drawable.km0_launcher, "零公里新消息", pushReceiveData.getContent(), context, new Intent(context, StartActivity.class).putExtra("data", gson.toJson(requestPostData))));
				}
			}
			break;
		default:
			break;
		}
	}
}
