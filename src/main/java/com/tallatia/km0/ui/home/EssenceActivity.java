/*
 * Shows the posts of one topic in a pull-to-refresh list, loads further pages as the user reaches
 * the bottom, and opens a post's detail on tap. The topic arrives as JSON in the "data" extra and
 * survives recreation through the saved state. initControl makes the first request through
 * getLastList(0). Pull-to-refresh repeats that request, and reaching the bottom asks for the posts
 * after those already loaded. GetLastListTask handles both replies and either replaces or extends
 * the adapter's list. Three local broadcast receivers, registered in onCreate and removed in
 * onDestroy, keep the shown posts in step with edits, removals, follow changes and exit events
 * from other screens.
 */
package com.tallatia.km0.ui.home;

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
import android.widget.ListView;

import com.quadavex.mytools.utils.MyBaseUtils;
import com.quadavex.mytools.utils.MyScrollListener;
import com.quadavex.mytools.utils.adapter.MyBaseListAdapter;
import com.quadavex.mytools.widget.HeaderBarView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;
import com.tallatia.km0.R;
import com.tallatia.km0.data.EssenceData;
import com.tallatia.km0.data.PostItemData;
import com.tallatia.km0.data.ResultData;
import com.tallatia.km0.data.UserData;
import com.tallatia.km0.data.UserInfo;
import com.tallatia.km0.main.Globle;
import com.tallatia.km0.main.MainApp;
import com.tallatia.km0.ui.common.PostListAdapter;
import com.tallatia.km0.ui.post.NewPostActivity;
import com.tallatia.km0.ui.post.PostDetailActivity;
import com.tallatia.km0.utils.BaseTask;
import com.tallatia.km0.utils.CommonUtils;
import com.tallatia.km0.utils.ExitReceiver;
import com.tallatia.km0.utils.PostDataChangeReceiver;
import com.tallatia.km0.utils.UserInfoReceiver;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;

/**
 * 精华
 * 
 */
public class EssenceActivity extends Activity {

    private HeaderBarView mHeaderBarView;

    private PtrClassicFrameLayout mClassicFrameLayout;

    private ListView lvContent;

    private PostListAdapter postListAdapter;

    private HttpUtils mHttpUtils;

    /**
     * Topic whose posts are listed. Its tid is sent with every request and its name is the first
     * title, and getLastList sends nothing while it is null.
     */
    private EssenceData essenceData;

    /**
     * Inner view of the loading footer row. While it is shown, a page request is in flight and
     * further page requests are refused.
     */
    private View loadingBottom;

    private PostDataChangeReceiver postDataChangeReceiver;

    private UserInfoReceiver userInfoReceiver;

    private ExitReceiver exitReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mode);
        String essenceDataStr = getIntent().getStringExtra("data");
        if (essenceDataStr != null) {

            essenceData = MyBaseUtils.getJsonData(essenceDataStr, new TypeToken<EssenceData>() {
            });
        }
        // The saved state is read after the intent extra, so a topic restored from
        // onSaveInstanceState takes precedence over the one passed on launch.
        if (savedInstanceState != null) {
            essenceDataStr = savedInstanceState.getString("essenceData");
            if (essenceDataStr != null) {
                essenceData = MyBaseUtils.getJsonData(essenceDataStr, new TypeToken<EssenceData>() {
                });
            }
        }
        postDataChangeReceiver = new PostDataChangeReceiver(
                new PostDataChangeReceiver.PostDataChangeListener() {
                    @Override
                    public void postDataChange(PostItemData newPostItemData) {
                        // Finds the shown post with the same pid and puts the new data at that
                        // post's index. Only the first match is updated, and a post not in this
                        // list is ignored.
                        for (PostItemData postItemData : postListAdapter.getDatas()) {
                            if (postItemData.getPid() == newPostItemData.getPid()) {
                                postListAdapter.upDateData(newPostItemData, postListAdapter
                                        .getDatas().indexOf(postItemData));
                                break;
                            }
                        }
                    }

                    @Override
                    public void postRemove(PostItemData postItemData) {

                        // Removes the first shown post whose pid matches and then stops looking.
                        for (PostItemData postItemDataTemp : postListAdapter.getDatas()) {
                            if (postItemDataTemp.getPid() == postItemData.getPid()) {
                                postListAdapter.removeData(postItemDataTemp);
                                break;
                            }
                        }
                    }
                });
        // 启动关注状态广播
        userInfoReceiver = new UserInfoReceiver(new UserInfoReceiver.UserInfoListener() {
            @Override
            public void getUserInfo(UserInfo userInfo) {

                postListAdapter.upDateData();
            }

            @Override
            public void attentionChange(String uid) {

                // The loop does not break, so every shown post by that uid has its follow flag
                // flipped between 0 and 1. Each such post is also passed to
                // CommonUtils.refreshPost with its pid and type.
                for (PostItemData postItemData : postListAdapter.getDatas()) {
                    if (postItemData.getUid() == Integer.valueOf(uid)) {
                        if (postItemData.isAttent_if() == 0) {
                            postItemData.setAttent_if(1);
                        } else {
                            postItemData.setAttent_if(0);
                        }
                        postListAdapter.upDateData();
                        CommonUtils.refreshPost(String.valueOf(postItemData.getPid()),
                                postItemData.getType(), EssenceActivity.this);
                    }
                }

            }
        });
        exitReceiver = new ExitReceiver(new ExitReceiver.ExitListener() {
            @Override
            public void exit() {
                // On the "EXITRECEIVER" action the adapter is refreshed through upDateData(true).
                postListAdapter.upDateData(true);
            }
        });
        // Each receiver is registered with the local broadcast manager for the actions it reacts
        // to. onDestroy unregisters them from the same manager.
        LocalBroadcastManager.getInstance(this).registerReceiver(exitReceiver,
                new IntentFilter("EXITRECEIVER"));
        IntentFilter intentFilterUser = new IntentFilter("ATTNTIONCHANGE");
        intentFilterUser.addAction("MINEUSERINFORECEIVER");
        LocalBroadcastManager.getInstance(this).registerReceiver(userInfoReceiver,
                intentFilterUser);
        IntentFilter intentFilter = new IntentFilter("POSTDATACHANGERECEIVER");
        intentFilter.addAction("POSTREMOVE");
        LocalBroadcastManager.getInstance(this).registerReceiver(postDataChangeReceiver,
                intentFilter);
        initView();
        initControl();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 0:

                // Request code 0 comes from the NewPostActivity launch in rightButtonClick. On
                // RESULT_OK the returned "data" extra opens PostDetailActivity, and the list is
                // reloaded from the top.
                if (resultCode == Activity.RESULT_OK) {
                    startActivity(new Intent(EssenceActivity.this, PostDetailActivity.class)
                            .putExtra("data", data.getStringExtra("data")));
                    getLastList(0);
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each receiver field is set to null after unregistering, so a second pass skips it.
        if (postDataChangeReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(postDataChangeReceiver);
            postDataChangeReceiver = null;
        }
        if (userInfoReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(userInfoReceiver);
            userInfoReceiver = null;
        }
        if (exitReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(exitReceiver);
            exitReceiver = null;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Gson gson = new Gson();
        // Stores the topic as JSON under "essenceData", the key onCreate reads back.
        outState.putString("essenceData", gson.toJson(essenceData));

    }

    /***
     * 初始化界面
     */
    protected void initView() {
        lvContent = (ListView) findViewById(R.id.lv_content_activity_mode);
        mClassicFrameLayout = (PtrClassicFrameLayout) findViewById(R.id.pr_content_activity_mode);
        mHeaderBarView = (HeaderBarView) findViewById(R.id.hb_mode_activity);
        mHeaderBarView.getButtonLeft().setCompoundDrawablesWithIntrinsicBounds(
                getResources().getDrawable(R.drawable.icon_back_km0), null, null, null);
        mHeaderBarView.getButtonLeft().setText("返回");
        mHeaderBarView.getButtonLeft().setLeftDrawableSize(0.5f);
        mHeaderBarView.getButtonLeft().setBackgroundColor(Color.TRANSPARENT);
        mHeaderBarView.getButtonRight().setCompoundDrawablesWithIntrinsicBounds(
                getResources().getDrawable(R.drawable.icon_post), null, null, null);
        mHeaderBarView.getButtonRight().setText("发帖");
        mHeaderBarView.getButtonRight().setLeftDrawableSize(0.5f);
        mHeaderBarView.getContentView().setBackgroundColor(
                getResources().getColor(R.color.GRAY_MAIN_KM0));
        // The title starts as the topic name, and each successful response later replaces it with
        // its comment field.
        mHeaderBarView.setTitle(essenceData.getName());
        mHeaderBarView.getButtonRight().setVisibility(View.GONE);
        // Two spacer views, a header and the bottom footer, give common_space_middle of padding
        // above and below the posts. They and the loading row can't be tapped as posts.
        View header = new View(this);
        header.setLayoutParams(new AbsListView.LayoutParams(1, getResources().getDimensionPixelSize(
                R.dimen.common_space_middle)));
        View footer = new View(this);
        footer.setLayoutParams(new AbsListView.LayoutParams(1, getResources().getDimensionPixelSize(
                R.dimen.common_space_middle)));
        View layLoadingBottom = LayoutInflater.from(this).inflate(R.layout.lay_loading, null);
        loadingBottom = layLoadingBottom.findViewById(R.id.lay_content_lay_loading);
        lvContent.addHeaderView(header, null, false);
        lvContent.addFooterView(layLoadingBottom, null, false);
        lvContent.addFooterView(footer, null, false);
    }

    /*****
     * 控制流程
     * 
     ****/
    protected void initControl() {
        // All requests of this screen go through the app-wide HttpUtils.
        mHttpUtils = MainApp.getInstance().getHttpUtils();
        mHeaderBarView.setHeaderBarListener(new HeaderBarView.HeaderBarListener() {

            @Override
            public void rightButtonClick(View v) {
                Gson gson = new Gson();

                // Sends the topic as JSON under "data" and waits for a result with request code 0,
                // which onActivityResult handles.
                startActivityForResult(
                        new Intent(EssenceActivity.this, NewPostActivity.class).putExtra("data",
                                gson.toJson(essenceData)), 0);
            }

            @Override
            public void leftButtonClick(View v) {
                finish();
            }
        });
        postListAdapter = new PostListAdapter(this, new ArrayList<PostItemData>(),
                new MyBaseListAdapter.MyBaseListAdapterListener() {

                    @Override
                    public void watchItemSize(int size) {
                    }
                });
        lvContent.setAdapter(postListAdapter);
        lvContent.setOnScrollListener(new MyScrollListener(new MyScrollListener.MyScrollListenerWatcher() {

            // Latch that allows one page request per arrival at the bottom. noBottom clears it
            // once the list leaves the bottom.
            private boolean isBottom = false;

            @Override
            public void top() {
            }

            @Override
            public void bottom() {
                if (!isBottom) {
                    isBottom = true;
                    // The adapter count is the number of loaded posts, with no header or footer
                    // counted. With 20 posts loaded, the next request carries maxnum "20". With
                    // none loaded the count is 0, and the call acts as a full reload.
                    getLastList(postListAdapter.getCount());
                }

            }

            @Override
            public void noTop() {
            }

            @Override
            public void noBottom() {
                isBottom = false;
            }
        }));
        lvContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Gson gson = new Gson();
                // getItemAtPosition goes through the list's header-aware adapter, so the position,
                // which counts the spacer header, still maps to the tapped post. The tapped post
                // is sent as JSON under "data".
                startActivity(new Intent(EssenceActivity.this, PostDetailActivity.class).putExtra(
                        "data", gson.toJson(parent.getItemAtPosition(position))));
            }
        });
        // The first load runs after the adapter is set, so the task's success callback has a list
        // to fill.
        getLastList(0);
        mClassicFrameLayout.setPtrHandler(new PtrHandler() {

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                getLastList(0);
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Pull-to-refresh starts only when the library's default check finds the list at
                // its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
        });

    }

    /**
     * 获取最新帖子
     */
    private void getLastList(int maxNum) {
        // maxNum 0 reloads from the top, and any other value adds "maxnum" to ask for the posts
        // after that many. The uid is sent only when user data is present, while the topic's tid
        // is always sent. The request is asynchronous, and GetLastListTask receives maxNum so that
        // it can choose between replacing and appending.
        if (essenceData != null) {
            RequestParams requestParams = new RequestParams();
            if (maxNum != 0) {
                requestParams.addBodyParameter("maxnum", String.valueOf(maxNum));
                // isShown holds only while this row and its parents are visible and attached. It
                // therefore stays true from the setVisibility(VISIBLE) below until the task hides
                // the row, which stops a second page request from being sent meanwhile.
                if (loadingBottom.isShown()) {
                    return;
                } else {
                    loadingBottom.setVisibility(View.VISIBLE);
                }
            }
            UserData userData = MainApp.getInstance().getUserData(true);
            if (userData != null) {
                requestParams.addBodyParameter("uid", String.valueOf(userData.getUid()));

            }
            requestParams.addBodyParameter("tid", String.valueOf(essenceData.getTid()));
            mHttpUtils.send(HttpRequest.HttpMethod.POST, Globle.getGetEssencePost(), requestParams,
                    new GetLastListTask(EssenceActivity.this, null, maxNum));

        }
    }

    /**
     * Callback for one list request. Its maxNum, copied from getLastList, decides whether the
     * parsed posts replace the list (0) or are added after the loaded ones.
     */
    class GetLastListTask extends BaseTask<String> {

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
            ResultData<ArrayList<PostItemData>> resultData = MyBaseUtils.getJsonData(result,
                    new TypeToken<ResultData<ArrayList<PostItemData>>>() {
                    });
            if (maxNum == 0) {
                postListAdapter.upDateData(resultData.getData());
            } else {
                for (PostItemData postItemData : resultData.getData()) {
                    postListAdapter.addData(postItemData);
                }
            }
            // The title follows the comment field of every successful response, both reloads and
            // pages.
            mHeaderBarView.setTitle(resultData.getComment());
            // Both success and failure hide the loading row and end the refresh animation. This is
            // what unblocks the next page request.
            loadingBottom.setVisibility(View.GONE);
            mClassicFrameLayout.refreshComplete();
        }

        @Override
        public void failure(HttpException error, String msg, Object... datas) {
            loadingBottom.setVisibility(View.GONE);
            mClassicFrameLayout.refreshComplete();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
