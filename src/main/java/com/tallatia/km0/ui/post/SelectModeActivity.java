/*
 * Shows a grid of module entries taken from MainApp's getFormeDatas list and returns the tapped
 * entry to the caller as JSON. The list is reloaded on every onResume and whenever a local
 * broadcast with action "FORMEREFRESHRECEIVER" arrives. The receiver is registered in onCreate and
 * unregistered in onDestroy. Back, and the left header button, finish with RESULT_CANCELED; a grid
 * tap finishes with RESULT_OK and the entry under "data".
 */
package com.tallatia.km0.ui.post;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.quadavex.mytools.utils.adapter.MyBaseListAdapter;
import com.quadavex.mytools.widget.HeaderBarView;
import com.google.gson.Gson;
import com.tallatia.km0.R;
import com.tallatia.km0.main.MainApp;
import com.tallatia.km0.utils.FormeRefreshReceiver;
import com.umeng.analytics.MobclickAgent;

public class SelectModeActivity extends Activity {

	private HeaderBarView mHeaderBarView;

	private GridView gvContent;

	private SelectModeListAdapter selectModeListAdapter;

	private FormeRefreshReceiver formeRefreshReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_mode);

		formeRefreshReceiver = new FormeRefreshReceiver(new FormeRefreshReceiver.FormeRefreshListener() {

			@Override
			public void formeRefresh() {
				// Reads selectModeListAdapter, which is assigned later in onCreate by initControl.
				selectModeListAdapter.upDateData(MainApp.getInstance().getFormeDatas());
			}
		});
		// LocalBroadcastManager delivers only broadcasts sent within this app's process; this
		// registration is removed in onDestroy.
		LocalBroadcastManager.getInstance(this).registerReceiver(formeRefreshReceiver, new IntentFilter("FORMEREFRESHRECEIVER"));

		initView();
		initControl();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Reloading on every resume shows the current list when the user comes back to this
		// screen.
		selectModeListAdapter.upDateData(MainApp.getInstance().getFormeDatas());
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (formeRefreshReceiver != null)
			LocalBroadcastManager.getInstance(this).unregisterReceiver(formeRefreshReceiver);
	}

	private void initView() {
		mHeaderBarView = (HeaderBarView) findViewById(R.id.hb_select_mode_activity);
		gvContent = (GridView) findViewById(R.id.gv_content_select_mode_activity);

		mHeaderBarView.getContentView().setBackgroundColor(getResources().getColor(R.color.GRAY_MAIN_KM0));

		mHeaderBarView.setTitle("选择模块");
		mHeaderBarView.getButtonLeft().setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_back_km0), null, null, null);
		mHeaderBarView.getButtonLeft().setText("返回");
		mHeaderBarView.getButtonLeft().setLeftDrawableSize(0.5f);
		mHeaderBarView.getButtonLeft().setBackgroundColor(Color.TRANSPARENT);
		// The right button is hidden, which is why rightButtonClick below does nothing.
		mHeaderBarView.getButtonRight().setVisibility(View.GONE);
	}

	private void initControl() {

		mHeaderBarView.setHeaderBarListener(new HeaderBarView.HeaderBarListener() {

			@Override
			public void rightButtonClick(View view) {

			}

			@Override
			public void leftButtonClick(View view) {
				SelectModeActivity.this.setResult(RESULT_CANCELED);
				SelectModeActivity.this.finish();
			}
		});

		// The application context is enough here because SelectModeListAdapter, unlike
		// SelectImagesAdapter, never casts its context to an Activity.
		selectModeListAdapter = new SelectModeListAdapter(getApplicationContext(), MainApp.getInstance().getFormeDatas(), new MyBaseListAdapter.MyBaseListAdapterListener() {

			@Override
			public void watchItemSize(int itemSize) {
			}
		});

		gvContent.setAdapter(selectModeListAdapter);
		gvContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				Gson gson = new Gson();

				// The tapped FormeData is serialized by Gson, so the caller must parse the "data"
				// extra back into the same class.
				setResult(RESULT_OK, new Intent().putExtra("data", gson.toJson(parent.getItemAtPosition(position))));

				finish();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			SelectModeActivity.this.setResult(RESULT_CANCELED);
			break;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

}
