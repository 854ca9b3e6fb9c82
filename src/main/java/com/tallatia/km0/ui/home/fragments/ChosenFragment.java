/*
 * Shows a list of posts beneath a rotating advertisement banner, and keeps both in step with
 * server responses and in-app local broadcasts. initControl builds the list with its header and
 * footer, then sends the first two POST requests. getChosenList hands its response to
 * GetChosenListTask, which either replaces or appends the list rows, while getAd rebuilds the
 * banner pages and their dot indicators. Receivers registered in onCreate and unregistered in
 * onDestroy patch single rows, toggle follow flags, reload both requests when user info arrives,
 * or pass the exit event to the adapter. onPause and onResume stop and restart banner rotation.
 */
package com.tallatia.km0.ui.home.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.quadavex.mytools.utils.MyBaseUtils;
import com.quadavex.mytools.utils.MyFragment;
import com.quadavex.mytools.utils.MyScrollListener;
import com.quadavex.mytools.utils.adapter.FragmentPagerAdapter;
import com.quadavex.mytools.utils.adapter.MyBaseListAdapter;
import com.quadavex.mytools.widget.MyTabLayout;
import com.quadavex.mytools.widget.viewpager.AutoScrollViewPager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;
import com.tallatia.km0.R;
import com.tallatia.km0.data.ADData;
import com.tallatia.km0.data.PostItemData;
import com.tallatia.km0.data.ResultData;
import com.tallatia.km0.data.UserData;
import com.tallatia.km0.data.UserInfo;
import com.tallatia.km0.main.Globle;
import com.tallatia.km0.main.MainApp;
import com.tallatia.km0.ui.common.PostListAdapter;
import com.tallatia.km0.ui.post.PostDetailActivity;
import com.tallatia.km0.utils.BaseTask;
import com.tallatia.km0.utils.CommonUtils;
import com.tallatia.km0.utils.ExitReceiver;
import com.tallatia.km0.utils.PostDataChangeReceiver;
import com.tallatia.km0.utils.UserInfoReceiver;

import java.util.ArrayList;
import java.util.HashMap;

public class ChosenFragment extends MyFragment {

	private View header;
	private View footer;
	private HttpUtils mHttpUtils;
	private PostListAdapter mPostListAdapter;
	private FragmentPagerAdapter adAdapter;
	private MyTabLayout latTabHeader;
	/**
	 * Banner pages are kept across getAd calls, so existing AdFragment instances are reused and
	 * only the surplus is trimmed.
	 */
	private ArrayList<Fragment> adFragments = new ArrayList<Fragment>();
	private ListView lvContent;

	private AutoScrollViewPager mAutoScrollViewPager;
	private PostDataChangeReceiver postDataChangeReceiver;
	private UserInfoReceiver userInfoReceiver;
	private ExitReceiver exitReceiver;

	@Override
	protected int getLayoutById() {
		return R.layout.fragment_chosen;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		postDataChangeReceiver = new PostDataChangeReceiver(
				new PostDataChangeReceiver.PostDataChangeListener() {

					@Override
					public void postDataChange(PostItemData newPostItemData) {
						// Rows are matched by pid, and the first match is replaced at its own
						// index. The loop breaks right after the update, so it does not continue
						// over the changed list.
						for (PostItemData postItemData : mPostListAdapter
								.getDatas()) {
							if (postItemData.getPid() == newPostItemData
									.getPid()) {
								mPostListAdapter
										.upDateData(
												newPostItemData,
												mPostListAdapter.getDatas()
														.indexOf(postItemData));
								break;
							}
						}
					}

					@Override
					public void postRemove(PostItemData postItemData) {
						// removeData changes the list this for-each is walking, so the loop breaks
						// straight after the one matching removal.
						for (PostItemData postItemDataTemp : mPostListAdapter
								.getDatas()) {
							if (postItemDataTemp.getPid() == postItemData
									.getPid()) {
								mPostListAdapter.removeData(postItemDataTemp);
								break;
							}
						}
					}
				});
		userInfoReceiver = new UserInfoReceiver(new UserInfoReceiver.UserInfoListener() {
			@Override
			public void getUserInfo(UserInfo userInfo) {
				// New user info reloads the first page (maxNum 0 replaces every row) and
				// re-requests the banner.
				getChosenList(0);
				getAd();
			}

			@Override
			public void attentionChange(String uid) {
				// The loop has no break, so every row by that uid flips attent_if between 0 and 1.
				// This keeps several posts by the same author consistent, and each changed row
				// also triggers refreshPost with its pid and type.
				for (PostItemData postItemData : mPostListAdapter.getDatas()) {
					if (postItemData.getUid() == Integer.valueOf(uid)) {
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
		exitReceiver = new ExitReceiver(new ExitReceiver.ExitListener() {
			@Override
			public void exit() {
				mPostListAdapter.upDateData(true);
			}
		});
		// The receivers go through LocalBroadcastManager, so only broadcasts sent inside this
		// process reach them, and onDestroy must unregister through the same manager.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
				exitReceiver, new IntentFilter("EXITRECEIVER"));
		IntentFilter intentFilterUser = new IntentFilter(
				"ATTNTIONCHANGE");
		intentFilterUser.addAction("MINEUSERINFORECEIVER");
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
				userInfoReceiver, intentFilterUser);
		IntentFilter intentFilter = new IntentFilter(
				"POSTDATACHANGERECEIVER");
		intentFilter.addAction("POSTREMOVE");
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
				postDataChangeReceiver, intentFilter);
	}

	@Override
	protected void initView(View parent) {
		lvContent = (ListView) parent.findViewById(R.id.lv_content_fragment_chosen);
	}

	@Override
	public void onPause() {
		super.onPause();
		if (mAutoScrollViewPager != null) {
			mAutoScrollViewPager.stopAutoScroll();
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		if (mAutoScrollViewPager != null) {
			// Rotation every 5000 ms runs only with two or more pages. With one page, or before
			// getAd has produced an adapter, any running rotation is stopped.
			if (adAdapter != null && adAdapter.getCount() > 1) {
				mAutoScrollViewPager.startAutoScroll(5000);
				mAutoScrollViewPager.setInterval(5000);
			} else {
				mAutoScrollViewPager.stopAutoScroll();
			}
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Each receiver is unregistered once and then nulled, so the null checks skip receivers
		// that are already gone.
		if (postDataChangeReceiver != null) {
			LocalBroadcastManager.getInstance(getActivity())
					.unregisterReceiver(postDataChangeReceiver);
			postDataChangeReceiver = null;
		}
		if (userInfoReceiver != null) {
			LocalBroadcastManager.getInstance(getActivity())
					.unregisterReceiver(userInfoReceiver);
			userInfoReceiver = null;
		}
		if (exitReceiver != null) {
			LocalBroadcastManager.getInstance(getActivity())
					.unregisterReceiver(exitReceiver);
			exitReceiver = null;
		}
	}

	@Override
	protected void initControl(View parent) {
		mHttpUtils = MainApp.getInstance().getHttpUtils();
		header = LayoutInflater.from(getActivity()).inflate(
				R.layout.lay_header_chosen, null);
		latTabHeader = (MyTabLayout) header
				.findViewById(R.id.lay_bottom_header_chosen);
		mAutoScrollViewPager = (AutoScrollViewPager) header
				.findViewById(R.id.vp_lay_header_chosen);
		// The adapter starts with an empty list, and rows arrive later through GetChosenListTask.
		ArrayList<PostItemData> itemDatas = new ArrayList<PostItemData>();
		ViewPager viewPager = null;
		// The ViewPager of a HomeFragment or ModeFragment parent is passed to the adapter. Under
		// any other parent, null is passed instead.
		Fragment fragment = getParentFragment();
		if (fragment instanceof HomeFragment) {
			viewPager = ((HomeFragment) fragment).getVpContent();
		} else if (fragment instanceof ModeFragment) {
			viewPager = ((ModeFragment) fragment).getVpContent();
		}
		mPostListAdapter = new PostListAdapter(getActivity(), itemDatas,
				new MyBaseListAdapter.MyBaseListAdapterListener() {
					@Override
					public void watchItemSize(int count) {
					}
				}, viewPager);
		// The footer is a spacer 1 pixel wide and common_space_middle tall, which leaves a gap
		// below the last post.
		footer = new View(getActivity());
		footer.setLayoutParams(new AbsListView.LayoutParams(1, getActivity()
				.getResources().getDimensionPixelSize(
						R.dimen.common_space_middle)));
		// Header and footer are added before setAdapter, as older ListView versions require.
		// Passing false for isSelectable keeps them out of selection and item clicks.
		lvContent.addFooterView(footer, null, false);
		lvContent.addHeaderView(header, null, false);
		lvContent.setAdapter(mPostListAdapter);
		lvContent.setOnScrollListener(new MyScrollListener(
				new MyScrollListener.MyScrollListenerWatcher() {

					@Override
					public void top() {

					}

					@Override
					public void bottom() {

					}

					@Override
					public void noTop() {

					}

					@Override
					public void noBottom() {

					}
				}));
		lvContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				// ListView wraps the adapter with its header and footer, so position counts the
				// header, and getItemAtPosition resolves through that wrapper: position 1 yields
				// the first post. The post is sent to PostDetailActivity as JSON under the "data"
				// extra.
				Gson gson = new Gson();
				startActivity(new Intent(getActivity(), PostDetailActivity.class).putExtra(
						"data", gson.toJson(adapterView.getItemAtPosition(position))));
			}
		});
		getChosenList(0);
		getAd();
	}

	/**
	 * maxNum 0 asks for the first page, and its result replaces the list. Any other value is sent
	 * as maxnum, and the rows that come back are appended. Without user data, thirty_uid is left
	 * out of the request.
	 */
	private void getChosenList(int maxNum) {
		RequestParams requestParams = new RequestParams();
		if (maxNum != 0) {
			requestParams.addBodyParameter("maxnum", String.valueOf(maxNum));
		}
		UserData userData = MainApp.getInstance().getUserData(true);
		if (userData != null) {
			requestParams.addBodyParameter("thirty_uid",
					userData.getThirty_uid());
		}
		// The task is given maxNum so that its success handler knows whether to replace or append.
		mHttpUtils.send(HttpRequest.HttpMethod.POST,
				Globle.getGetMainChosen(), requestParams,
				new GetChosenListTask(getActivity(), null, maxNum));
	}

	private void getAd() {
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter("advtkey", "home");
		mHttpUtils.send(HttpRequest.HttpMethod.POST, Globle.getGetAD(),
				requestParams, new BaseTask<String>(getActivity(), null) {

					@Override
					public void success(ResponseInfo<String> responseInfo,
							Object... datas) {
						String result = responseInfo.result;
						ResultData<ArrayList<ADData>> resultData = MyBaseUtils
								.getJsonData(
										result,
										new TypeToken<ResultData<ArrayList<ADData>>>() {
										});
						// A non-empty ad list shows the banner section and hides the v_footer
						// view, and an empty list does the reverse.
						if (resultData.getData().size() != 0) {
							header.findViewById(R.id.lay_main_header_chosen)
									.setVisibility(View.VISIBLE);
							header.findViewById(
									R.id.v_footer_lay_header_chosen)
									.setVisibility(View.GONE);
							HashMap<String, String> url_maps = new HashMap<String, String>();
							for (ADData adData : resultData.getData()) {
								url_maps.put(String.valueOf(adData.getPid()),
										adData.getPic_path());
							}
							latTabHeader.removeAllViews();
							// An AdFragment already at index i is reused with the new data, and a
							// new one is appended only when i is past the cached size. For
							// example, with 2 cached pages and 3 ads, pages 0 and 1 are updated
							// and page 2 is created.
							for (int i = 0; i < resultData.getData().size(); i++) {
								ADData adData = resultData.getData().get(i);
								if (i + 1 > adFragments.size()) {
									AdFragment adFragment = new AdFragment();
									adFragment.setAdData(adData);
									adFragments.add(adFragment);
								} else {
									((AdFragment) adFragments.get(i)).setAdData(adData);
								}
								// One dot per ad is inflated after removeAllViews clears the old
								// dots. Each dot is a square of common_tab_point_size with a
								// common_space_middle margin on every side.
								View point = LayoutInflater.from(getActivity())
										.inflate(
												R.layout.item_lay_top_scroller_circle,
												null);
								point.setId(new View(getActivity()).getId());
								latTabHeader.addView(point);
								int size = getResources()
										.getDimensionPixelOffset(
												R.dimen.common_tab_point_size);
								LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size,
										size);
								int margin = getResources()
										.getDimensionPixelOffset(
												R.dimen.common_space_middle);
								params.setMargins(margin, margin, margin,
										margin);
								point.setLayoutParams(params);
							}
							// drop ad pages left over from a longer earlier list
							for (int i = adFragments.size() - 1; i >= resultData
									.getData().size(); i--) {
								// Walking from the end lets remove(i) drop entries by index
								// without shifting the indices still to visit. For example, with 4
								// cached pages and 2 ads, indices 3 and then 2 are removed from
								// both the child fragment manager and the list.
								getChildFragmentManager().beginTransaction().remove(
										adFragments.get(i)).commit();
								adFragments.remove(i);
							}
							// The pager's views are cleared and rebound to the trimmed page list.
							// The returned adapter is kept so that onResume can check the page
							// count.
							mAutoScrollViewPager.removeAllViews();
							adAdapter = latTabHeader
									.bindPager(
											mAutoScrollViewPager,
											getChildFragmentManager(),
											adFragments,
											new FragmentPagerAdapter.ExtraPageChangeListener() {

												@Override
												public void controlerChange(int position) {
												}
											});
							// This applies the same rule as onResume: a single page stays still,
							// and two or more rotate every 5000 ms.
							if (resultData.getData().size() == 1) {
								mAutoScrollViewPager.stopAutoScroll();
							} else {
								mAutoScrollViewPager.startAutoScroll(5000);
								mAutoScrollViewPager.setInterval(5000);
							}
						} else {
							header.findViewById(R.id.lay_main_header_chosen)
									.setVisibility(View.GONE);
							header.findViewById(
									R.id.v_footer_lay_header_chosen)
									.setVisibility(View.VISIBLE);
						}
					}

					@Override
					public void failure(HttpException error, String msg,
							Object... datas) {
						Toast.makeText(getContext(), "", Toast.LENGTH_SHORT)
								.show();
					}
				});
	}

	/**
	 * This is the response handler for getChosenList. The two-argument constructor leaves maxNum
	 * at 0, which selects replace mode.
	 */
	class GetChosenListTask extends BaseTask<String> {
		private int maxNum = 0;

		public GetChosenListTask(Context context, Dialog dialog) {
			super(context, dialog);
		}

		public GetChosenListTask(Context context, Dialog dialog, int maxNum) {
			super(context, dialog);
			this.maxNum = maxNum;
		}

		@Override
		public void success(ResponseInfo<String> responseInfo, Object... datas) {
			String result = responseInfo.result;
			ResultData<ArrayList<PostItemData>> resultData = MyBaseUtils
					.getJsonData(
							result,
							new TypeToken<ResultData<ArrayList<PostItemData>>>() {
							});
			// With zero, the adapter's whole list is replaced as a refresh. Otherwise each
			// returned post is appended in the order the server sent it.
			if (maxNum == 0) {
				mPostListAdapter.upDateData(resultData.getData());
			} else {
				for (PostItemData postItemData : resultData.getData()) {
					mPostListAdapter.addData(postItemData);
				}
			}
		}

		@Override
		public void failure(HttpException error, String msg, Object... datas) {
		}
	}

}
