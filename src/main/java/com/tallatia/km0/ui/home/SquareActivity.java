/*
 * Shows the square feed: a pull-to-refresh list of posts fetched by POST from Globle.getSquare(),
 * replaced on a top refresh and extended when the list is scrolled to the bottom. getLastList
 * handles both cases: maxNum 0 means reload, and any other value is sent as maxnum for paging.
 * GetLastListTask then replaces or appends the adapter data and hides the loading rows. Two local
 * broadcast receivers, registered in onCreate and unregistered in onDestroy, patch the items on
 * screen when a post changes, is removed, or its author's follow state flips.
 */
package com.tallatia.km0.ui.home;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.quadavex.mytools.utils.MyBaseUtils;
import com.quadavex.mytools.utils.MyScrollListener;
import com.quadavex.mytools.utils.adapter.MyBaseListAdapter;
import com.quadavex.mytools.widget.HeaderBarView;
import com.quadavex.mytools.widget.bounce.MyPullRefresh;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;
import com.tallatia.km0.R;
import com.tallatia.km0.data.PostItemData;
import com.tallatia.km0.data.ResultData;
import com.tallatia.km0.data.UserData;
import com.tallatia.km0.data.UserInfo;
import com.tallatia.km0.main.Globle;
import com.tallatia.km0.main.MainApp;
import com.tallatia.km0.ui.common.PostListSimpleAdapter;
import com.tallatia.km0.ui.post.NewPostSimpleActivity;
import com.tallatia.km0.ui.post.PostDetailActivity;
import com.tallatia.km0.utils.BaseTask;
import com.tallatia.km0.utils.CommonUtils;
import com.tallatia.km0.utils.PostDataChangeReceiver;
import com.tallatia.km0.utils.UserInfoReceiver;

import java.util.ArrayList;

/**
 * 广场
 */
public class SquareActivity extends Activity {
	private MyPullRefresh myPullRefresh;
	private ListView lvContent;
	/**
	 * Inner content views of the inflated header and footer rows; their visibility marks a request
	 * in flight and is used as the lock against duplicate requests in getLastList.
	 */
	private View loadingTop, loadingBottom;
	private HeaderBarView mHeaderBarView;
	private PostListSimpleAdapter postListAdapter;
	private PostDataChangeReceiver postDataChangeReceiver;
	private UserInfoReceiver userInfoReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_square);
		// 注册接受数据监听广播
		postDataChangeReceiver = new PostDataChangeReceiver(
				new PostDataChangeReceiver.PostDataChangeListener() {

					@Override
					public void postDataChange(PostItemData newPostItemData) {
						// Finds the first shown post with the same pid and swaps in the new object
						// at that index; a post not in the list is ignored.
						for (PostItemData postItemData : postListAdapter
								.getDatas()) {
							if (postItemData.getPid() == newPostItemData
									.getPid()) {
								postListAdapter.upDateData(newPostItemData,
										postListAdapter.getDatas().indexOf(
												postItemData));
								break;
							}
						}
					}

					@Override
					public void postRemove(PostItemData postItemData) {
						// Only the first post with a matching pid is removed, and the loop stops
						// right after, so it never keeps iterating the list it just changed.
						for (PostItemData postItemDataTemp : postListAdapter
								.getDatas()) {
							if (postItemDataTemp.getPid() == postItemData
									.getPid()) {
								postListAdapter.removeData(postItemDataTemp);
								break;
							}
						}
					}
				});
		userInfoReceiver = new UserInfoReceiver(new UserInfoReceiver.UserInfoListener() {

			@Override
			public void getUserInfo(UserInfo userInfo) {
				// 当前用户信息更新时刷新列表
				if (userInfo == MainApp.getInstance().getUserInfo()) {
					getLastList(0);
				}
			}

			/**
			 * 关注或取消关注
			 */
			@Override
			public void attentionChange(String uid) {
				// There is no break, so every post by that uid is toggled, for example three posts
				// by the same author all flip from 0 to 1. Each match also triggers an adapter
				// refresh and a detail refresh.
				for (PostItemData postItemData : postListAdapter.getDatas()) {
					if (postItemData.getUid() == Integer.valueOf(uid)) {
						if (postItemData.isAttent_if() == 0) {
							postItemData.setAttent_if(1);
						} else {
							postItemData.setAttent_if(0);
						}
						postListAdapter.upDateData();
						// 刷新详情
						CommonUtils.refreshPost(String.valueOf(postItemData
								.getPid()), postItemData.getType(),
								SquareActivity.this);
					}
				}
			}
		});
		// Both receivers use LocalBroadcastManager, so only broadcasts sent in-process with these
		// action strings reach them.
		IntentFilter intentFilterUser = new IntentFilter("ATTNTIONCHANGE");
		intentFilterUser.addAction("MINEUSERINFORECEIVER");
		LocalBroadcastManager.getInstance(this).registerReceiver(userInfoReceiver, intentFilterUser);
		IntentFilter intentFilter = new IntentFilter(
				"POSTDATACHANGERECEIVER");
		intentFilter.addAction("POSTREMOVE");
		LocalBroadcastManager.getInstance(this).registerReceiver(
				postDataChangeReceiver, intentFilter);
		// initView must run first: it adds the header and footer rows that initControl's
		// setAdapter call then wraps.
		initView();
		initControl();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Request code 0 is the new-post screen opened from the right header button. On success,
		// the returned "data" extra opens the new post's detail, and the feed reloads from the
		// top.
		case 0:
			if (resultCode == RESULT_OK) {
				startActivity(new Intent(SquareActivity.this,
						PostDetailActivity.class).putExtra("data",
						data.getStringExtra("data")));
				getLastList(0);
			}
			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The null checks and resets keep a second onDestroy pass from unregistering a receiver
		// twice.
		if (postDataChangeReceiver != null) {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(
					postDataChangeReceiver);
			postDataChangeReceiver = null;
		}
		if (userInfoReceiver != null) {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(
					userInfoReceiver);
			userInfoReceiver = null;
		}
	}

	protected void initView() {
		lvContent = (ListView) findViewById(R.id.lv_content_fragment_sqaure);
		myPullRefresh = (MyPullRefresh) findViewById(R.id.pr_content_fragment_sqaure);
		View footer = new View(this);
		footer.setLayoutParams(new AbsListView.LayoutParams(1, getResources()
				.getDimensionPixelSize(R.dimen.common_space_big)));
		// The same loading layout is inflated twice so the top and bottom indicators are
		// independent views that can be shown separately.
		View layLoadingTop = LayoutInflater.from(this).inflate(
				R.layout.lay_loading, null);
		loadingTop = layLoadingTop
				.findViewById(R.id.lay_content_lay_loading);
		View layLoadingBottom = LayoutInflater.from(this).inflate(
				R.layout.lay_loading, null);
		loadingBottom = layLoadingBottom
				.findViewById(R.id.lay_content_lay_loading);
		// Passing false as isSelectable keeps the loading rows from receiving item clicks, so
		// onItemClick only sees real posts.
		lvContent.addHeaderView(layLoadingTop, null, false);
		lvContent.addFooterView(layLoadingBottom, null, false);
		mHeaderBarView = (HeaderBarView) findViewById(R.id.hb_square_activity);
		mHeaderBarView.getButtonLeft().setCompoundDrawablesWithIntrinsicBounds(
				getResources().getDrawable(R.drawable.icon_back_km0), null,
				null, null);
		mHeaderBarView.getButtonLeft().setLeftDrawableSize(0.5f);
		mHeaderBarView.getButtonLeft().setBackgroundColor(Color.TRANSPARENT);
		mHeaderBarView.getButtonRight().setCompoundDrawablesWithIntrinsicBounds(
				getResources().getDrawable(R.drawable.icon_post), null,
				null, null);
		mHeaderBarView.getButtonRight().setLeftDrawableSize(0.5f);
		mHeaderBarView.getContentView().setBackgroundColor(
				getResources().getColor(R.color.GRAY_MAIN_KM0));
		mHeaderBarView.setTitle("广场");
	}

	protected void initControl() {
		mHeaderBarView.setHeaderBarListener(new HeaderBarView.HeaderBarListener() {

			@Override
			public void rightButtonClick(View v) {
				startActivityForResult(new Intent(SquareActivity.this,
						NewPostSimpleActivity.class), 0);
			}

			@Override
			public void leftButtonClick(View v) {
				finish();
			}
		});
		postListAdapter = new PostListSimpleAdapter(this,
				new ArrayList<PostItemData>(), new MyBaseListAdapter.MyBaseListAdapterListener() {

					@Override
					public void watchItemSize(int size) {

					}
				});
		lvContent.setAdapter(postListAdapter);
		// getItemAtPosition already accounts for the header row, so position maps to the right
		// post. The post is serialized to JSON under the "data" key that PostDetailActivity reads,
		// the same key used in onActivityResult.
		lvContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Gson gson = new Gson();
				startActivity(new Intent(SquareActivity.this,
						PostDetailActivity.class).putExtra("data", gson
						.toJson(parent.getItemAtPosition(position))));
			}
		});
		lvContent.setOnScrollListener(new MyScrollListener(
				new MyScrollListener.MyScrollListenerWatcher() {

					@Override
					public void top() {
						myPullRefresh.ifHeaderBounce(true);
					}

					@Override
					public void bottom() {
						if (!myPullRefresh.isBottom()) {
							// 防止重复加载
							myPullRefresh.setBottom(true);
							// The adapter count is the number of posts loaded so far, for example
							// 20, which is sent as maxnum so the server returns what follows.
							getLastList(postListAdapter.getCount());
						}
					}

					@Override
					public void noTop() {
						myPullRefresh.ifHeaderBounce(false);
					}

					@Override
					public void noBottom() {
						// Clearing the flag once the list leaves the bottom lets the next arrival
						// at the bottom load another page.
						myPullRefresh.setBottom(false);
						myPullRefresh.ifFooterBounce(false);
					}
				}));
		myPullRefresh
				.setPullRefreshListener(new MyPullRefresh.MyPullRefreshListener() {

					@Override
					public void refreshTop() {
						// A top pull reuses the reload path, so it is skipped while a top load is
						// already showing its indicator.
						getLastList(0);
					}

					@Override
					public void refreshBottom() {
						
					}
				});
		getLastList(0);
	}

	/**
	 * 获取最新列表
	 */
	private void getLastList(int maxNum) {
		RequestParams requestParams = new RequestParams();
		// 加载更多的参数
		if (maxNum != 0) {
			requestParams.addBodyParameter("maxnum", String.valueOf(maxNum));
			// isShown is true only while the indicator is visible, so a second load of the same
			// kind returns until the running task hides it. Top and bottom loads are locked
			// separately.
			if (loadingBottom.isShown()) {
				return;
			} else {
				loadingBottom.setVisibility(View.VISIBLE);
			}
		} else {
			if (loadingTop.isShown()) {
				return;
			} else {
				loadingTop.setVisibility(View.VISIBLE);
			}
		}
		// thirty_uid is sent only when a user is logged in; otherwise the request goes out without
		// it.
		UserData userData = MainApp.getInstance().getUserData(true);
		if (userData != null) {
			requestParams.addBodyParameter("thirty_uid",
					userData.getThirty_uid());
		}
		MainApp.getInstance()
				.getHttpUtils()
				.send(HttpRequest.HttpMethod.POST, Globle.getSquare(), requestParams,
						new GetLastListTask(SquareActivity.this, null, maxNum));
	}

	/**
	 * Carries the maxNum of the request that created it, so the response knows whether to replace
	 * the list (0) or append a page.
	 */
	class GetLastListTask extends BaseTask<String> {
		private int maxNum = 0;

		public GetLastListTask(Context context, Dialog dialog) {
			super(context, dialog);
		}

		public GetLastListTask(Context context, Dialog dialog, int maxNum) {
			super(context, dialog);
			this.maxNum = maxNum;
		}

		@Override
		public void success(ResponseInfo<String> responseInfo, Object... datas) {
			String result = responseInfo.result;
			ResultData<ArrayList<PostItemData>> resultData = MyBaseUtils
					.getJsonData(result,
							new TypeToken<ResultData<ArrayList<PostItemData>>>() {
							});
			// A reload replaces everything with the response, while a page is added item by item
			// after the current posts.
			if (maxNum == 0) {
				postListAdapter.upDateData(resultData.getData());
			} else {
				for (PostItemData postItemData : resultData.getData()) {
					postListAdapter.addData(postItemData);
				}
			}
			// Both indicators are hidden on success and on failure, which releases the in-flight
			// lock in getLastList either way.
			loadingTop.setVisibility(View.GONE);
			loadingBottom.setVisibility(View.GONE);
		}

		@Override
		public void failure(HttpException error, String msg, Object... datas) {
			loadingTop.setVisibility(View.GONE);
			loadingBottom.setVisibility(View.GONE);
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		
	}
}
