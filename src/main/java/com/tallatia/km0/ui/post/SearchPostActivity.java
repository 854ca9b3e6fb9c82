/*
 * Searches posts by keyword and pages the results into a list. searchPost posts the keys, plus
 * thirty_uid when a user exists, to the search endpoint. GetSearchListTask then replaces the list
 * when the request started at offset 0, or appends when the scroll listener asked for more at the
 * bottom. Two local broadcast receivers, registered in onCreate and removed in onDestroy, keep
 * listed posts in step with edits, removals and follow changes made on other screens. The keys
 * field holds the last searched keyword, and loadingBottom's visibility serves as the busy flag
 * for load-more requests.
 */
package com.tallatia.km0.ui.post;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.quadavex.mytools.utils.MyBaseUtils;
import com.quadavex.mytools.utils.MyScrollListener;
import com.quadavex.mytools.utils.MyScrollListener.MyScrollListenerWatcher;
import com.quadavex.mytools.utils.adapter.MyBaseListAdapter.MyBaseListAdapterListener;
import com.quadavex.mytools.widget.HeaderBarView;
import com.quadavex.mytools.widget.HeaderBarView.HeaderBarListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.tallatia.km0.R;
import com.tallatia.km0.data.PostItemData;
import com.tallatia.km0.data.ResultData;
import com.tallatia.km0.data.UserData;
import com.tallatia.km0.data.UserInfo;
import com.tallatia.km0.main.Globle;
import com.tallatia.km0.main.MainApp;
import com.tallatia.km0.ui.common.PostListAdapter;
import com.tallatia.km0.utils.BaseTask;
import com.tallatia.km0.utils.CommonUtils;
import com.tallatia.km0.utils.PostDataChangeReceiver;
import com.tallatia.km0.utils.PostDataChangeReceiver.PostDataChangeListener;
import com.tallatia.km0.utils.UserInfoReceiver;
import com.tallatia.km0.utils.UserInfoReceiver.UserInfoListener;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;

/**搜索帖子
 */
public class SearchPostActivity extends Activity implements OnClickListener,OnEditorActionListener {

	/**顶部标题栏**/
	private HeaderBarView mHeaderBarView;

	/**搜索**/
	private Button btnSearch;
	private EditText edSearch;
	
	/**内容**/
	private PtrClassicFrameLayout mClassicFrameLayout;
	private ListView lvContent;
	private PostListAdapter mPostListAdapter;
	private View loadingBottom;
	// 搜索关键字
	private String keys;
	
	/**帖子刷新接受器**/
	private PostDataChangeReceiver postDataChangeReceiver;
	/**用户数据刷新接受器**/
	private UserInfoReceiver userInfoReceiver;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_post);
		ImageLoader.getInstance().clearMemoryCache();

		postDataChangeReceiver=new PostDataChangeReceiver(new PostDataChangeListener() {
			@Override
			public void postDataChange(PostItemData newPostItemData) {
				// Only the first post with a matching pid is replaced, at its own index; posts not
				// in the list are ignored.
				for (PostItemData postItemData : mPostListAdapter.getDatas()) {
					if(postItemData.getPid()==newPostItemData.getPid()){
						mPostListAdapter.upDateData(newPostItemData,mPostListAdapter.getDatas().indexOf(postItemData));
						break;
					}
				}
			}
			@Override
			public void postRemove(PostItemData postItemData) {
				// Only the first post with a matching pid is removed, and the loop stops right
				// after the removal.
				for (PostItemData postItemDataTemp : mPostListAdapter.getDatas()) {
					if(postItemDataTemp.getPid()==postItemData.getPid()){
						mPostListAdapter.removeData(postItemDataTemp);
						break;
					}
				}
			}
		});
		
		userInfoReceiver=new UserInfoReceiver(new UserInfoListener() {
			@Override
			public void getUserInfo(UserInfo userInfo) {}
			@Override
			public void attentionChange(String uid) {
				// The uid string is parsed for each item, and a non-numeric value throws
				// NumberFormatException. Every post by that user has attent_if flipped between 0
				// and 1, and each match triggers a list refresh and a detail-screen refresh.
				for (PostItemData postItemData : mPostListAdapter.getDatas()) {
					if(postItemData.getUid()==Integer.valueOf(uid)){
						if(postItemData.isAttent_if()==0){
							postItemData.setAttent_if(1);
						}else{
							postItemData.setAttent_if(0);
						}
						mPostListAdapter.upDateData();
						
						//刷新详情界面
						CommonUtils.refreshPost(String.valueOf(postItemData.getPid()),postItemData.getType(),SearchPostActivity.this);
					}
				}
			}
		});
		
		// Follow changes arrive on "ATTNTIONCHANGE"; edits and removals share one receiver,
		// registered for both "POSTDATACHANGERECEIVER" and "POSTREMOVE".
		LocalBroadcastManager.getInstance(this).registerReceiver(userInfoReceiver, new IntentFilter("ATTNTIONCHANGE"));
		IntentFilter intentFilter=new IntentFilter("POSTDATACHANGERECEIVER");
		intentFilter.addAction("POSTREMOVE");
		LocalBroadcastManager.getInstance(this).registerReceiver(postDataChangeReceiver, intentFilter);
		
		initView();
		initControl();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		setContentView(new View(this));
		// Each receiver is unregistered and then nulled, so the null checks keep a second pass
		// from unregistering it again.
		if(postDataChangeReceiver!=null){
			LocalBroadcastManager.getInstance(this).unregisterReceiver(postDataChangeReceiver);
			postDataChangeReceiver=null;
		}
		
		if(userInfoReceiver!=null){
			LocalBroadcastManager.getInstance(this).unregisterReceiver(userInfoReceiver);
			userInfoReceiver=null;
		}
		
	}
	
	/*
	 * 初始化界面
	 */
	private void initView() {
		mHeaderBarView=(HeaderBarView) findViewById(R.id.hb_search_post_activity);
		btnSearch=(Button) findViewById(R.id.btn_search_search_post_activity);
		edSearch=(EditText) findViewById(R.id.ed_search_lay_search);
		mClassicFrameLayout=(PtrClassicFrameLayout) findViewById(R.id.pr_content_search_post_activity);
		lvContent=(ListView) findViewById(R.id.lv_content_search_post_activity);
		// Only the inner view of lay_loading is kept; searchPost reads and sets its visibility to
		// tell whether a load-more request is in flight.
		loadingBottom=LayoutInflater.from(this).inflate(R.layout.lay_loading,null).findViewById(R.id.lay_content_lay_loading);
		mHeaderBarView.getButtonLeft().setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_back_km0), null, null, null);
		mHeaderBarView.getButtonLeft().setText("返回");
		mHeaderBarView.getButtonLeft().setLeftDrawableSize(0.5f);
		mHeaderBarView.getButtonLeft().setBackgroundColor(Color.TRANSPARENT);
		mHeaderBarView.getButtonRight().setVisibility(View.GONE);
		mHeaderBarView.getContentView().setBackgroundColor(getResources().getColor(R.color.GRAY_MAIN_KM0));
		mHeaderBarView.setTitle("搜索帖子");
	}

	/*
	 * 初始化控件事件
	 */
	private void initControl() {
		// 内容
		mPostListAdapter=new PostListAdapter(this, new ArrayList<PostItemData>(), new MyBaseListAdapterListener() {
			@Override
			public void watchItemSize(int size) {}
		});
		
		View header=new View(this);
		View footer=new View(this);
		// Two spacer views, 1 px wide and common_space_middle tall, pad the ends of the list.
		header.setLayoutParams(new AbsListView.LayoutParams(1, getResources().getDimensionPixelSize(R.dimen.common_space_middle)));
		footer.setLayoutParams(new AbsListView.LayoutParams(1, getResources().getDimensionPixelSize(R.dimen.common_space_middle)));
		// Passing false makes the header and footer spacers unselectable.
		lvContent.addFooterView(footer, null, false);
		lvContent.addHeaderView(header, null, false);
		
		lvContent.setAdapter(mPostListAdapter);
		lvContent.setOnScrollListener(new MyScrollListener(new MyScrollListenerWatcher() {
			// isBottom latches, so reaching the bottom sends one load-more request; the next one
			// can be sent only after noBottom resets the latch.
			private boolean isBottom=false;
			@Override
			public void top() {
				
			}
			@Override
			public void noTop() {
				
			}
			@Override
			public void bottom() {
				if(!isBottom){
					isBottom=true;
					// The offset is the number of posts already shown, so 20 loaded posts send
					// maxnum 20.
					searchPost(mPostListAdapter.getCount(), keys);
				}
			}
			@Override
			public void noBottom() {
				isBottom=false;
			}
		}));
		
		lvContent.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Gson gson=new Gson();
				// getItemAtPosition is called on the parent, which accounts for the header spacer,
				// so the position maps to the right post before it is serialized to JSON for the
				// detail screen.
				startActivity(new Intent(SearchPostActivity.this, PostDetailActivity.class).putExtra("data", gson.toJson(parent.getItemAtPosition(position))));
			}
		});
		
		mHeaderBarView.setHeaderBarListener(new HeaderBarListener() {
			@Override
			public void rightButtonClick(View rightButton) {
				searchPost(0, edSearch.getText().toString());
			}
			@Override
			public void leftButtonClick(View leftButton) {
				finish();
			}
		});
		
		// header
		mClassicFrameLayout.setPtrHandler(new PtrHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
			}
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				// A pull is allowed only when the list content is already scrolled to its top.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
			}
		});
		
		btnSearch.setOnClickListener(this);
		edSearch.setOnEditorActionListener(this);
	}

	/**
	 * 搜索帖子
	 * @param maxNum 已加载数量，关键字改变时重置为0
	 */
	private void searchPost(int maxNum,String keys) {
		// The reference check and then equals detect a changed keyword, including a change to or
		// from null. A new keyword forces offset 0, so a load-more with keys "b" after a search
		// for "a" becomes a fresh search that replaces the list.
		if(this.keys!=keys&&(keys==null||!keys.equals(this.keys))){
			this.keys=keys;
			maxNum=0;
		}
		
		RequestParams requestParams=new RequestParams();
		// Only load-more requests send maxnum and use loadingBottom as a guard: a second request
		// while it is visible returns without sending. Offset-0 searches always go out.
		if(maxNum!=0){
			requestParams.addBodyParameter("maxnum", String.valueOf(maxNum));
			if(loadingBottom.getVisibility()==View.VISIBLE){
				return;
			}
			loadingBottom.setVisibility(View.VISIBLE);
		}
		UserData userData=MainApp.getInstance().getUserData(true);
		if (userData!=null) {
			requestParams.addBodyParameter("thirty_uid", userData.getThirty_uid());
		}
		requestParams.addBodyParameter("keys", keys);
		// The task keeps this request's maxNum, so its reply knows whether to replace or to
		// append.
		MainApp.getInstance().getHttpUtils().send(HttpMethod.POST, Globle.getSearchPost(), requestParams, new GetSearchListTask(this, null,maxNum));
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_search_search_post_activity:
			searchPost(0, edSearch.getText().toString());
			break;
		default:
			break;
		}
	}
	
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Only the keyboard's search action is consumed; other actions return false and keep their
		// default handling.
		boolean flag=false;
		switch (actionId) {
		case EditorInfo.IME_ACTION_SEARCH:
			searchPost(0, edSearch.getText().toString());
			flag=true;
			break;
		default:
			break;
		}
		return flag;
	}
	
	class GetSearchListTask extends BaseTask<String>{
		public GetSearchListTask(Context context, Dialog dialog) {
			super(context, dialog);
		}
		
		/**
		 * The field starts at 0, so a task built with the two-argument constructor treats its
		 * reply as a first page.
		 */
		private int maxNum=0;
		public GetSearchListTask(Context context, Dialog dialog,int num) {
			super(context, dialog);
			maxNum=num;
		}
		@Override
		public void success(ResponseInfo<String> responseInfo,
				Object... datas) {
			String result=responseInfo.result;
			ResultData<ArrayList<PostItemData>> mData=MyBaseUtils.getJsonData(result, new TypeToken<ResultData<ArrayList<PostItemData>>>() {});
			// A first page replaces the whole list and shows a toast when it is empty.
			if(maxNum==0){
				if(mData.getData().size()==0){
					Toast.makeText(getApplicationContext(), "没有找到相关内容", Toast.LENGTH_SHORT).show();
				}
				mPostListAdapter.upDateData(mData.getData());
			}else{
				// Later pages are appended one post at a time after the existing rows.
				for (PostItemData postItemData : mData.getData()) {
					mPostListAdapter.addData(postItemData);
				}
			}
			
			//关闭键盘
			MyBaseUtils.hideSoftInputPan(getApplicationContext(), edSearch);
			
			// Both callbacks end any pull-refresh and hide loadingBottom, which reopens the
			// load-more guard.
			mClassicFrameLayout.refreshComplete();
			loadingBottom.setVisibility(View.GONE);
		}
		@Override
		public void failure(HttpException error, String msg,
				Object... datas) {
			MyBaseUtils.hideSoftInputPan(getApplicationContext(), edSearch);
			// On failure the list is left as it was; only the keyboard, the refresh header and the
			// loading flag are reset.
			mClassicFrameLayout.refreshComplete();
			loadingBottom.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Umeng's onResume and onPause are paired, so analytics sees when this screen is in the
		// foreground.
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
