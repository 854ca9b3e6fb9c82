/*
 * The fragment form of the message list, created by MessageFragment as its only page. It fetches
 * the user's messages from the same endpoint as MineMessageActivity. A top pull or refresh()
 * replaces the list, and reaching the bottom appends the next page. A local broadcast receiver is
 * registered in onCreate and unregistered in onDestroy, and its exit callback empties the list.
 * The scroll position and item count set MyPullRefresh's header bounce, and its bottom flag limits
 * page requests to one per bottom reach.
 */
package com.tallatia.km0.ui.message;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.quadavex.mytools.utils.MyBaseUtils;
import com.quadavex.mytools.utils.MyFragment;
import com.quadavex.mytools.utils.MyScrollListener;
import com.quadavex.mytools.utils.adapter.MyBaseListAdapter;
import com.quadavex.mytools.widget.bounce.MyPullRefresh;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;
import com.tallatia.km0.R;
import com.tallatia.km0.data.MessageData;
import com.tallatia.km0.data.MessageKindData;
import com.tallatia.km0.data.ResultData;
import com.tallatia.km0.data.UserData;
import com.tallatia.km0.main.Globle;
import com.tallatia.km0.main.MainApp;
import com.tallatia.km0.ui.post.PostDetailActivity;
import com.tallatia.km0.utils.BaseTask;
import com.tallatia.km0.utils.ExitReceiver;

import java.util.ArrayList;

public class MineMessageFragment extends MyFragment {
	private ListView lvContent;
	private MyPullRefresh myPullRefresh;
	private View layNoMessage;

	private MessageListAdapter messageListAdapter;
	
	private ExitReceiver exitReceiver;

	@Override
	protected int getLayoutById() {
		return R.layout.fragment_mine_message;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.exitReceiver = new ExitReceiver(new ExitReceiver.ExitListener() {
			
			@Override
			public void exit() {
				// The list is replaced with an empty one rather than fetched again.
				messageListAdapter.upDateData(new ArrayList<MessageData>());
			}
		});
		// The receiver is registered through LocalBroadcastManager, so only broadcasts with action
		// "EXITRECEIVER" sent within the app reach it.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(exitReceiver, new IntentFilter("EXITRECEIVER"));
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Setting the field to null after unregistering means a second call skips the unregister.
		if(exitReceiver != null){
			LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(exitReceiver);
			exitReceiver = null;
		}
	}

	@Override
	protected void initView(View parent) {
		this.lvContent = (ListView) parent
				.findViewById(R.id.lv_content_fragment_mine_message);
		this.myPullRefresh = (MyPullRefresh) parent
				.findViewById(R.id.pr_content_fragment_mine_message);
		this.layNoMessage = parent.findViewById(R.id.lay_no_post_fragment_mine_message);
	}

	@Override
	protected void initControl(View parent) {
		ArrayList<MessageData> datas = new ArrayList<MessageData>();
		this.messageListAdapter = new MessageListAdapter(getActivity(), datas,
				new MyBaseListAdapter.MyBaseListAdapterListener() {
					
					@Override
					public void watchItemSize(int size) {
						// An empty list turns the header bounce off and shows the empty-state
						// view; a non-empty list reverses both.
						if(size == 0){
							myPullRefresh.ifHeaderBounce(false);
							layNoMessage.setVisibility(View.VISIBLE);
						}else{
							myPullRefresh.ifHeaderBounce(true);
							layNoMessage.setVisibility(View.GONE);
						}
						
					}
				});
		lvContent.setAdapter(messageListAdapter);

		this.lvContent.setOnScrollListener(new MyScrollListener(
				new MyScrollListener.MyScrollListenerWatcher() {

					@Override
					public void top() {
						// Header bounce follows the list position: it is turned on here at the top
						// and off in noTop().
						myPullRefresh.ifHeaderBounce(true);
					}

					@Override
					public void bottom() {
						// The bottom flag lives on myPullRefresh. It is set before the request and
						// cleared only by noBottom(), so one bottom reach sends one page request.
						if (myPullRefresh.isBottom()) {
							return;
						}
						myPullRefresh.setBottom(true);
						// The item count is the offset. With 15 rows loaded, maxnum=15 is sent and
						// the results are appended.
						getMessages(messageListAdapter.getCount());
					}

					@Override
					public void noTop() {
						myPullRefresh.ifHeaderBounce(false);
					}

					@Override
					public void noBottom() {
						myPullRefresh.setBottom(false);
					}
				}));

		this.myPullRefresh
				.setPullRefreshListener(new MyPullRefresh.MyPullRefreshListener() {

					@Override
					public void refreshTop() {
						// A top pull reloads the first page, and a successful response replaces
						// the list.
						getMessages(0);
					}

					@Override
					public void refreshBottom() {
					}
				});
		
		this.lvContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
								long id) {
				MessageData data = (MessageData) parent.getAdapter().getItem(position);
				// Marks the message read locally and redraws so its dot disappears; nothing is
				// sent to the server here.
				data.setStatus(MessageData.STATUS_READ);
				messageListAdapter.upDateData();
				// Unlike the activity, this passes the message's pid directly under a "pid" extra
				// instead of a JSON "data" extra.
				startActivity(new Intent(getActivity(),PostDetailActivity.class).putExtra("pid", data.getPid()));
			}
		});
	}
	
	/**
	 * 获取消息列表
	 * 
	 */
	private void getMessages(int maxNum) {
		RequestParams params = new RequestParams();
		UserData data = MainApp.getInstance().getUserData(true);
		// Without a user from getUserData(true), no request is made and maxNum is ignored.
		if (data != null) {
			params.addBodyParameter("thirty_uid", data.getThirty_uid());
			if (maxNum != 0) {
				params.addBodyParameter("maxnum", String.valueOf(maxNum));
			}

			MainApp.getInstance()
					.getHttpUtils()
					.send(HttpRequest.HttpMethod.POST,
							Globle.getGetMineMessage(), params,
							new GetMessageTask(getActivity(), null, maxNum));
		}
	}
	
	/**
	 * Reloads the first page. MessageFragment calls this each time it becomes visible and a user
	 * is present.
	 */
	public void refresh(){
		getMessages(0);
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * maxNum is the offset of the call that created this task, and it chooses between replacing
	 * and appending the results.
	 */
	class GetMessageTask extends BaseTask<String> {
		private int maxNum = 0;

		public GetMessageTask(Context context, Dialog progressDialog, int maxNum) {
			super(context, progressDialog);
			this.maxNum = maxNum;
		}

		@Override
		public void success(ResponseInfo<String> responseInfo, Object... datas) {
			String result = responseInfo.result;
			ResultData<MessageKindData> resultData = MyBaseUtils
					.getJsonData(
							result,
							new TypeToken<ResultData<MessageKindData>>() {
							});
			// Only a result of 0 changes the list. This task does not touch MyPullRefresh on
			// success or on failure.
			if (resultData.getResult() == 0) {
				if (maxNum == 0) {
					messageListAdapter.upDateData(resultData.getData()
							.getData());
				} else {
					for (MessageData messageData : resultData.getData().getData()) {
						messageListAdapter.addData(messageData);
					}
				}
			}
		}

		@Override
		public void failure(HttpException error, String msg, Object... datas) {
		}

	}
}
