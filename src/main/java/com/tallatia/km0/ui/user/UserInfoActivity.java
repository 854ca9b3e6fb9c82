/*
 * Shows another user's profile: a list header with avatar and name, plus list entries leading to
 * that user's PostActivity screens. onCreate asks CommonUtils for the info of the uid passed in
 * the intent. The result arrives through a local broadcast receiver, which stores it in userInfo
 * and calls showInfo to fill the header and rebuild the entries. A follow change flips the cached
 * flag, redraws, and requests the info again. userInfo stays null until the first delivery, and
 * onClick checks for that before acting on it.
 */
package com.tallatia.km0.ui.user;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quadavex.mytools.utils.adapter.MyBaseListAdapter;
import com.quadavex.mytools.widget.HeaderBarView;
import com.google.gson.Gson;
import com.tallatia.km0.R;
import com.tallatia.km0.data.MineData;
import com.tallatia.km0.data.UserInfo;
import com.tallatia.km0.main.MainApp;
import com.tallatia.km0.ui.mine.MineListAdapter;
import com.tallatia.km0.ui.mine.MyAttentionActivity;
import com.tallatia.km0.ui.mine.PostActivity;
import com.tallatia.km0.utils.CommonUtils;
import com.tallatia.km0.utils.UserInfoReceiver;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class UserInfoActivity extends FragmentActivity implements
		View.OnClickListener {

	private ListView lvContent;
	private HeaderBarView mHeaderBarView;
	private MineListAdapter mineListAdapter;

	private ImageView ivHead;
	private TextView tvName;

	/**
	 * The backing rows for the adapter; showInfo clears and refills this list on each call.
	 */
	private ArrayList<MineData> mineDatas = new ArrayList<MineData>();

	/**
	 * Null until the first info delivery is accepted; after that it fixes which uid later
	 * deliveries must match.
	 */
	private UserInfo userInfo;

	private UserInfoReceiver userInfoReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_info);

		// Starts the info request for the uid the caller put in the "uid" extra, as
		// RecommendUserActivity does.
		CommonUtils.getUserInfo(this, getIntent().getStringExtra("uid"), false);

		// 获取用户信息的广播接收器
		userInfoReceiver = new UserInfoReceiver(new UserInfoReceiver.UserInfoListener() {

			@Override
			public void getUserInfo(UserInfo userInfoTemp) {
				// The first delivery is taken whatever its uid. After that, only deliveries with
				// the same uid replace the cached info, so broadcasts about other users leave the
				// screen as it is.
				if (userInfo == null
						|| userInfo.getUid() == userInfoTemp.getUid()) {
					userInfo = userInfoTemp;
					showInfo();
				}
			}

			@Override
			public void attentionChange(String uid) {
				// The local follow flag is flipped at once so the display updates, then the info
				// is fetched again to get the server's state. Before the info has loaded there is no
				// flag to flip.
				if (userInfo != null && Integer.valueOf(uid) == userInfo.getUid()) {
					if (userInfo.isAttent_if() == 0) {
						userInfo.setAttent_if(1);
					} else {
						userInfo.setAttent_if(0);
					}
				}

				// Redraws even when the uid didn't match, using the cached info; showInfo does
				// nothing while that is still null.
				showInfo();

				// Fetches again for the uid named in the broadcast, which may not be the one
				// shown; the getUserInfo callback filters the reply.
				CommonUtils.getUserInfo(UserInfoActivity.this, uid, false);
			}
		});

		// All three actions go to the same receiver, which is registered with
		// LocalBroadcastManager and released in onDestroy.
		IntentFilter intentFilter = new IntentFilter("MINEUSERINFORECEIVER");
		intentFilter.addAction("ATTNTIONCHANGE");
		intentFilter.addAction("OTHERUSERINFORECEIVER");

		LocalBroadcastManager.getInstance(this).registerReceiver(
				userInfoReceiver, intentFilter);

		initView();
		initControl();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		setContentView(new View(this));
		
		if (userInfoReceiver != null) {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(userInfoReceiver);
		}
	}

	private void initView() {
		// The header is inflated without a parent and added with addHeaderView before initControl
		// calls setAdapter, so it occupies list position 0.
		View header = LayoutInflater.from(this).inflate(
				R.layout.lay_info_header_0, null);
		ivHead = (ImageView) header.findViewById(R.id.iv_head_lay_info_header);
		tvName = (TextView) header.findViewById(R.id.tv_name_lay_info_header);

		lvContent = (ListView) findViewById(R.id.lv_content_activity_user_info);
		lvContent.addHeaderView(header);
		mHeaderBarView = (HeaderBarView) findViewById(R.id.hb_user_info_activity);

		mHeaderBarView.getButtonLeft().setCompoundDrawablesWithIntrinsicBounds(
				getResources().getDrawable(R.drawable.icon_back_km0), null,
				null, null);
		mHeaderBarView.getButtonLeft().setText("返回");
		mHeaderBarView.getButtonLeft().setLeftDrawableSize(0.5f);
		mHeaderBarView.getButtonLeft().setBackgroundColor(Color.TRANSPARENT);
		mHeaderBarView.getButtonRight().setVisibility(View.GONE);
		// No title is shown, because the user's name appears in the list header instead.
		mHeaderBarView.setTitle(null);
		mHeaderBarView.getContentView().setBackgroundColor(
				getResources().getColor(R.color.GRAY_MAIN_KM0));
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

		mineListAdapter = new MineListAdapter(this, mineDatas,
				new MyBaseListAdapter.MyBaseListAdapterListener() {

					@Override
					public void watchItemSize(int size) {

					}
				});

		lvContent.setAdapter(mineListAdapter);

		// Position 0 is the header, so positions 1 to 3 map to mineDatas entries 0 to 2 (MINEPOST,
		// COLLECTPOST, EXAMPLEPOST). Position 3 exists only when showInfo added the third row.
		// Each case passes userInfo as JSON under "otherUse".
		lvContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Gson gson = new Gson();
				switch (position) {
				case 1:
					startActivity(new Intent(UserInfoActivity.this,
							PostActivity.class)
							.putExtra("type", PostActivity.MINEPOST).putExtra(
									"otherUse", gson.toJson(userInfo)));
					break;
				case 2:
					startActivity(new Intent(UserInfoActivity.this,
							PostActivity.class)
							.putExtra("type", PostActivity.COLLECTPOST).putExtra(
									"otherUse", gson.toJson(userInfo)));
					break;
				case 3:
					startActivity(new Intent(UserInfoActivity.this,
							PostActivity.class)
							.putExtra("type", PostActivity.EXAMPLEPOST).putExtra(
									"otherUse", gson.toJson(userInfo)));
					break;
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		Gson gson = new Gson();

		// Before the info has loaded there is no uid to act on, so a tap only calls
		// getUserData(false).
		if (userInfo == null) {
			MainApp.getInstance().getUserData(false);
		} else {
			switch (v.getId()) {
			case R.id.btn_add_attention_lay_info_header:
				// Decides by the cached flag: 1 means followed, so the tap unfollows, and any
				// other value follows. The flag itself is flipped in attentionChange, not here.
				if (userInfo.isAttent_if() == 1) {
					CommonUtils.cancelAttention(String.valueOf(userInfo.getUid()), this);
				} else {
					CommonUtils.attention(String.valueOf(userInfo.getUid()), this);
				}
				break;
			// The fans list and the followed list share MyAttentionActivity; type 1 and type 0
			// tell them apart.
			case R.id.btn_fans_lay_info_header:
				startActivity(new Intent(this, MyAttentionActivity.class)
						.putExtra("type", 1).putExtra("data",
								gson.toJson(userInfo)));
				break;
			case R.id.btn_attention_lay_info_header:
				startActivity(new Intent(this, MyAttentionActivity.class)
						.putExtra("type", 0).putExtra("data",
								gson.toJson(userInfo)));
				break;
			}
		}
	}

	private void showInfo() {
		// Does nothing until userInfo is set.
		if (this.userInfo != null) {
			MainApp.getInstance().getUserData(true);

			tvName.setText(String.format(getString(R.string.user_name),
					userInfo.getNickname(), userInfo.getOccupation()));
			CommonUtils.displayImage(userInfo.getHead_icon(), ivHead, null,
					null, null, true);

			// Clearing first lets showInfo run on every broadcast without duplicating rows. For
			// example, a user of type 2 gets two rows at list positions 1 and 2, and a user of
			// type 3 or more gets a third row at position 3.
			mineDatas.clear();

			mineDatas.add(getMineData(R.drawable.icon_mine_post,
					userInfo.getNickname() + "\u7684\u5e16\u5b50", true));

			mineDatas.add(getMineData(R.drawable.icon_mine_collect, userInfo
					.getNickname() + "\u7684\u6536\u85cf", false));

			if (userInfo.getType() >= 3) {
				mineDatas.add(getMineData(R.drawable.icon_example_km0, userInfo
						.getNickname() + "\u7684\u6539\u88c5\u6848\u4f8b", true));
			}
			
			mineListAdapter.upDateData(mineDatas);
		}
	}

	/**
	 * Builds one list entry; isSeparator is true for the first and third rows and false for the
	 * second.
	 */
	private MineData getMineData(int icon, String name, boolean isSeparator) {
		MineData mineData = new MineData();

		mineData.setIcon(icon);
		mineData.setName(name);
		mineData.setSeparator(isSeparator);

		return mineData;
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
