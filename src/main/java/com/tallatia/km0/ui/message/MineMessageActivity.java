/*
 * A standalone screen that lists the signed-in user's messages, with pull-to-refresh at the top
 * and paging when the list is scrolled to the bottom. onCreate inflates the layout, initView finds
 * and styles the header, and initControl wires the adapter, the scroll, refresh, item-click and
 * header listeners, and then loads the first page. Every load goes through getMessages, whose
 * GetMessageTask either replaces the list (offset 0) or appends to it. The task closes the refresh
 * indicator in both its success and failure callbacks. The adapter's item-count callback shows or
 * hides the empty-state view.
 */
package com.tallatia.km0.ui.message;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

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
import com.tallatia.km0.data.MessageData;
import com.tallatia.km0.data.MessageKindData;
import com.tallatia.km0.data.PostItemData;
import com.tallatia.km0.data.ResultData;
import com.tallatia.km0.data.UserData;
import com.tallatia.km0.main.Globle;
import com.tallatia.km0.main.MainApp;
import com.tallatia.km0.ui.post.PostDetailActivity;
import com.tallatia.km0.utils.BaseTask;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;

public class MineMessageActivity extends Activity {
	private ListView lvContent;
	private PtrClassicFrameLayout mClassicFrameLayout;
	private View layNoMessage;
	private HeaderBarView mHeaderBarView;

	private MessageListAdapter messageListAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine_message);
		// initView must come before initControl, because initControl uses the views that initView
		// looks up.
		initView();
		initControl();
	}

	protected void initView() {
		this.lvContent = (ListView) findViewById(R.id.lv_content_fragment_mine_message);
		this.mClassicFrameLayout = (PtrClassicFrameLayout) findViewById(R.id.pr_content_fragment_mine_message);
		this.layNoMessage = findViewById(R.id.lay_no_post_fragment_mine_message);
		mHeaderBarView = (HeaderBarView) findViewById(R.id.hb_mine_message_activity);
		
		// The left button becomes a back button with an icon and a transparent background, and
		// leftButtonClick below finishes the screen. The right button is hidden.
		mHeaderBarView.getButtonLeft().setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_back_km0),null, null, null);
		mHeaderBarView.getButtonLeft().setText("返回");
		mHeaderBarView.getButtonLeft().setLeftDrawableSize(0.5f);//修正宽高
		mHeaderBarView.getButtonLeft().setBackgroundColor(Color.TRANSPARENT);//除背景色
		
		mHeaderBarView.getButtonRight().setVisibility(View.GONE);
		mHeaderBarView.getContentView().setBackgroundColor(getResources().getColor(R.color.GRAY_MAIN_KM0));
		mHeaderBarView.setTitle("我的消息");
	}

	protected void initControl() {
		ArrayList<MessageData> datas = new ArrayList<MessageData>();
		this.messageListAdapter = new MessageListAdapter(this, datas,
				new MyBaseListAdapter.MyBaseListAdapterListener() {

					@Override
					public void watchItemSize(int size) {
						// Called with the adapter's item count: zero shows the empty-state view,
						// and any other count hides it.
						if (size == 0) {
							layNoMessage.setVisibility(View.VISIBLE);
						} else {
							layNoMessage.setVisibility(View.GONE);
						}

					}
				});
		lvContent.setAdapter(messageListAdapter);

		lvContent.setOnScrollListener(new MyScrollListener(
				new MyScrollListener.MyScrollListenerWatcher() {
					// This flag stops repeated page loads: only the first bottom() after a
					// noBottom() sends a request, and the flag stays set until noBottom() clears
					// it.
					private boolean isBottom = false;

					@Override
					public void top() {
					}

					@Override
					public void bottom() {
						if (isBottom) {
							return;
						}
						isBottom = true;
						// The current item count is the paging offset. With 20 rows loaded,
						// maxnum=20 is sent and the response is appended.
						getMessages(messageListAdapter.getCount());
					}

					@Override
					public void noTop() {
					}

					@Override
					public void noBottom() {
						isBottom = false;
					}
				}));
		this.mClassicFrameLayout.setPtrHandler(new PtrHandler() {

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// Pull to refresh reloads from the start, and a successful response replaces the
				// list.
				getMessages(0);
			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content,
					View header) {
				// A refresh may begin only when the library's default check reports that the
				// content can be pulled down.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame,
						content, header);
			}

		});

		this.lvContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
								long id) {
				MessageData data = (MessageData) parent.getAdapter().getItem(position);
				// Marks the message read locally and redraws the list so its unread dot
				// disappears; no request is sent here to record the read.
				data.setStatus(MessageData.STATUS_READ);
				messageListAdapter.upDateData();
				// The detail screen gets a PostItemData with only pid and type set, serialized by
				// Gson into the "data" extra.
				PostItemData postItemData = new PostItemData();
				postItemData.setPid(data.getPid());
				postItemData.setType(data.getContype());
				Gson gson = new Gson();
				startActivity(new Intent(MineMessageActivity.this,PostDetailActivity.class).putExtra("data", gson.toJson(postItemData)));
			}
		});

		this.mHeaderBarView.setHeaderBarListener(new HeaderBarView.HeaderBarListener() {
			
			@Override
			public void rightButtonClick(View v) {
				
			}
			
			@Override
			public void leftButtonClick(View v) {
				finish();
			}
		});

		// Loads the first page as soon as the screen is set up.
		this.getMessages(0);
	}

	/**
	 * 获取消息列表
	 * 
	 */
	private void getMessages(int maxNum) {
		// maxNum 0 means first page: no maxnum is sent and the response replaces the list. Any
		// other value is sent as maxnum and the results are appended. Without a user from
		// getUserData(true), nothing is sent and a pull to refresh just closes.
		RequestParams params = new RequestParams();
		UserData data = MainApp.getInstance().getUserData(true);
		if (data != null) {
			params.addBodyParameter("thirty_uid", data.getThirty_uid());
			if (maxNum != 0) {
				params.addBodyParameter("maxnum", String.valueOf(maxNum));
			}

			MainApp.getInstance()
					.getHttpUtils()
					.send(HttpRequest.HttpMethod.POST,
							Globle.getGetMineMessage(), params,
							new GetMessageTask(MineMessageActivity.this, null, maxNum));
		} else {
			mClassicFrameLayout.refreshComplete();
		}
	}

	/**
	 * Handles the response to one getMessages call. maxNum holds the offset that call used, and it
	 * decides between replacing and appending when the response arrives.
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
			// A result of 0 counts as success; any other value leaves the list unchanged.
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
			// This runs after any parsed response, including a non-zero result, so the header
			// closes when the server reports an error result too.
			mClassicFrameLayout.refreshComplete();
		}

		@Override
		public void failure(HttpException error, String msg, Object... datas) {
			// On a network failure the indicator is closed, the list stays as it was and no
			// message is shown.
			mClassicFrameLayout.refreshComplete();
		}

	}
}
