/*
 * Shows one user's followed list or fan list, chosen by type, for the user given through
 * setUserInfo. getUserList fetches the list by POST, and the response either replaces the
 * UserListAdapter rows or is appended to them, depending on the maxNum the request started with.
 * An empty result switches on one of two empty-state layouts. The logged-in user's own followed
 * list also offers a button that opens RecommendUserActivity. A local broadcast receiver keeps
 * userInfo current and reacts to follow changes by flipping the matching row's flag and reloading.
 */
package com.tallatia.km0.ui.mine;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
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
import com.tallatia.km0.data.AttentionUserData;
import com.tallatia.km0.data.ResultData;
import com.tallatia.km0.data.UserData;
import com.tallatia.km0.data.UserInfo;
import com.tallatia.km0.main.Globle;
import com.tallatia.km0.main.MainApp;
import com.tallatia.km0.ui.common.UserListAdapter;
import com.tallatia.km0.ui.recommend.RecommendUserActivity;
import com.tallatia.km0.ui.user.UserInfoActivity;
import com.tallatia.km0.utils.BaseTask;
import com.tallatia.km0.utils.UserInfoReceiver;

import java.util.ArrayList;

/**
 * 用户列表Fragment
 */
public class UserFragment extends MyFragment implements View.OnClickListener {
    private ListView lvContent;
    private UserListAdapter userListAdapter;
    private UserInfo userInfo;
    /**
     * Defaults to the followed list. Call setType before the views are built, because initView and
     * the size callback read it.
     */
    private UserListType type = UserListType.ATTENTION;
    private View layNoFans;
    private TextView tvNoFans;
    private View layNoAttention;
    private Button btnGetRecommend;
    private TextView tvNoFansHint;
    private UserInfoReceiver userInfoReceiver;


    public enum UserListType {ATTENTION, FANS}

    @Override
    protected int getLayoutById() {
        return R.layout.fragment_user;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation, userInfo is rebuilt from the JSON written in onSaveInstanceState,
        // because a new fragment instance does not keep the value set through setUserInfo.
        if (savedInstanceState != null) {
            String userInfoData = savedInstanceState.getString("userInfo");
            if (userInfoData != null) {
                userInfo = MyBaseUtils.getJsonData(userInfoData, new TypeToken<UserInfo>() {
                });
            }
        }

        userInfoReceiver = new UserInfoReceiver(new UserInfoReceiver.UserInfoListener() {
            @Override
            public void getUserInfo(UserInfo userInfoTemp) {
                userInfo = userInfoTemp;
            }

            @Override
            public void attentionChange(String uid) {
                // Every row whose uid equals the broadcast uid has attent_if flipped between 0 and
                // 1 and the list redrawn; the loop does not stop at the first match. The uid
                // string must be numeric, or Integer.valueOf throws NumberFormatException.
                for (AttentionUserData attentionUserData : userListAdapter.getDatas()) {
                    if (attentionUserData.getUid() == Integer.valueOf(uid)) {
                        if (attentionUserData.isAttent_if() == 0) {
                            attentionUserData.setAttent_if(1);
                        } else {
                            attentionUserData.setAttent_if(0);
                        }
                        userListAdapter.upDateData();
                    }
                }
                // After the local flip, the whole list is fetched again from the start, so the
                // server's data replaces the locally flipped flags.
                getUserList(0);
            }
        });
        // Only broadcasts with the action ATTNTIONCHANGE reach the receiver; onDestroy unregisters
        // it.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(userInfoReceiver, new IntentFilter("ATTNTIONCHANGE"));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Gson gson = new Gson();
        // userInfo is stored as JSON so onCreate can rebuild it with MyBaseUtils.getJsonData.
        outState.putString("userInfo", gson.toJson(userInfo));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (userInfoReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(userInfoReceiver);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refetches only when the adapter holds no rows, so returning to a filled list does not
        // reload it.
        if (userListAdapter.getCount() == 0) {
            getUserList(0);
        }

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void initView(View parent) {
        lvContent = (ListView) parent.findViewById(R.id.lv_content_fragment_user);
        layNoFans = parent.findViewById(R.id.lay_no_post_fragment_user);
        tvNoFans = (TextView) parent.findViewById(R.id.tv_no_post_fragment_user);
        tvNoFansHint = (TextView) parent.findViewById(R.id.tv_hint_no_post_fragment_user);
        layNoAttention = parent.findViewById(R.id.lay_bg_fragment_attention);
        btnGetRecommend = (Button) parent.findViewById(R.id.btn_get_recommend_fragment_attention);

        UserData userData = MainApp.getInstance().getUserData(true);
        // userInfo must already be set here, because its uid is read without a null check. When it
        // matches the logged-in user, the own-profile text and hint are shown whatever the type;
        // otherwise the text follows type.
        if (userData != null && userData.getUid() == userInfo.getUid()) {
            tvNoFans.setText("你暂时还没有粉丝");
            tvNoFansHint.setVisibility(View.VISIBLE);
        } else {
            switch (type) {
                case ATTENTION:
                    tvNoFans.setText("Ta还没有关注的人");
                    break;
                case FANS:
                    tvNoFans.setText("Ta还没有粉丝");
                    break;
            }
        }
    }

    @Override
    protected void initControl(View parent) {
        ArrayList<AttentionUserData> datas = new ArrayList<>();
        userListAdapter = new UserListAdapter(getActivity(), datas, new MyBaseListAdapter.MyBaseListAdapterListener() {
            @Override
            public void watchItemSize(int size) {
                // An empty followed list of the logged-in user shows layNoAttention with the
                // recommend button. Another user's empty followed list, or any empty fan list,
                // shows layNoFans. A non-empty list hides both.
                if (size == 0) {
                    switch (type) {
                        case ATTENTION:
                            UserData userData = MainApp.getInstance().getUserData(true);
                            if (userData != null && userData.getUid() == userInfo.getUid()) {
                                layNoAttention.setVisibility(View.VISIBLE);
                            } else {
                                layNoFans.setVisibility(View.VISIBLE);
                                layNoAttention.setVisibility(View.GONE);
                            }
                            break;
                        case FANS:
                            layNoAttention.setVisibility(View.GONE);
                            layNoFans.setVisibility(View.VISIBLE);
                            break;
                    }
                } else {
                    layNoAttention.setVisibility(View.GONE);
                    layNoFans.setVisibility(View.GONE);
                }

            }
        });


        lvContent.setAdapter(userListAdapter);
        // All four scroll callbacks are empty, so scrolling does not start a further load.
        lvContent.setOnScrollListener(new MyScrollListener(new MyScrollListener.MyScrollListenerWatcher() {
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
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AttentionUserData attentionUserData = (AttentionUserData) userListAdapter.getItem(position);
                // When attent_uid is -1 the code falls back to attented_uid. The chosen id is
                // passed as a string in the "uid" extra.
                int uid = attentionUserData.getAttent_uid();
                if (uid == -1) {
                    uid = attentionUserData.getAttented_uid();
                }
                startActivity(new Intent(getActivity(), UserInfoActivity.class).putExtra("uid", String.valueOf(uid)));
            }
        });
        btnGetRecommend.setOnClickListener(this);

        // First load uses maxNum 0, which replaces the adapter's contents.
        getUserList(0);
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    /**
     * Returns this so callers can chain setUserInfo and setType when building the fragment.
     */
    public UserFragment setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
        return this;
    }

    /**
     * 获取用户列表
     */
    private void getUserList(int maxNum) {
        // With no userInfo, no request is sent and the list stays as it was.
        if (userInfo != null) {
            RequestParams requestParams = new RequestParams();
            // maxNum 0 means a full load and sends no maxnum parameter. Any other value is sent,
            // so 20 becomes maxnum=20, and its results are appended.
            if (maxNum != 0) {
                requestParams.addBodyParameter("maxnum", String.valueOf(maxNum));
            }
            requestParams.addBodyParameter("uid", String.valueOf(userInfo.getUid()));
            UserData userData = MainApp.getInstance().getUserData(true);
            // login_uid is added only when a logged-in user exists, while uid is always the
            // profile being shown.
            if (userData!=null){
                requestParams.addBodyParameter("login_uid", String.valueOf(userData.getUid()));
            }
            String url = Globle.getGetMyAttentionList();
            // The attention list URL is the default and is replaced only for FANS.
            if (type == UserListType.FANS) {
                url = Globle.getGetMyFansList();
            }
            MainApp.getInstance().getHttpUtils().send(HttpRequest.HttpMethod.POST, url, requestParams, new GetUserListTask(getActivity(), null, maxNum));
        }
    }

    public UserListType getType() {
        return type;
    }

    public UserFragment setType(UserListType type) {
        this.type = type;
        return this;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_get_recommend_fragment_attention:
                startActivity(new Intent(getActivity(), RecommendUserActivity.class));
                break;
        }
    }

    /**
     * 获取用户列表任务
     */
    class GetUserListTask extends BaseTask<String> {
        /**
         * Each request keeps the maxNum it was started with, so its response knows whether to
         * replace or append.
         */
        private int maxNum = 0;

        public GetUserListTask(Context context, Dialog dialog, int maxNum) {
            super(context, dialog);
            this.maxNum = maxNum;
        }

        @Override
        public void success(ResponseInfo<String> responseInfo, Object... datas) {
            String result = responseInfo.result;
            ResultData<ArrayList<AttentionUserData>> resultData = MyBaseUtils.getJsonData(result, new TypeToken<ResultData<ArrayList<AttentionUserData>>>() {
            });
            // maxNum 0 replaces the rows; otherwise each returned item is added after the current
            // rows, in response order.
            if (maxNum == 0) {
                userListAdapter.upDateData(resultData.getData());
            } else {
                for (AttentionUserData item : resultData.getData()) {
                    userListAdapter.addData(item);
                }
            }
        }

        /**
         * Failures are ignored, leaving the list and any empty-state layout unchanged.
         */
        @Override
        public void failure(HttpException error, String msg, Object... datas) {

        }
    }


}
