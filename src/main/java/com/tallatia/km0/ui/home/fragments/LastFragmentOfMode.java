/*
 * Shows the newest posts of one forum section, named by a FormeData, loaded by a POST to
 * Globle.getModeLast() with that section's fid. setFormeData supplies the section before the
 * fragment is shown, as ModeFragment does. onSaveInstanceState stores it as JSON and onCreate
 * reads it back, so a fragment recreated from saved state still knows its section. The three
 * receivers work as in LastFragment: registered in onCreate, unregistered in onDestroy, and acting
 * on postListAdapter. The first page is requested from initControl, again on resume when the list
 * is empty, and whenever the adapter reports a size of 0. getLastList sends nothing while
 * formeData is null.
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
import com.tallatia.km0.data.FormeData;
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

public class LastFragmentOfMode extends MyFragment {

	/**
	 * Null until setFormeData is called or saved state restores it; while null, no request is
	 * sent.
	 */
	private FormeData formeData;
	private PostDataChangeReceiver postDataChangeReceiver;
	private UserInfoReceiver userInfoReceiver;
	private ExitReceiver exitReceiver;
	
	@Override
	protected int getLayoutById() {
		// The layout must contain lv_content_fragment_last_of_mode for initView.
		return R.layout.fragment_last_of_mode;
	}
	
	@Override
	public void onResume(){
		super.onResume();
		
		// An empty list on resume gets a fresh first-page request, for instance after a first load
		// that found formeData null or got back no posts. postListAdapter must already exist here.
		if(postListAdapter.getCount()==0){
			getLastList(0);
		}
	}
	
	@Override
	protected void doWhileVisible(){
		super.doWhileVisible();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// A fragment recreated by the system gets no setFormeData call, so this is where formeData
		// comes back. The key "formeData" must match the one written in onSaveInstanceState.
		// onCreate runs before the view is built, so the fid is ready when initControl calls
		// getLastList.
		if(savedInstanceState!=null){
			String formeDataStr = savedInstanceState.getString("formeData");
			if(formeDataStr!=null){
				formeData= MyBaseUtils.getJsonData(formeDataStr,new TypeToken<FormeData>(){});
			}
		}
		
		/**
		 * 监听帖子是否发生变化 删除或修改
		 */
		postDataChangeReceiver = new PostDataChangeReceiver(
				new PostDataChangeReceiver.PostDataChangeListener() {

					@Override
					public void postDataChange(PostItemData newPostItemData) {
						// 修改
						for (PostItemData postItemData : postListAdapter.getDatas()) {
							// As in LastFragment, the post is matched by pid and only the first
							// match is replaced.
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
								// Breaking right after the removal keeps the for-each from going
								// on over a list that has just changed.
								postListAdapter.removeData(postItemDataTemp);
								break;
							}
						}
					}
				});
		
		userInfoReceiver =new UserInfoReceiver(new UserInfoReceiver.UserInfoListener() {
			
			@Override
			public void getUserInfo(UserInfo userInfo) {
				postListAdapter.upDateData(true);
			}

			@Override
			public void attentionChange(String uid) {
				for(PostItemData postItemData:postListAdapter.getDatas()){
					// Every post by this uid flips its attent_if flag (0 to 1, any other value to
					// 0). Each flip redraws the list and calls CommonUtils.refreshPost with that
					// post's pid and type. A uid that is not numeric throws NumberFormatException.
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
				// The exit broadcast only redraws the list, through upDateData(true).
				postListAdapter.upDateData(true);
			}
		});
		// The action strings must equal the ones the senders broadcast, or the receivers never
		// fire.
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
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		
		// Receivers are released in onDestroy, the mirror of their registration in onCreate.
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
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		Gson gson = new Gson();
		// Gson writes a null formeData as the JSON text null, so the key is always present in the
		// bundle.
		outState.putString("formeData", gson.toJson(formeData));
	}

	private ListView lvContent;

	@Override
	protected void initView(View parent) {
		// initView must run before initControl, which uses lvContent.
		lvContent = (ListView) parent.findViewById(R.id.lv_content_fragment_last_of_mode);
	}

	private HttpUtils mHttpUtils;
	private PostListAdapter postListAdapter;

	@Override
	protected void initControl(View parent) {
		mHttpUtils = MainApp.getInstance().getHttpUtils();

		ArrayList<PostItemData> datas = new ArrayList<PostItemData>();
		
		// Under ModeFragment this resolves to its pager; any other parent leaves it null.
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
						//没有数据时自动请求
						if(size==0){
							getLastList(0);
						}
					}

				},viewPager);
		
		// 列表首尾留白
		View header = new View(getActivity());
		header.setLayoutParams(new AbsListView.LayoutParams(1,
				getActivity().getResources().getDimensionPixelSize(R.dimen.common_space_middle)));
		View footer = new View(getActivity());
		footer.setLayoutParams(new AbsListView.LayoutParams(1,
				getActivity().getResources().getDimensionPixelSize(R.dimen.common_space_middle)));
		// Two spacer views, the header and the footer, pad the list top and bottom by
		// common_space_middle; neither can be tapped as a post.
		lvContent.addHeaderView(header, null, false);
		lvContent.addFooterView(footer, null, false);
		
		// The adapter is set after the header and footer are added, which ListView needs on older
		// Android versions.
		lvContent.setAdapter(postListAdapter);
		// The scroll callbacks do nothing. Paging is never requested here, so getLastList is only
		// called with 0 and each response replaces the list.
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
		lvContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Gson gson = new Gson();
				// Because the header takes position 0, getItemAtPosition turns a tapped position
				// of 1 into the post at data index 0. That post goes to PostDetailActivity as
				// JSON.
				startActivity(new Intent(getActivity(),PostDetailActivity.class).putExtra("data", gson.toJson(parent.getItemAtPosition(position))));
			}
		});

		// If formeData is still null at this point, this call sends nothing, and the list waits
		// for onResume or a size report.
		getLastList(0);
	}
	
	/**
	 * Returns this so it can be chained onto the constructor, as ModeFragment does. It must be
	 * called before initControl for the first load to carry a fid.
	 */
	public LastFragmentOfMode setFormeData(FormeData formeData){
		this.formeData=formeData;
		
		return this;
	}
	
	/**
	 * 最新列表请求
	 * 
	 * @param maxNum
	 *            ”下拉“的最大值，用来做分页 0：刷新 默认值 不传就是0
	 */
	private void getLastList(int maxNum) {
		// Every request needs the section's fid, so the whole request is skipped without a
		// FormeData.
		if(formeData!=null){
			RequestParams requestParams = new RequestParams();
		
			if(maxNum!=0){
				//不等于0就是分页了
				requestParams.addBodyParameter("maxnum", String.valueOf(maxNum));
			}
	
			UserData userData = MainApp.getInstance().getUserData(true);
			if(userData!=null){
				requestParams.addBodyParameter("thirty_uid", userData.getThirty_uid());
			}
	
			// The section id goes out as text. Example: fid 7, maxNum 0 and a logged-in user send
			// "thirty_uid" and "fid"=7, with no "maxnum".
			requestParams.addBodyParameter("fid", String.valueOf(formeData.getFid()));
			
			mHttpUtils.send(HttpRequest.HttpMethod.POST,  Globle.getModeLast(),
					requestParams, new GetLastListTask(getActivity(), null,
							maxNum));
		}
	}

	class GetLastListTask extends BaseTask<String> {
		/**
		 * Stays 0 when the two-argument constructor is used, so any response is taken as a
		 * refresh.
		 */
		private int maxNum=0;

		public GetLastListTask(Context context, Dialog dialog) {
			super(context, dialog);
		}

		public GetLastListTask(Context context, Dialog dialog, int maxNum) {
			super(context, dialog);
			this.maxNum=maxNum;
		}

		@Override
		public void success(ResponseInfo<String> responseInfo, Object... datas) {
			String result = responseInfo.result;
			ResultData<ArrayList<PostItemData>> resultData = MyBaseUtils
					.getJsonData(
							result,
							new TypeToken<ResultData<ArrayList<PostItemData>>>() {
							});

			// An answer without data leaves the list as it is. With 0 the list is replaced;
			// otherwise posts are appended in order.
			if(resultData==null||resultData.getData()==null){
				return;
			}
			if(maxNum==0){
				//是刷新数据
				postListAdapter.upDateData(resultData.getData());
			}else{
				//是请求更多的数据
				for(PostItemData postItemData:resultData.getData()){
					postListAdapter.addData(postItemData);
				}
			}
		}

		@Override
		public void failure(HttpException error, String msg, Object... datas) {
		}
	}
}
