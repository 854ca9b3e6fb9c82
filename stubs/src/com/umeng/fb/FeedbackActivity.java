// Stand-in for Umeng's feedback screen: a text field and 发送; the text goes to the stub server's /api/Feedback
// (the root is the km0.server setting, as the app's own).
package com.umeng.fb;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

/**
 * Umeng's own feedback screen keeps a conversation and shows the developer's replies; this one
 * sends a single message and closes, so no reply is ever shown.
 */
public class FeedbackActivity extends Activity {
	final HttpUtils http = new HttpUtils(); // one worker pool for the form, not one per send
	EditText text;
	Button send;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("意见反馈");
		LinearLayout form = new LinearLayout(this);
		form.setOrientation(LinearLayout.VERTICAL);
		text = new EditText(this);
		text.setHint("写下你的意见或建议");
		text.setMinLines(4);
		send = new Button(this);
		send.setText("发送");
		form.addView(text);
		form.addView(send);
		setContentView(form);
		send.setOnClickListener(v -> send());
	}

	void send() {
		String content = text.getText().toString().trim();
		if (content.isEmpty()) {
			Toast.makeText(this, "请写下反馈内容", Toast.LENGTH_SHORT).show();
			return;
		}
		send.setEnabled(false);
		RequestParams params = new RequestParams();
		params.addBodyParameter("content", content);
		String url = System.getProperty("km0.server", "http://127.0.0.1:8765") + "/api/Feedback";
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if (responseInfo.result.contains("\"result\":0")) {
					Toast.makeText(FeedbackActivity.this, "反馈已发送,谢谢!", Toast.LENGTH_SHORT).show();
					finish();
				} else {
					failed();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				failed();
			}
		});
	}

	void failed() {
		send.setEnabled(true);
		Toast.makeText(this, "发送失败,请稍后再试", Toast.LENGTH_SHORT).show();
	}
}
