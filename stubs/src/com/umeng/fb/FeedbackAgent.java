// Stand-in for Umeng's FeedbackAgent: there is no feedback service; its form (FeedbackActivity) sends to the stub server.
package com.umeng.fb;

import android.content.Context;
import android.content.Intent;

public class FeedbackAgent {
	private final Context context;

	public FeedbackAgent(Context context) {
		this.context = context;
	}

	/** Nothing to fetch: replies are not kept. */
	public void sync() {
	}

	public void startFeedbackActivity() {
		context.startActivity(new Intent(context, FeedbackActivity.class));
	}
}
