/*
 * Shows a paged, pull-to-refresh list of posts, either for the signed-in user or for another user
 * passed as JSON in the "otherUse" extra. The "type" extra chooses between posts, collected posts
 * and example posts. onCreate parses the extras and registers a local broadcast receiver that
 * patches or removes list items by pid; then initView sets texts, titles and the loading views,
 * and initControl wires the adapter, scroll, refresh and click handlers and fires the first load.
 * initView must run first because getPostList uses loadingBottom as its load-more guard.
 * getPostList posts uid, login_uid and an optional maxnum offset, and GetLastListTask replaces the
 * list for offset 0 or appends otherwise.
 */
package com.tallatia.km0.ui.mine;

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
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.quadavex.mytools.utils.MyBaseUtils;
import com.quadavex.mytools.utils.MyScrollListener;
import com.quadavex.mytools.utils.adapter.MyBaseListAdapter;
import com.quadavex.mytools.widget.HeaderBarView;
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
import com.tallatia.km0.ui.post.NewPostSimpleActivity;
import com.tallatia.km0.ui.post.PostDetailActivity;
import com.tallatia.km0.utils.BaseTask;
import com.tallatia.km0.utils.ExitReceiver;
import com.tallatia.km0.utils.PostDataChangeReceiver;
import com.tallatia.km0.utils.UserInfoReceiver;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;

public class PostActivity extends Activity implements View.OnClickListener{
	private UserInfo otherUserInfo;//查看其它用户的信息
	
	private ListView lvContent;
	private View loadingBottom;
	private PtrClassicFrameLayout mClassicFrameLayout;
	private TextView tvNoPost;
	private TextView tvNoPostHint;
	private Button btnNewPost;
	private View layNoPost;
	private PostListAdapter mPostListAdapter;
	private HeaderBarView mHeaderBarView;
	
	private PostDataChangeReceiver postDataChangeReceiver;//广播接收者
	private ExitReceiver exitReceiver;
	private UserInfoReceiver userInfoReceiver;
	
	public final static int MINEPOST=0;
	public final static int COLLECTPOST=1;
	public final static int EXAMPLEPOST=2;
	/**
	 * Selects the request URL in getPostList, the empty-state texts and the header title; an
	 * unknown value falls through every switch and uses the own-posts URL.
	 */
	private int type=MINEPOST;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_post);
		
		// When this extra is present, the list shows that user's posts, and a non-null
		// otherUserInfo switches every text and title to the third-person variants.
		String otherUserStr=getIntent().getStringExtra("otherUse");
		if(otherUserStr!=null){
			otherUserInfo=MyBaseUtils.getJsonData(otherUserStr, new TypeToken< UserInfo>() {});
		}
		// A missing "type" defaults to MINEPOST.
		type=getIntent().getIntExtra("type", MINEPOST);
		
		postDataChangeReceiver=new PostDataChangeReceiver(new PostDataChangeReceiver.PostDataChangeListener() {
			
			@Override
			public void postDataChange(PostItemData newPostItemData) {
				// Matches by pid and replaces the item at the found index; only the first match is
				// updated, and nothing changes when no item has that pid.
				for(PostItemData postItemData:mPostListAdapter.getDatas()){
					if(postItemData.getPid()==newPostItemData.getPid()){
						mPostListAdapter.upDateData(newPostItemData,mPostListAdapter.getDatas().indexOf(postItemData));
						break;
					}
				}
			}
			
			@Override
			public void postRemove(PostItemData postItemData) {
				
				// Stops at the first item with the same pid, so at most one entry is removed per
				// broadcast.
				for(PostItemData postItemDataTemp:mPostListAdapter.getDatas()){		
					if(postItemDataTemp.getPid()==postItemData.getPid()){
						mPostListAdapter.removeData(postItemDataTemp);
						break;
					}
				}
				
			}
		});
		// One receiver handles both local actions; it is unregistered in onDestroy.
		IntentFilter intentFilter=new IntentFilter("POSTDATACHANGERECEIVER");
		intentFilter.addAction("POSTREMOVE");
		LocalBroadcastManager.getInstance(this).registerReceiver(postDataChangeReceiver, intentFilter);
		
		initView();
		initControl();
	}
	
	protected void initView(){
		
		lvContent=(ListView) findViewById(R.id.lv_content_fragment_post);
		mClassicFrameLayout=(PtrClassicFrameLayout) findViewById(R.id.pr_content_fragment_post);
		tvNoPost=(TextView) findViewById(R.id.tv_no_post_fragment_post);
		tvNoPostHint=(TextView) findViewById(R.id.tv_hint_no_post_fragment_post);
		btnNewPost=(Button) findViewById(R.id.btn_no_post_fragment_post);
		layNoPost=findViewById(R.id.lay_no_post_fragment_post);
		mHeaderBarView=(HeaderBarView) findViewById(R.id.hb_post_activity);
        
        // Own view: the post texts are the default, COLLECTPOST overrides them, EXAMPLEPOST keeps
        // them, and only MINEPOST shows the new-post button.
        if(otherUserInfo==null){//查看你自己的信息
              tvNoPost.setText("你还没有发布过帖子");
              tvNoPostHint.setText("去拍张照写点什么吧");
              switch (type) {
			case MINEPOST:
			  	btnNewPost.setVisibility(View.VISIBLE);
				break;
			case COLLECTPOST:
				tvNoPost.setText("你还没有收藏的帖子");
				tvNoPostHint.setText("你收藏过的内容将会显示在这里");
				break;
			case EXAMPLEPOST:
				
				break;
			default:
				break;
			}
	      }else{
	    	  // For another user only the main line is shown, so the hint is hidden.
	    	  tvNoPostHint.setVisibility(View.GONE);
	    	  switch (type) {
			case MINEPOST:
			  tvNoPost.setText("Ta还没有发过帖子");
				break;
			case COLLECTPOST:
				tvNoPost.setText("Ta还没有收藏过帖子");
				break;
			case EXAMPLEPOST:
				tvNoPost.setText("Ta还没有改装案例");
				break;
			default:
				break;
			}
	      }
        
		mHeaderBarView.getButtonLeft().setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_back_km0),
				null, null, null);
		mHeaderBarView.getButtonLeft().setText("返回");
		mHeaderBarView.getButtonLeft().setLeftDrawableSize(0.5f);
		mHeaderBarView.getButtonLeft().setBackgroundColor(Color.TRANSPARENT);
		mHeaderBarView.getButtonRight().setVisibility(View.GONE);
		mHeaderBarView.getContentView().setBackgroundColor(getResources().getColor(R.color.GRAY_MAIN_KM0));
		if(otherUserInfo!=null){
			switch (type) {
			case MINEPOST:
				mHeaderBarView.setTitle(otherUserInfo.getNickname()+"的帖子");
				break;
			case COLLECTPOST:
				mHeaderBarView.setTitle(otherUserInfo.getNickname()+"的收藏");
				break;
			case EXAMPLEPOST:
				mHeaderBarView.setTitle(otherUserInfo.getNickname()+"的改装案例");
				break;
			default:
				break;
			}
		}else{
			// In the own view EXAMPLEPOST has no case here, so the header keeps whatever title it
			// had.
			switch (type) {
			case MINEPOST:
				mHeaderBarView.setTitle("我发的帖子");
				break;
			case COLLECTPOST:
				mHeaderBarView.setTitle("收藏的帖子");
				break;
			default:
				break;
			}
		}
		
		// A 1-pixel-wide spacer whose height is common_space_middle leaves a gap below the last
		// item.
		View footer = new View(this);
		 footer.setLayoutParams(new AbsListView.LayoutParams(
				 1,getResources().getDimensionPixelSize(R.dimen.common_space_middle)));
		//添加loading
		 View layLoadingTop=LayoutInflater.from(this).inflate(R.layout.lay_loading, null);
		 // Two separate inflations are needed because one view cannot be both header and footer;
		 // the bottom one's inner content view becomes loadingBottom, whose visibility marks a
		 // load-more in flight.
		 View layLoadingBottom=LayoutInflater.from(this).inflate(R.layout.lay_loading, null);
		 loadingBottom=layLoadingBottom.findViewById(R.id.lay_content_lay_loading);
		 // Header and footers are added as not selectable, and getItemAtPosition in the click
		 // handler already accounts for the header offset.
		 lvContent.addHeaderView(layLoadingTop, null, false);
		 lvContent.addFooterView(layLoadingBottom, null, false);
		 lvContent.addFooterView(footer, null, false);
		 
		// The empty-state layout stays hidden until the adapter reports zero items through
		// watchItemSize.
		layNoPost.setVisibility(View.GONE);
	}
	
	protected void initControl(){
		ArrayList<PostItemData> datas=new ArrayList<PostItemData>();
		mPostListAdapter=new PostListAdapter(this,datas,new MyBaseListAdapter.MyBaseListAdapterListener() {
			
			@Override
			public void watchItemSize(int count) {
				// Called by the adapter with its item count, so the empty-state layout follows
				// every update, removal or append.
				if(count==0){
					layNoPost.setVisibility(View.VISIBLE);
				}else{
					layNoPost.setVisibility(View.GONE);
				}
			}
		},null);
		lvContent.setAdapter(mPostListAdapter);
		lvContent.setOnScrollListener(new MyScrollListener(new MyScrollListener.MyScrollListenerWatcher() {
			// Latch that allows one load per arrival at the bottom; noBottom resets it when the
			// list scrolls away.
			private boolean isBottom=false;
			
			@Override
			public void top() {
				if(mPostListAdapter.getCount()==0){
					
				}
			}
			
			@Override
			public void noTop() {
				
			}
			
			@Override
			public void noBottom() {
				isBottom=false;
			}
			
			@Override
			public void bottom() {
				if(!isBottom){
					isBottom=true;
					// The current item count is the offset: with 20 items loaded, maxnum=20 is
					// sent. With 0 items the call acts as a refresh, because getPostList treats 0
					// as reload from the start.
					getPostList(mPostListAdapter.getCount());
					
				}
			}
		}));
		
		mClassicFrameLayout.setPtrHandler(new PtrHandler(){

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				getPostList(0);
			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame,
					View content, View header) {
				// A pull starts a refresh only when the content can no longer scroll up.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, content,
						header);
			}
		});
		
		lvContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The clicked item is serialized to JSON and handed to the detail screen under
				// "data".
				Gson gson=new Gson();
				startActivity(new Intent(PostActivity.this,PostDetailActivity.class).putExtra("data",gson.toJson(parent.getItemAtPosition(position))));
			}
		});
		
		btnNewPost.setOnClickListener(this);
		mHeaderBarView.setHeaderBarListener(new HeaderBarView.HeaderBarListener() {
			
			@Override
			public void rightButtonClick(View view) {
				
				
			}
			
			@Override
			public void leftButtonClick(View view) {
				finish();
			}
		});
		// The first load uses offset 0, so its result replaces the empty list.
		getPostList(0);
	}
	
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode,Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Request code 0 comes from the new-post button; on success the detail screen opens with
		// the returned "data", and the list reloads from the start so the new post appears.
		case 0:
			if(resultCode==RESULT_OK){
					startActivity(new Intent(this,PostDetailActivity.class).putExtra("data", data.getStringExtra("data")));
					getPostList(0);
			}
			break;

		default:
			break;
		}
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		// Guarding and clearing the field keeps a second onDestroy pass from unregistering twice.
		if(postDataChangeReceiver!=null){
			LocalBroadcastManager.getInstance(this).unregisterReceiver(postDataChangeReceiver);
			postDataChangeReceiver=null;
		}

	}
	
	private void getPostList(int maxNum){
		
		UserData userData=MainApp.getInstance().getUserData(true);
        // With neither another user nor user data, no request is sent.
        if(otherUserInfo!=null||userData!=null){
	        
	        RequestParams requestParams=new RequestParams();
	        //最大值
	        if(maxNum!=0){
	        	requestParams.addBodyParameter("maxnum", String.valueOf(maxNum));
	        	// Only load-more requests check this guard: if the bottom loader is already
	        	// visible, a request is in flight and this call returns. Refreshes with offset 0
	        	// always go out.
	        	if(loadingBottom.isShown()) return;
	        	loadingBottom.setVisibility(View.VISIBLE);
	        }
	        String uid;
	        // The viewed user's uid takes precedence; login_uid separately carries the signed-in
	        // user's id when one exists.
	        if(otherUserInfo!=null){
	          uid=String.valueOf(otherUserInfo.getUid());
	        }else{
	          uid=String.valueOf(userData.getUid());
	        }
	        requestParams.addBodyParameter("uid",uid);
	        UserInfo mine=MainApp.getInstance().getUserInfo();
	        //添加请求用户的id
	        if(mine!=null)requestParams.addBodyParameter("login_uid", String.valueOf(mine.getUid()));
	        
	        // The MINEPOST case and the default case keep this URL.
	        String url=Globle.getMinePost();
	        switch (type) {
			case MINEPOST:
				
				break;
			case COLLECTPOST:
				url=Globle.getMineCollect();
				break;
			case EXAMPLEPOST:
				url=Globle.getMoticarMine();
				break;
			default:
				break;
			}
	  	    // The offset is passed to the task so its callback knows whether to replace or append;
	  	    // no dialog is shown.
	  	    MainApp.getInstance().getHttpUtils().send(HttpRequest.HttpMethod.POST, url,
	  		      requestParams,new GetLastListTask(this,null,maxNum));
       }
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_no_post_fragment_post://发帖
			
			startActivityForResult(new Intent(this,NewPostSimpleActivity.class), 0);
			break;

		default:
			break;
		}
	}
	
	//获取帖子列表
	class GetLastListTask extends BaseTask<String>{
		/**
		 * Stays 0 with the two-argument constructor, which makes success replace the whole list.
		 */
		private int maxNum=0;
		public GetLastListTask(Context context, Dialog dialog) {
			super(context, dialog);
		}
		public GetLastListTask(Context context, Dialog dialog,int maxNum) {
			super(context, dialog);
			this.maxNum=maxNum;
		}
		@Override
		public void success(ResponseInfo<String> responseInfo,Object... datas) {
			String result=responseInfo.result;
			ResultData<ArrayList<PostItemData>> resultData=MyBaseUtils.getJsonData(result, new TypeToken<ResultData<ArrayList<PostItemData>>>() {});
			// An answer without data leaves the list as it is. A zero offset means refresh, so the
			// list is replaced; otherwise results are appended after the current items.
			if(resultData==null||resultData.getData()==null){
				//出错时列表不变
			}else if(maxNum==0){//刷新更新数据
				//更新数据
				mPostListAdapter.upDateData(resultData.getData());
			}else{
				//加载更多
				for(PostItemData postItemData:resultData.getData()){
					mPostListAdapter.addData(postItemData);
				}
			}
			
			// Success and failure both hide the bottom loader and end the refresh animation, which
			// clears the in-flight guard in getPostList.
			loadingBottom.setVisibility(View.GONE);
			mClassicFrameLayout.refreshComplete();
		}
		@Override
		public void failure(HttpException error, String msg,Object... datas) {
			loadingBottom.setVisibility(View.GONE);
			mClassicFrameLayout.refreshComplete();
		}
		
	}
	
}
