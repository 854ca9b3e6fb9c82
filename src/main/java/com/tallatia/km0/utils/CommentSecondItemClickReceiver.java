/*
 * Turns a broadcast with the COMMENTSECONDITEMCLICKRECEIVER action into a call on the listener it
 * was built with, decoding the comment from JSON on the way.
 */
package com.tallatia.km0.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.quadavex.mytools.utils.MyBaseUtils;
import com.google.gson.reflect.TypeToken;
import com.tallatia.km0.data.CommentData;

public class CommentSecondItemClickReceiver extends BroadcastReceiver{

	private CommentSecondItemClickListener commentSecondItemClickListener;
	public static final String COMMENTSECONDITEMCLICKRECEIVER = "COMMENTSECONDITEMCLICKRECEIVER";
	public interface CommentSecondItemClickListener{
		void whatToDo(CommentData comment, String toNickname, int toUid);
	}
	
	public CommentSecondItemClickReceiver(CommentSecondItemClickListener commentSecondItemClickListener) {
		this.commentSecondItemClickListener = commentSecondItemClickListener;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// Without a listener, or for any other action, the broadcast is ignored.
		if (commentSecondItemClickListener != null && COMMENTSECONDITEMCLICKRECEIVER.equals(intent.getAction())) {
			CommentData commentData = MyBaseUtils
					.getJsonData(
							intent.getStringExtra("commentData"),
							new TypeToken<CommentData>() {});
			// The comment comes from the "commentData" JSON extra; "to_uid" falls back to -1 when
			// the intent lacks it, and a missing nickname arrives as null.
			commentSecondItemClickListener.whatToDo(commentData, intent.getStringExtra("to_nickname"), intent.getIntExtra("to_uid", -1));
		}
	}

}
