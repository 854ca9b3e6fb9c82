/*
 * Shows the newest posts in a list, loaded by a POST to Globle.getGetLastChosen(), and keeps that
 * list in step with local broadcasts. onCreate builds three receivers and registers them with
 * LocalBroadcastManager, and onDestroy unregisters them. Their callbacks edit or redraw
 * postListAdapter, which initControl creates. initControl runs after initView has found the
 * ListView. It builds the adapter with the parent fragment's ViewPager, adds spacers and a click
 * handler, then sends the first request. GetLastListTask either replaces or extends the adapter's
 * data, depending on the maxNum it was built with.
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
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.quadavex.mytools.utils.MyBaseUtils;
import com.quadavex.mytools.utils.MyFragment;
import com.quadavex.mytools.utils.MyScrollListener;
import com.quadavex.mytools.utils.adapter.MyBaseListAdapter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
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
import com.tallatia.km0.ui.post.PostDetailActivity;
import com.tallatia.km0.utils.BaseTask;
import com.tallatia.km0.utils.CommonUtils;
import com.tallatia.km0.utils.ExitReceiver;
import com.tallatia.km0.utils.PostDataChangeReceiver;
import com.tallatia.km0.utils.UserInfoReceiver;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 最新帖子列表
 * 
 */

public class LastFragment extends MyFragment {

	/**
	 * Each receiver is created and registered in onCreate, then unregistered and set to null in
	 * onDestroy; the null checks there skip any receiver already released.
	 */
	private UserInfoReceiver userInfoReceiver;
	private PostDataChangeReceiver postDataChangeReceiver;
	private ExitReceiver exitReceiver;

	@Override
	protected int getLayoutById() {
		// The inflated layout must contain lv_content_fragment_last, because initView looks that
		// id up and casts it to ListView.
		return R.layout.fragment_last;
	}
	
	@Override
	public void onResume(){
		super.onResume();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		/**
		 * 监听帖子是否发生变化 删除或修改
		 */
		postDataChangeReceiver = new PostDataChangeReceiver(
				new PostDataChangeReceiver.PostDataChangeListener() {

					@Override
					public void postDataChange(PostItemData newPostItemData) {
						// 修改
						for (PostItemData postItemData : postListAdapter.getDatas()) {
							// Posts are matched by pid. The element found is passed to indexOf to
							// get its slot, and the break means only the first post with that pid
							// is replaced.
							if (postItemData.getPid() == newPostItemData.getPid()) {
								postListAdapter.upDateData(newPostItemData, postListAdapter.getDatas().indexOf(postItemData));
								break;
							}
						}
					}

					@Override
					public void postRemove(PostItemData postItemData) {

						// 删除 post
						for (PostItemData postItemDataTemp : postListAdapter.getDatas()) {
							if (postItemDataTemp.getPid() == postItemData.getPid()) {
								// If getDatas hands back the adapter's live list, going on with
								// the for-each after removing from it would throw
								// ConcurrentModificationException; the break ends the loop first.
								postListAdapter.removeData(postItemDataTemp);
								break;
							}
						}
					}
				});
		
		userInfoReceiver =new UserInfoReceiver(new UserInfoReceiver.UserInfoListener() {
			
			@Override
			public void getUserInfo(UserInfo userInfo) {
				// A change to the user's own info only redraws the list, through upDateData(true);
				// no post data is touched.
				postListAdapter.upDateData(true);
			}

			@Override
			public void attentionChange(String uid) {
				// There is no break here, so every post by that uid is handled. A value of 0
				// becomes 1 and anything else becomes 0. Example: three posts by uid "42", all at
				// 0, end up at 1, with three redraws and three refreshPost calls. A uid that is
				// not numeric makes Integer.valueOf throw NumberFormatException.
				for(PostItemData postItemData:postListAdapter.getDatas()){
					if(postItemData.getUid()==Integer.valueOf(uid)){
						if(postItemData.isAttent_if()==0){
							postItemData.setAttent_if(1);
						}else{
							postItemData.setAttent_if(0);
						}
						
						postListAdapter.upDateData();
						
						CommonUtils.refreshPost(String.valueOf(postItemData.getPid()), postItemData.getType(), getActivity());
					}
				}
			}
		});
		
		exitReceiver = new ExitReceiver(new ExitReceiver.ExitListener() {
			
			@Override
			public void exit() {
				// On the exit broadcast the list is only redrawn, the same way as after a user
				// info change.
				postListAdapter.upDateData(true);
			}
		});
		// The action strings must match the senders' exactly; one receiver may listen to several
		// actions, as the two filters below do.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(exitReceiver, new IntentFilter("EXITRECEIVER"));
		
		IntentFilter intentFilterUser = new IntentFilter("ATTNTIONCHANGE");//关注状态改变
		intentFilterUser.addAction("MINEUSERINFORECEIVER");//用户信息修改
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(userInfoReceiver, intentFilterUser);
		
		IntentFilter intentFilter = new IntentFilter("POSTDATACHANGERECEIVER");// 修改
		intentFilter.addAction("POSTREMOVE");// 删除
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(postDataChangeReceiver, intentFilter);
	}

	@Override
	public void onPause() {
		super.onPause();
		
		// Each pause empties the image loader's memory cache, so images shown afterwards have to
		// be loaded again rather than taken from memory.
		ImageLoader.getInstance().clearMemoryCache();
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		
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

	/**
	 * Assigned in initView and used by initControl, so initView has to run first.
	 */
	private ListView lvContent;

	@Override
	protected void initView(View parent) {
		lvContent = (ListView) parent.findViewById(R.id.lv_content_fragment_last);
	}

	private HttpUtils mHttpUtils;
	private PostListAdapter postListAdapter;

	@Override
	protected void initControl(View parent) {
		// The request client comes from MainApp and is shared, not built per fragment.
		mHttpUtils = MainApp.getInstance().getHttpUtils();

		// The list starts empty and is filled by the first response.
		ArrayList<PostItemData> datas = new ArrayList<PostItemData>();

		// When the parent is neither HomeFragment nor ModeFragment, viewPager stays null and the
		// adapter is given null.
		ViewPager viewPager =null;
		Fragment fragment = getParentFragment();
		if(fragment instanceof HomeFragment){
			viewPager = ((HomeFragment)fragment).getVpContent();
		}else if(fragment instanceof ModeFragment){
			viewPager = ((ModeFragment)fragment).getVpContent();
		}
		postListAdapter = new PostListAdapter(getActivity(), datas,
				new MyBaseListAdapter.MyBaseListAdapterListener() {

					@Override
					public void watchItemSize(int size) {
					}
				},viewPager);
		
		// 列表首尾留白
		View header = new View(getActivity());
		View footer = new View(getActivity());
		// Two 1-pixel-wide views of common_space_middle height are added as header and footer,
		// leaving blank space above the first post and below the last. Because of the header, list
		// positions are one higher than data indexes; getItemAtPosition accounts for that.
		header.setLayoutParams(new AbsListView.LayoutParams(1,
				getActivity().getResources().getDimensionPixelSize(R.dimen.common_space_middle)));
		footer.setLayoutParams(new AbsListView.LayoutParams(1,
				getActivity().getResources().getDimensionPixelSize(R.dimen.common_space_middle)));
		// Passing false as isSelectable means taps on the spacers are not delivered to the item
		// click listener.
		lvContent.addHeaderView(header, null, false);
		lvContent.addFooterView(footer, null, false);
		
		// Header and footer are added before setAdapter, which older Android versions require of
		// ListView.
		lvContent.setAdapter(postListAdapter);

		lvContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Gson gson = new Gson();
				// The tapped post is turned into JSON by Gson and passed to PostDetailActivity as
				// the "data" extra. Because the header takes position 0, tapping position 1 sends
				// the post at data index 0.
				startActivity(new Intent(getActivity(),PostDetailActivity.class).putExtra("data", gson.toJson(parent.getItemAtPosition(position))));
			}
		});
		// None of the scroll callbacks asks for more posts. So in this class getLastList is only
		// called with 0, and every response replaces the list.
		lvContent.setOnScrollListener(new MyScrollListener(new MyScrollListener.MyScrollListenerWatcher() {
			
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

		// The first page is requested as soon as the list is wired up.
		getLastList(0);
	}

	/**
	 * 最新列表请求
	 * 
	 * @param maxNum
	 *            ”下拉“的最大值，用来做分页 0：刷新 默认值 不传就是0
	 */
	private void getLastList(int maxNum) {
		// The body is built only from what is known. maxNum 20 with a logged-in user gives
		// "maxnum"=20 and "thirty_uid"; maxNum 0 with getUserData(true) returning null gives an
		// empty body.
		RequestParams requestParams = new RequestParams();

		if (maxNum != 0) {
			// 不等于0就是分页了
			requestParams.addBodyParameter("maxnum", String.valueOf(maxNum));
		}

		UserData userData = MainApp.getInstance().getUserData(true);
		if (userData != null) {
			requestParams.addBodyParameter("thirty_uid",
					userData.getThirty_uid());
		}

		// The task is handed the same maxNum, so its success handler knows whether to replace the
		// list or append to it.
		mHttpUtils.send(HttpRequest.HttpMethod.POST, Globle.getGetLastChosen(),
				requestParams, new GetLastListTask(getActivity(), null,
						maxNum));
	}

	/**
	 * A non-static inner class, so its callbacks reach the fragment's postListAdapter directly.
	 */
	class GetLastListTask extends BaseTask<String> {
		/**
		 * Stays 0 when the two-argument constructor is used, which makes any response replace the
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
					.getJsonData(
							result,
							new TypeToken<ResultData<ArrayList<PostItemData>>>() {
							});

			// With 0 the whole list is swapped through upDateData; any other value appends each
			// returned post in server order through addData.
			if (maxNum == 0) {
				// 是刷新数据
				postListAdapter.upDateData(resultData.getData());
			} else {
				// 是请求更多的数据
				for (PostItemData postItemData : resultData.getData()) {
					postListAdapter.addData(postItemData);
				}
			}
		}

		@Override
		public void failure(HttpException error, String msg, Object... datas) {
			Toast.makeText(getContext(), "", Toast.LENGTH_SHORT).show();
		}
	}
}
