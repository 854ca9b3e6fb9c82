/*
 * Settings screen that shows the app version and the image disk cache size, and offers feedback,
 * invite code, update check, cache clearing and logout. Logout posts to the server and, when the
 * result is 0, clears the user data in MainApp, broadcasts "EXITRECEIVER" locally so listeners
 * such as PostFragment empty their lists, and closes the screen. Cache clearing runs on a TaskPool
 * thread and resets the shown size through the handler on the main thread. The exit button is
 * shown only while user data exists.
 */
package com.tallatia.km0.ui.mine;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.quadavex.mytools.utils.MyBaseUtils;
import com.quadavex.mytools.utils.TaskPool;
import com.quadavex.mytools.widget.HeaderBarView;
import com.quadavex.mytools.widget.dialog.BaseWaitDialog;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;
import com.tallatia.km0.R;
import com.tallatia.km0.data.ResultData;
import com.tallatia.km0.data.UserData;
import com.tallatia.km0.main.Globle;
import com.tallatia.km0.main.MainApp;
import com.tallatia.km0.utils.BaseTask;
import com.tallatia.km0.utils.FormeRefreshReceiver;
import com.tallatia.km0.utils.MyUmengUpdateListener;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

import java.io.IOException;

import org.apache.commons.io.FileUtils;

public class SettingsActivity extends Activity implements View.OnClickListener {

	private HeaderBarView mHeaderBarView;
	private Button btnGetInviteCode;
	private Button btnExit;
	private Button btnVersion;
	private Button btnFeedBack;
	private Button btnCacheSize;

	private TextView tvVersion;
	private TextView tvCode;
	private TextView tvCacheSize;
	private View layGetInviteCode;

	private FormeRefreshReceiver formeRefreshReceiver;

	private BaseWaitDialog mBaseWaitDialog;

	/**
	 * Built while the activity is constructed on the main thread, so handleMessage runs there; the
	 * cache-clearing worker posts message 0 to update the TextView from that thread.
	 */
	Handler handler = new Handler() {

		public void handleMessage(Message msg) {

			switch (msg.what) {
				case 0 :
					tvCacheSize.setText("0");
					break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);

		initView();
		initControl();
	}

	private void initView() {
		mHeaderBarView = (HeaderBarView) findViewById(R.id.hb_settings_activity);
		btnGetInviteCode = (Button) findViewById(R.id.btn_get_invite_code_settings_activity);
		tvCode = (TextView) findViewById(R.id.tv_invite_code_settings_activity);
		layGetInviteCode = findViewById(R.id.lay_get_invite_code_activity_settings);

		tvVersion = (TextView) findViewById(R.id.tv_version_settings_activity);
		btnVersion = (Button) findViewById(R.id.btn_version_settings_activity);
		btnExit = (Button) findViewById(R.id.btn_exit_settings_activity);
		btnFeedBack = (Button) findViewById(R.id.btn_service_settings_activity);
		btnCacheSize = (Button) findViewById(R.id.btn_cachesize_settings_activity);
		tvCacheSize = (TextView) findViewById(R.id.tv_cachesize_settings_activity);

		UserData userData = MainApp.getInstance().getUserData(true);
		MainApp.getInstance().getUserInfo();
		// Logout is offered only when user data is present.
		if (userData == null) {
			btnExit.setVisibility(View.GONE);
		} else {
			btnExit.setVisibility(View.VISIBLE);
		}

		// Any exception while reading the version name is logged, and the version text stays as
		// the layout left it.
		try {
			tvVersion.setText("当前版本:"
					+ MyBaseUtils.getVersionName(this.getApplicationContext()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Shows "0" when the disk cache directory is missing. Otherwise commons-io formats the
		// size rounding down, e.g. 2,500,000 bytes shows as "2 MB".
		tvCacheSize.setText("0");
		if (ImageLoader.getInstance().getDiskCache().getDirectory() != null
				&& ImageLoader.getInstance().getDiskCache().getDirectory()
						.exists()) {
			tvCacheSize.setText(FileUtils.byteCountToDisplaySize(FileUtils
					.sizeOfDirectory(ImageLoader.getInstance().getDiskCache()
							.getDirectory())));
		}

		mHeaderBarView
				.getButtonLeft()
				.setCompoundDrawablesWithIntrinsicBounds(
						getResources()
								.getDrawable(R.drawable.icon_back_km0), null,
						null, null);
		mHeaderBarView.getButtonLeft().setText("返回");
		mHeaderBarView.getButtonLeft().setLeftDrawableSize(0.5f);
		mHeaderBarView.getButtonLeft().setBackgroundColor(Color.TRANSPARENT);
		mHeaderBarView.getButtonRight().setVisibility(View.GONE);
		mHeaderBarView.getContentView().setBackgroundColor(
				getResources().getColor(R.color.GRAY_MAIN_KM0));
		mHeaderBarView.setTitle("设置");
	}

	private void initControl() {
		mHeaderBarView.setHeaderBarListener(new HeaderBarView.HeaderBarListener() {

			@Override
			public void rightButtonClick(View v) {

			}

			@Override
			public void leftButtonClick(View v) {
				SettingsActivity.this.finish();
			}
		});

		btnGetInviteCode.setOnClickListener(this);
		btnExit.setOnClickListener(this);
		btnVersion.setOnClickListener(this);
		btnFeedBack.setOnClickListener(this);
		btnCacheSize.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_service_settings_activity :
				MainApp.getInstance().getFeedBackAgent()
						.startFeedbackActivity();
				break;

			case R.id.btn_get_invite_code_settings_activity :
				getInviteCode();
				break;

			case R.id.btn_version_settings_activity :
				UmengUpdateAgent
						.setUpdateListener(new MyUmengUpdateListener(
								this, true));
				UmengUpdateAgent.update(this);
				break;
			case R.id.btn_cachesize_settings_activity:
				// Ignores repeated taps while a clear is still running and its dialog is visible.
				if (mBaseWaitDialog != null && mBaseWaitDialog.isShowing()) {
					return;
				}
				mBaseWaitDialog = new BaseWaitDialog(this);
				mBaseWaitDialog.show();
				TaskPool.getInstance().submitTask(new Runnable() {
					
					@Override
					public void run() {
						// clearDiskCache empties the cache and deleteDirectory then removes the
						// folder itself; an IOException is only logged, and the size is still
						// reset.
						ImageLoader.getInstance().clearDiskCache();
						try {
							FileUtils.deleteDirectory(ImageLoader.getInstance().getDiskCache().getDirectory());
						} catch (IOException e) {
							e.printStackTrace();
						}
						// Message what 0 matches the handler's only case, which sets the size text
						// to "0".
						handler.obtainMessage(0).sendToTarget();
						mBaseWaitDialog.cancel();
					}
				});
				break;
			case R.id.btn_exit_settings_activity :
				exit();

				break;
		}

	}

	/**
	 * Needs user data; without it, no request is sent. On result 0 the returned code is shown;
	 * otherwise the server's message is toasted. A network failure does nothing.
	 */
	private void getInviteCode() {
		RequestParams requestParams = new RequestParams();

		UserData userData = MainApp.getInstance().getUserData(false);
		if (userData != null) {
			requestParams
					.addBodyParameter("uid", String.valueOf(userData.getUid()));
			requestParams.addBodyParameter("thirty_uid",
					userData.getThirty_uid());
			MainApp.getInstance()
					.getHttpUtils()
					.send(HttpRequest.HttpMethod.POST, Globle.getGetInviteCode(),
							requestParams, new BaseTask<String>(this, null) {

								@Override
								public void success(
										ResponseInfo<String> responseInfo,
										Object... datas) {
									String result = responseInfo.result;
									ResultData<String> resultData = MyBaseUtils
											.getJsonData(
													result,
													new TypeToken<ResultData<String>>() {
													});
									if (resultData.getResult() == 0) {
										tvCode.setText(resultData.getData());
									} else {
										Toast.makeText(
												getApplicationContext(),
												resultData.getMessage(), Toast.LENGTH_SHORT)
												.show();
									}
								}

								@Override
								public void failure(HttpException error,
										String msg, Object... datas) {

								}
							});
		}
	}

	/**
	 * Sends nothing when there is no user data. On success the order is: clear the local login
	 * state, broadcast "EXITRECEIVER", then finish this screen.
	 */
	private void exit() {
		RequestParams requestParams = new RequestParams();

		UserData userData = MainApp.getInstance().getUserData(false);
		if (userData != null) {
			requestParams
					.addBodyParameter("uid", String.valueOf(userData.getUid()));
			requestParams.addBodyParameter("thirty_uid",
					userData.getThirty_uid());
			MainApp.getInstance()
					.getHttpUtils()
					.send(HttpRequest.HttpMethod.POST, Globle.getExit(),
							requestParams, new BaseTask<String>(
							this, null) {

						@Override
						public void success(
								ResponseInfo<String> responseInfo,
								Object... datas) {
							String result = responseInfo.result;
							// Uses the raw ResultData type because only the result code and
							// message are read.
							ResultData resultData = MyBaseUtils
									.getJsonData(result,
											new TypeToken<ResultData>() {
											});
							if (resultData.getResult() == 0) {
								MainApp.getInstance().setUserData(null);
								MainApp.getInstance().setLogin(false);

								LocalBroadcastManager
										.getInstance(getApplicationContext())
										.sendBroadcast(
												new Intent(
														"EXITRECEIVER"));

								SettingsActivity.this.finish();

							} else {
								Toast.makeText(getApplicationContext(),
										resultData.getMessage(), Toast.LENGTH_SHORT).show();
							}
						}

						@Override
						public void failure(HttpException error, String msg,
								Object... datas) {

						}
					});
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with MobclickAgent.onPause in onPause so Umeng analytics records this screen's
		// session.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Frees the image memory cache each time the screen is left.
		ImageLoader.getInstance().clearMemoryCache();
		MobclickAgent.onPause(this);
	}

}
