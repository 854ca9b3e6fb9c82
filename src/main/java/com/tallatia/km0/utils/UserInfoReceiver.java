/*
 * Passes user-info broadcasts to a listener. The mine and other user-info actions both decode the
 * "data" JSON extra into a UserInfo for getUserInfo. ATTNTIONCHANGE hands the raw JSON string to
 * attentionChange unparsed.
 */
package com.tallatia.km0.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.quadavex.mytools.utils.MyBaseUtils;
import com.google.gson.reflect.TypeToken;
import com.tallatia.km0.data.UserInfo;

public class UserInfoReceiver extends BroadcastReceiver {
	
	public static final String MINEUSERINFORECEIVER = "MINEUSERINFORECEIVER";
	public static final String OTHERUSERINFORECEIVER = "OTHERUSERINFORECEIVER";
	public static final String ATTNTIONCHANGE = "ATTNTIONCHANGE";
	private UserInfoListener userInfoListener;
	
	public interface UserInfoListener{
		void getUserInfo(UserInfo userInfo);
		void attentionChange(String json);
	}
	
	public UserInfoReceiver(UserInfoListener userInfoListener) {
		this.userInfoListener = userInfoListener;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		if (userInfoListener != null) {
			// The extra is read once for both branches. Broadcasts with any other action, or
			// arriving with no listener, cause no call.
			String json = intent.getStringExtra("data");
			if (intent.getAction().equals(MINEUSERINFORECEIVER) || intent.getAction().equals(OTHERUSERINFORECEIVER)) {
				userInfoListener.getUserInfo(MyBaseUtils.<UserInfo>getJsonData(json, new TypeToken<UserInfo>(){}));
			} else if(intent.getAction().equals(ATTNTIONCHANGE)){
				userInfoListener.attentionChange(json);
			}
		}
	}

}
