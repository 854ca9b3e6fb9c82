/*
 * Shows a list of recommended users fetched by a POST request, and opens a user's profile when a
 * row is tapped. getRecommend builds the request and passes a GetRecommendListTask as its
 * callback. The task's success method either replaces the adapter's rows or appends to them,
 * depending on the maxNum it was created with. The list is fetched again from the start whenever
 * the adapter reports an info change or the registered receiver reports a follow change. The
 * receiver is registered in onCreate and unregistered in onDestroy.
 */
package com.tallatia.km0.ui.recommend;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.quadavex.mytools.utils.MyBaseUtils;
import com.quadavex.mytools.utils.MyScrollListener;
import com.quadavex.mytools.utils.adapter.MyBaseListAdapter;
import com.quadavex.mytools.widget.HeaderBarView;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;
import com.tallatia.km0.R;
import com.tallatia.km0.data.AttentionUserData;
import com.tallatia.km0.data.ResultData;
import com.tallatia.km0.data.UserData;
import com.tallatia.km0.data.UserInfo;
import com.tallatia.km0.main.Globle;
import com.tallatia.km0.main.MainApp;
import com.tallatia.km0.ui.user.UserInfoActivity;
import com.tallatia.km0.utils.BaseTask;
import com.tallatia.km0.utils.UserInfoReceiver;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class RecommendUserActivity extends Activity {
	private HeaderBarView mHeaderBarView;
	private ListView lvContent;
	
	private RecommendUserListAdapter recommendUserListAdapter;
	

	private UserInfoReceiver userInfoReceiver;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recommend);

		// Only the follow-change callback does anything here; user-info deliveries are ignored. A
		// follow change for any uid reloads the whole list.
		userInfoReceiver = new UserInfoReceiver(new UserInfoReceiver.UserInfoListener() {
			
			@Override
			public void getUserInfo(UserInfo userInfo) {}
			
			@Override
			public void attentionChange(String uid) {
				getRecommend(0);
			}
		});
		
		// Registered with LocalBroadcastManager, so it only receives broadcasts sent in-process
		// through that manager; onDestroy holds the matching unregister.
		LocalBroadcastManager.getInstance(this).registerReceiver(userInfoReceiver,
				new IntentFilter(
						"ATTNTIONCHANGE"));
		initView();
		initControl();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		setContentView(new View(this));
		
		// Setting the field to null after unregistering makes this guard skip the unregister if
		// onDestroy runs again.
		if (userInfoReceiver != null) {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(userInfoReceiver);
			
			userInfoReceiver = null;
		}
	}
	
	
	private void initView() {
		mHeaderBarView = (HeaderBarView) findViewById(R.id.hb_recommend_activity);
		lvContent = (ListView) findViewById(R.id.lv_content_recommed_activity);
		
		mHeaderBarView.getButtonLeft().setCompoundDrawablesWithIntrinsicBounds(
				getResources().getDrawable(R.drawable.icon_back_km0), null, null,
				null);
		mHeaderBarView.getButtonLeft().setText("返回");
		mHeaderBarView.getButtonLeft().setLeftDrawableSize(0.5f);
		mHeaderBarView.getButtonLeft().setBackgroundColor(Color.TRANSPARENT);
		mHeaderBarView.getButtonRight().setVisibility(View.GONE);
		mHeaderBarView.getContentView().setBackgroundColor(getResources().getColor(R.color.GRAY_MAIN_KM0));
		mHeaderBarView.setTitle("\u63a8\u8350\u7528\u6237");
	}

	private void initControl() {
		mHeaderBarView.setHeaderBarListener(new HeaderBarView.HeaderBarListener() {
			
			@Override
			public void rightButtonClick(View v) {
				
			}
			
			@Override
			public void leftButtonClick(View v) {
				finish();
			}
		});
		
		
		// The adapter starts with an empty list, so no rows appear until the first request
		// succeeds.
		recommendUserListAdapter = new RecommendUserListAdapter(this,
				new ArrayList<AttentionUserData>(), new MyBaseListAdapter.MyBaseListAdapterListener() {

					@Override
					public void watchItemSize(int size) {
					}
				});

		lvContent.setAdapter(recommendUserListAdapter);
		lvContent.setOnScrollListener(new MyScrollListener(
				new MyScrollListener.MyScrollListenerWatcher() {
					@Override
					public void top() {
					}

					@Override
					public void noTop() {
					}

					@Override
					public void noBottom() {
					}

					@Override
					public void bottom() {
					}
				}));

		
		recommendUserListAdapter.setRecommendUserListener(new RecommendUserListAdapter.RecommendUserListener() {
			
			@Override
			public void infoChange() {
				getRecommend(0);
			}
		});
		
		lvContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The list has no header views, so position indexes the adapter directly. The uid
				// goes out as a string extra under "uid", which UserInfoActivity reads in its
				// onCreate.
				AttentionUserData attentionUserData = (AttentionUserData) recommendUserListAdapter.getItem(position);
				
				startActivity(new Intent(RecommendUserActivity.this, UserInfoActivity.class)
								.putExtra("uid", String.valueOf(attentionUserData.getUid())));
			}
		});
		// The initial load runs after the adapter is attached, so success has an adapter to fill.
		getRecommend(0);
	}
	
	/**
	 * Handles the response to one request. maxNum is the value that request was sent with: 0 means
	 * a fresh load that replaces the list, and any other value means the results extend it.
	 */
	class GetRecommendListTask extends BaseTask<String> {
		private int maxNum = 0;
		
		public GetRecommendListTask(Context context, Dialog dialog, int maxNum) {
			super(context, dialog);
			this.maxNum = maxNum;
		}

		@Override
		public void success(ResponseInfo<String> responseInfo, Object... datas) {
			String result = responseInfo.result;
			
			// The body is parsed as a ResultData that wraps a list of AttentionUserData.
			ResultData<ArrayList<AttentionUserData>> resultData = MyBaseUtils.getJsonData(result, new TypeToken<ResultData<ArrayList<AttentionUserData>>>(){});
			
			// For example, getRecommend(0) replaces every row, while a call with 20 would append
			// each returned user after the current rows.
			if (maxNum == 0) {
				recommendUserListAdapter.upDateData(resultData.getData());
			} else {
				
				for (AttentionUserData attentionUserData : resultData.getData()) {
					recommendUserListAdapter.addData(attentionUserData);
				}
			}
			
		}

		/**
		 * A failed request changes nothing, so the list keeps its previous rows.
		 */
		@Override
		public void failure(HttpException error, String msg, Object... datas) {
			
		}
		
	}
	
	/**
	 * maxnum is sent only when it is nonzero, so a fresh load has no maxnum field. thirty_uid is
	 * added only when MainApp returns user data; without it the request is still sent.
	 */
	private void getRecommend(int maxnum) {
		RequestParams params = new RequestParams();
		
		if (maxnum != 0) {
			params.addBodyParameter("maxnum", String.valueOf(maxnum));
		}
		
		UserData userData = MainApp.getInstance().getUserData(true);
		if (userData != null) {
			params.addBodyParameter("thirty_uid", userData.getThirty_uid());
		}
		MainApp.getInstance()
				.getHttpUtils()
				.send(HttpRequest.HttpMethod.POST, Globle.getGetRecommendUser(), params,
						new GetRecommendListTask(this, null, maxnum));
	}
	
	
	
	@Override
	public void onResume() {
		super.onResume();
		// Paired with the MobclickAgent.onPause call in onPause for the analytics library's page
		// tracking.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
