/*
 * Shows the signed-in user's profile screen: a header with avatar and name, above a menu list
 * whose rows open messages, posts, feedback and the follow lists. The menu entries live in
 * mineDatas, which the adapter shares, so code changes the list in place and then calls
 * upDateData() to redraw. Three local broadcasts drive updates: new user info redraws the header,
 * logout clears the screen, and new-message events light the dot on the first entry. showInfo()
 * fills the list only once user info is cached, so a row may not exist yet when a click or
 * broadcast arrives.
 */
package com.tallatia.km0.ui.mine;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quadavex.mytools.utils.MyBaseUtils;
import com.quadavex.mytools.utils.MyFragment;
import com.quadavex.mytools.utils.adapter.MyBaseListAdapter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;
import com.tallatia.km0.R;
import com.tallatia.km0.data.MineData;
import com.tallatia.km0.data.ResultData;
import com.tallatia.km0.data.UserData;
import com.tallatia.km0.data.UserInfo;
import com.tallatia.km0.main.Globle;
import com.tallatia.km0.main.MainApp;
import com.tallatia.km0.ui.message.MineMessageActivity;
import com.tallatia.km0.utils.BaseTask;
import com.tallatia.km0.utils.CommonUtils;
import com.tallatia.km0.utils.ExitReceiver;
import com.tallatia.km0.utils.NewMessageReceiver;
import com.tallatia.km0.utils.UserInfoReceiver;

import java.util.ArrayList;

public class MineFragment extends MyFragment implements View.OnClickListener {
    private ImageView ivHead;
    private TextView tvName;
    private ListView lvContent;
    /**
     * Stays empty until showInfo() fills it; entry i appears at list position i + 1 because the
     * header takes position 0.
     */
    private ArrayList<MineData> mineDatas = new ArrayList<>();
    private MineListAdapter mineListAdapter;
    private HttpUtils mHttpUtils;
    private UserInfoReceiver userInfoReceiver;
    private ExitReceiver exitReceiver;
    private NewMessageReceiver newMessageReceiver;
    private int resumeNum = 0;

    @Override
    protected int getLayoutById() {
        return R.layout.fragment_mine;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When user info arrives, only the header and menu are redrawn; attention changes are
        // ignored here.
        userInfoReceiver = new UserInfoReceiver(new UserInfoReceiver.UserInfoListener() {
            @Override
            public void attentionChange(String uid) {

            }

            @Override
            public void getUserInfo(UserInfo userInfo) {
                showInfo();
            }
        });
        // On logout the header goes back to the not-logged-in text and default avatar, and the
        // list is emptied so the next showInfo() builds it again.
        exitReceiver = new ExitReceiver(new ExitReceiver.ExitListener() {
            @Override
            public void exit() {
                tvName.setText("未登录");
                ivHead.setImageResource(R.drawable.icon_head_default_0);
                mineDatas.clear();
                mineListAdapter.upDateData();
            }
        });
        newMessageReceiver = new NewMessageReceiver(new NewMessageReceiver.NewMessageListener() {
            @Override
            public void newMessage() {
                // The guard is needed because the menu is empty until user info has been shown, so
                // get(0) would throw.
                if(mineDatas.size() != 0){
                    mineDatas.get(0).setPoint(true);
                    mineListAdapter.upDateData();
                }
            }

            @Override
            public void mineFragmentOnly() {
                if(mineDatas.size() != 0){
                    mineDatas.get(0).setPoint(true);
                    mineListAdapter.upDateData();
                }
            }
        });
        // newMessageReceiver is registered under two actions; the single unregisterReceiver call
        // in onDestroy removes it from both, since LocalBroadcastManager drops every filter held
        // for that receiver.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(exitReceiver, new IntentFilter("EXITRECEIVER"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(userInfoReceiver, new IntentFilter("MINEUSERINFORECEIVER"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(newMessageReceiver, new IntentFilter("NEWMESSAGERECEIVER"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(newMessageReceiver, new IntentFilter("MINEFRAGMENTONLY"));

        CommonUtils.getIfNewMessage(getActivity(), true);
    }

    @Override
    protected void doWhileVisible() {
        // With no cached user info, a load is started before the base class runs its visible-state
        // work.
        if(MainApp.getInstance().getUserInfo() == null){
            MainApp.getInstance().getUserData(false);
        }
        super.doWhileVisible();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each field is nulled after unregistering, so a second pass skips receivers that are
        // already gone.
        if (userInfoReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(userInfoReceiver);
            userInfoReceiver = null;
        }
        if (exitReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(exitReceiver);
            exitReceiver = null;
        }
        if (newMessageReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(newMessageReceiver);
            newMessageReceiver = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cached info is drawn at once; otherwise a fetch is started and the header stays as it is
        // for now.
        UserInfo userInfo = MainApp.getInstance().getUserInfo();
        if (userInfo != null) {
            showInfo();
        } else {
            getUserInfo();
        }
    }

    @Override
    protected void initView(View view) {
        // The header is inflated with no parent and added as a list header, so it scrolls with the
        // menu and takes position 0.
        View headView = LayoutInflater.from(getActivity()).inflate(R.layout.lay_info_header_0, null);
        ivHead = (ImageView) headView.findViewById(R.id.iv_head_lay_info_header);
        tvName = (TextView) headView.findViewById(R.id.tv_name_lay_info_header);
        lvContent = (ListView) view.findViewById(R.id.lv_content_fragment_mine);
        lvContent.addHeaderView(headView);
        headView.findViewById(R.id.btn_fans_lay_info_header).setOnClickListener(this);
        headView.findViewById(R.id.btn_attention_lay_info_header).setOnClickListener(this);
        headView.findViewById(R.id.btn_add_attention_lay_info_header).setVisibility(View.GONE); // one's own profile
    }

    @Override
    protected void initControl(View view) {
        mHttpUtils = MainApp.getInstance().getHttpUtils();
        // The adapter gets the same mineDatas instance, so showInfo, the receivers and the click
        // handlers only need to edit that list and call upDateData().
        mineListAdapter = new MineListAdapter(getActivity(), mineDatas, new MyBaseListAdapter.MyBaseListAdapterListener() {
            @Override
            public void watchItemSize(int i) {

            }
        });
        lvContent.setAdapter(mineListAdapter);
        lvContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position 0 is the header view
                switch (position) {
                    // Opening messages clears the new-message dot on entry 0, which is the row at
                    // this position.
                    case 1:
                        startActivity(new Intent(getActivity(), MineMessageActivity.class));
                        mineDatas.get(0).setPoint(false);
                        mineListAdapter.upDateData();
                        break;
                    case 2:
                        startActivity(new Intent(getActivity(), PostActivity.class)
                                    .putExtra("type", PostActivity.MINEPOST));
                        break;
                    case 3:
                        startActivity(new Intent(getActivity(), PostActivity.class)
                                    .putExtra("type", PostActivity.COLLECTPOST));
                        break;
                    case 4:
                        MainApp.getInstance().getFeedBackAgent().startFeedbackActivity();
                        break;
                    case 5:
                        getInviteCode();
                        break;
                }
            }
        });
        ivHead.setOnClickListener(this);
        // Starts a user-info fetch as soon as the list is wired up.
        getUserInfo();
    }

    @Override
    public void onClick(View v) {
        // All three click targets need the cached user info; when it is missing the click only
        // starts a load and does nothing else, so the user must tap again.
        Gson gson = new Gson();
        UserInfo userInfo = MainApp.getInstance().getUserInfo();
        if(userInfo == null){
            MainApp.getInstance().getUserData(false);
            return;
        }
        switch (v.getId()) {
            case R.id.iv_head_lay_info_header:
                // The avatar opens the edit screen only when getUserData(false) returns non-null.
                if(MainApp.getInstance().getUserData(false) != null) {
                    startActivity(new Intent(getActivity(), EditMineInfoActivity.class));
                }
                break;
            case R.id.btn_fans_lay_info_header:
                // Type 1 opens the fans page and type 0 the attention page; MyAttentionActivity
                // uses this as the page index and parses "data" back into a UserInfo.
                startActivity(new Intent(getActivity(), MyAttentionActivity.class)
                        .putExtra("type", 1)
                        .putExtra("data", gson.toJson(userInfo)));
                break;
            case R.id.btn_attention_lay_info_header:
                startActivity(new Intent(getActivity(), MyAttentionActivity.class)
                        .putExtra("type", 0)
                        .putExtra("data", gson.toJson(userInfo)));
                break;
        }

    }

    /**
     * Returns without any change when no user info is cached. The four entries are added only
     * while the list is empty, so repeated calls from onResume and the broadcasts do not add them
     * twice.
     */
    private void showInfo() {
        UserInfo userInfo = MainApp.getInstance().getUserInfo();
        if (userInfo != null) {
            lvContent.setVisibility(View.VISIBLE);
            // The user_name format gets two arguments, nickname first and occupation second.
            tvName.setText(String.format(getString(R.string.user_name), userInfo.getNickname(), userInfo.getOccupation()));
            CommonUtils.displayImage(userInfo.getHead_icon(), ivHead, null, null, null, true);
            if(mineDatas.isEmpty()) {
                // The third argument controls the separator under each row; in this menu only the
                // collected-posts entry has it off.
                mineDatas.add(getMineData(R.drawable.icon_mine_message, "我的消息", true));
                mineDatas.add(getMineData(R.drawable.icon_mine_post, "我发的帖子", true));
                mineDatas.add(getMineData(R.drawable.icon_mine_collect, "收藏的帖子", false));
                mineDatas.add(getMineData(R.drawable.icon_feedback, "建议反馈", true));
            }
            mineListAdapter.upDateData(mineDatas);
        }
    }

    /**
     * Builds one menu entry; its dot flag is left at MineData's default until a new-message
     * broadcast sets it.
     */
    private MineData getMineData(int icon, String name, boolean isSeparator) {
        MineData mineData = new MineData();
        mineData.setIcon(icon);
        mineData.setName(name);
        mineData.setSeparator(isSeparator);
        return mineData;
    }

    private void getUserInfo() {
        // Without user data nothing is requested; with it, the uid is sent as text to
        // CommonUtils.getUserInfo.
        UserData userData = MainApp.getInstance().getUserData(true);
        if (userData != null) {
            CommonUtils.getUserInfo(getActivity(), String.valueOf(userData.getUid()), true);
        }
    }

    /**
     * Posts uid and thirty_uid, and sends nothing when there is no user data.
     */
    private void getInviteCode() {
        RequestParams requestParams = new RequestParams();
        UserData userData = MainApp.getInstance().getUserData(false);
        if(userData != null){
            requestParams.addBodyParameter("uid", String.valueOf(userData.getUid()));
            requestParams.addBodyParameter("thirty_uid", userData.getThirty_uid());
            MainApp.getInstance().getHttpUtils().send(HttpRequest.HttpMethod.POST, Globle.getGetInviteCode(),
                                                      requestParams, new BaseTask<String>(getActivity(), null) {
                        @Override
                        public void success(ResponseInfo<String> responseInfo, Object... objects) {
                            String result = responseInfo.result;
                            ResultData<String> resultData = MyBaseUtils.getJsonData(result,
                                                                                    new TypeToken<ResultData<String>>() {
                            });
                            // A result of 0 puts the returned code into the name of entry 4. Any
                            // other result shows the server's message as a toast. Network failures
                            // are ignored.
                            if(resultData.getResult() == 0) {
                                mineDatas.get(4).setName("邀请码    " + resultData.getData());
                                mineListAdapter.upDateData();
                            } else {
                                Toast.makeText(getActivity(), resultData.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void failure(HttpException e, String s, Object... objects) {

                        }
                    });
        }
    }
}
