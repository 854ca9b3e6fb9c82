/*
 * Shows a list of posts fetched from the server: either the posts a user wrote or the posts they
 * collected, for the logged-in user or for another user set through setOtherUserInfo. Callers pick
 * the list with the chained setters, and both choices are saved and restored with the instance
 * state. initControl builds the adapter and loads the first page; onResume loads again whenever
 * the list is still empty. Local broadcasts keep the shown items in step with follow changes, post
 * edits and removals, and logout. GetLastListTask puts each response into the adapter, replacing
 * the list or appending to it depending on maxNum.
 */
package com.tallatia.km0.ui.mine;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.quadavex.mytools.utils.MyBaseUtils;
import com.quadavex.mytools.utils.MyFragment;
import com.quadavex.mytools.utils.MyScrollListener;
import com.quadavex.mytools.utils.adapter.MyBaseListAdapter;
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
import com.tallatia.km0.ui.common.PostListAdapter;
import com.tallatia.km0.ui.post.NewPostActivity;
import com.tallatia.km0.ui.post.PostDetailActivity;
import com.tallatia.km0.utils.BaseTask;
import com.tallatia.km0.utils.CommonUtils;
import com.tallatia.km0.utils.ExitReceiver;
import com.tallatia.km0.utils.PostDataChangeReceiver;
import com.tallatia.km0.utils.UserInfoReceiver;

import java.util.ArrayList;

public class PostFragment extends MyFragment implements View.OnClickListener {

	private ListView lvContent;
	private PostListAdapter mPostListAdapter;
	private Button btnNewPost;
	private View layNoPost;
	private TextView tvNoPost;
	private TextView tvNoPostHint;
	private UserInfoReceiver userInfoReceiver;
	private PostDataChangeReceiver postDataChangeReceiver;
	private ExitReceiver exitReceiver;
	/**
	 * Null means the list belongs to the logged-in user; non-null switches both the requested uid
	 * and the empty-state texts to this other user.
	 */
	private UserInfo otherUserInfo;

	/**
	 * Chooses the endpoint in getPostList and the empty-state text in initView; it is saved by
	 * name(), so renaming a constant breaks restoring older saved states.
	 */
	public enum PostBelongType {
		MINEPOST, COLLECT_POST
	}

	/**
	 * Read once by initView and on every getPostList call, so setType must run before the views
	 * are built for the texts to match.
	 */
	PostBelongType type = PostBelongType.MINEPOST;

	protected int getLayoutById() {
		return R.layout.fragment_post;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Restores the other user saved as JSON in onSaveInstanceState, and the list's type.
		// Without them, a recreated fragment would load the logged-in user's own posts instead.
		if (savedInstanceState != null) {

			String otherUserInfoData = savedInstanceState
					.getString("otherUserInfo");
			if (otherUserInfoData != null) {
				otherUserInfo = MyBaseUtils.getJsonData(otherUserInfoData,
						new TypeToken<UserInfo>() {
						});
			}
			// The default keeps the current type when the key is absent; a name that matches no
			// constant makes valueOf throw IllegalArgumentException.
			type = PostBelongType.valueOf(savedInstanceState.getString("type", type.name()));
		}

		userInfoReceiver = new UserInfoReceiver(
				new UserInfoReceiver.UserInfoListener() {

					@Override
					public void getUserInfo(UserInfo userInfo) {
					}

					@Override
					public void attentionChange(String uid) {

						// No break here: every listed post by that uid flips, so two posts by one
						// author both change and each gets its own refreshPost call.
						for (PostItemData postItemData : mPostListAdapter
								.getDatas()) {
							if (postItemData.getUid() == Integer.valueOf(uid)) {
								// Toggle rule: 0 becomes 1, and any other value becomes 0.
								if (postItemData.isAttent_if() == 0) {
									postItemData.setAttent_if(1);
								} else {
									postItemData.setAttent_if(0);
								}
								mPostListAdapter.upDateData();
								CommonUtils.refreshPost(
										String.valueOf(postItemData.getPid()),
										postItemData.getType(), getActivity());
							}
						}

					}
				});

		postDataChangeReceiver = new PostDataChangeReceiver(
				new PostDataChangeReceiver.PostDataChangeListener() {

					@Override
					public void postDataChange(PostItemData newPostItemData) {
						for (PostItemData postItemData : mPostListAdapter
								.getDatas()) {
							// Swaps in the new data at the index of the first item with the same
							// pid; the break stops after that first match.
							if (postItemData.getPid() == newPostItemData
									.getPid()) {
								mPostListAdapter.upDateData(
										newPostItemData,
										mPostListAdapter.getDatas().indexOf(
												postItemData));
								break;
							}
						}
					}

					@Override
					public void postRemove(PostItemData postItemData) {
						for (PostItemData postItemDataTemp : mPostListAdapter
								.getDatas()) {
							if (postItemDataTemp.getPid() == postItemData
									.getPid()) {
								// The break leaves the loop right after the removal, so iteration
								// does not go on over a list that has just changed.
								mPostListAdapter.removeData(postItemDataTemp);
								break;
							}
						}
					}
				});

		exitReceiver = new ExitReceiver(
				new ExitReceiver.ExitListener() {

					@Override
					public void exit() {
						// On logout the list is replaced with an empty one; onResume will then
						// fetch again because the count is 0.
						mPostListAdapter
								.upDateData(new ArrayList<PostItemData>());
					}
				});

		// These action strings must match the senders, e.g. SettingsActivity sends "EXITRECEIVER";
		// every receiver registered here is unregistered in onDestroy.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
				exitReceiver, new IntentFilter("EXITRECEIVER"));

		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
				userInfoReceiver,
				new IntentFilter("ATTNTIONCHANGE"));

		// One receiver handles both edit and removal broadcasts and tells them apart by their
		// action.
		IntentFilter intentFilter = new IntentFilter(
				"POSTDATACHANGERECEIVER");
		intentFilter.addAction("POSTREMOVE");
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
				postDataChangeReceiver, intentFilter);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		Gson gson = new Gson();
		// When otherUserInfo is null, Gson writes the text "null", so the key is always present in
		// the bundle.
		outState.putString("otherUserInfo", gson.toJson(otherUserInfo));
		outState.putString("type", type.name());
	}

	@Override
	protected void initView(View parent) {
		lvContent = (ListView) parent.findViewById(R.id.lv_content_fragment_post);
		tvNoPost = (TextView) parent.findViewById(R.id.tv_no_post_fragment_post);
		tvNoPostHint = (TextView) parent.findViewById(R.id.tv_hint_no_post_fragment_post);
		btnNewPost = (Button) parent.findViewById(R.id.btn_no_post_fragment_post);
		layNoPost = parent.findViewById(R.id.lay_no_post_fragment_post);

		// Four empty-state cases: own posts (with the new-post button), own collection, another
		// user's posts, another user's collection; the hint line is hidden for other users.
		if (otherUserInfo == null) {
			tvNoPost.setText("你还没有发布过帖子");
			tvNoPostHint.setText("去拍张照写点什么吧");
			if (type == PostBelongType.MINEPOST) {
				btnNewPost.setVisibility(View.VISIBLE);
			} else {
				tvNoPost.setText("你还没有收藏的帖子");
				tvNoPostHint.setText("你收藏过的内容将会显示在这里");
			}
		} else {
			tvNoPostHint.setVisibility(View.GONE);
			if (type == PostBelongType.MINEPOST) {
				tvNoPost.setText("Ta还没有发过帖子");
			} else {
				tvNoPost.setText("Ta还没有收藏过帖子");
			}
		}
	}

	@Override
	protected void initControl(View parent) {

		ArrayList<PostItemData> datas = new ArrayList<PostItemData>();
		// watchItemSize reports the item count after changes: size 0 shows the no-post layout,
		// anything else hides it.
		mPostListAdapter = new PostListAdapter(getActivity(), datas,
				new MyBaseListAdapter.MyBaseListAdapterListener() {

					@Override
					public void watchItemSize(int size) {
						if (size == 0) {
							layNoPost.setVisibility(View.VISIBLE);
						} else {
							layNoPost.setVisibility(View.GONE);
						}
					}
				},null);

		// Spacers sized by R.dimen.common_space_middle, placed before and after the items.
		View header = new View(getActivity());
		header.setLayoutParams(new AbsListView.LayoutParams(1, getActivity().getResources()
				.getDimensionPixelSize(R.dimen.common_space_middle)));
		View footer = new View(getActivity());
		footer.setLayoutParams(new AbsListView.LayoutParams(1, getActivity().getResources()
				.getDimensionPixelSize(R.dimen.common_space_middle)));
		// Spacers are added before setAdapter, which older Android versions require; passing false
		// makes them not selectable or clickable.
		lvContent.addFooterView(footer, null, false);
		lvContent.addHeaderView(header, null, false);
		lvContent.setAdapter(mPostListAdapter);
		
		lvContent.setOnScrollListener(new MyScrollListener(
				new MyScrollListener.MyScrollListenerWatcher() {

					@Override
					public void top() {
						if (mPostListAdapter.getCount() == 0) {
						}
					}

					@Override
					public void noTop() {

					}

					@Override
					public void bottom() {

					}

					@Override
					public void noBottom() {

					}
				}));

		// maxNum 0 requests the first page and replaces whatever the adapter holds.
		getPostList(0);

		lvContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Gson gson = new Gson();
				// getItemAtPosition on the ListView accounts for the header spacer, so position 1
				// maps to the first post; the item is passed as JSON in the "data" extra.
				startActivity(new Intent(getActivity(),
						PostDetailActivity.class).putExtra("data", gson
						.toJson(parent.getItemAtPosition(position))));
			}
		});

		btnNewPost.setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Also retries after a failed load, since failure leaves the list empty.
		if (mPostListAdapter.getCount() == 0) {
			getPostList(0);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Null checks plus clearing the fields make each unregister run at most once.
		if (postDataChangeReceiver != null) {
			LocalBroadcastManager.getInstance(getActivity())
					.unregisterReceiver(postDataChangeReceiver);
			postDataChangeReceiver = null;
		}
		if (userInfoReceiver != null) {
			LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(
					userInfoReceiver);
			userInfoReceiver = null;
		}
		if (exitReceiver != null) {
			LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(
					exitReceiver);
			exitReceiver = null;
		}
	}

	/**
	 * Sends no request when there is neither another user nor logged-in user data. maxNum 0 omits
	 * "maxnum" from the body; any other value is sent as "maxnum" and the results are appended.
	 * The uid of the other user takes priority over the logged-in user's uid.
	 */
	private void getPostList(int maxNum) {

		UserData userData = MainApp.getInstance().getUserData(true);
		if (otherUserInfo != null || userData != null) {
			RequestParams requestParams = new RequestParams();

			if (maxNum != 0) {
				requestParams.addBodyParameter("maxnum", String.valueOf(maxNum));
			}

			String uid;
			if (otherUserInfo != null) {
				uid = String.valueOf(otherUserInfo.getUid());
			} else {
				uid = String.valueOf(userData.getUid());
			}

			requestParams.addBodyParameter("uid", uid);

			// login_uid identifies the viewer and is added only when the app holds their UserInfo.
			UserInfo mine = MainApp.getInstance().getUserInfo();
			if (mine != null) {
				requestParams
						.addBodyParameter("login_uid", String.valueOf(mine.getUid()));
			}

			String url = Globle.getMinePost();
			if (type == PostBelongType.COLLECT_POST) {
				url = Globle.getMineCollect();
			}

			// maxNum is handed to the task so success knows whether to replace or append.
			MainApp.getInstance().getHttpUtils()
					.send(HttpRequest.HttpMethod.POST, url, requestParams,
							new GetLastListTask(getActivity(), null, maxNum));
		}
	}

	class GetLastListTask extends BaseTask<String> {

		/**
		 * Defaults to 0, so a task built with the two-argument constructor always replaces the
		 * list.
		 */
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
					.getJsonData(result, new TypeToken<ResultData<ArrayList<PostItemData>>>() {
							});
			// maxNum 0 replaces the list, otherwise the results are appended
			if (maxNum == 0) {
				mPostListAdapter.upDateData(resultData.getData());
			} else {
				for (PostItemData postItemData : resultData.getData()) {
					mPostListAdapter.addData(postItemData);
				}
			}
		}

		/**
		 * Failure leaves the adapter unchanged.
		 */
		@Override
		public void failure(HttpException error, String msg, Object... datas) {

		}

	}

	public UserInfo getOtherUserInfo() {
		return otherUserInfo;
	}

	/**
	 * Returns this for chaining, e.g. new
	 * PostFragment().setType(PostBelongType.COLLECT_POST).setOtherUserInfo(user).
	 */
	public PostFragment setOtherUserInfo(UserInfo otherUserInfo) {
		this.otherUserInfo = otherUserInfo;
		return this;
	}

	public PostBelongType getType() {
		return type;
	}

	public PostFragment setType(PostBelongType type) {
		this.type = type;
		return this;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// The new-post button is the only view registered with this listener.
			case R.id.btn_no_post_fragment_post :
				startActivity(new Intent(getActivity(),NewPostActivity.class));
				break;
		}
		
	}
}
