/*
 * Shows the post list of one forum section, received as JSON, by loading it from the server with a
 * POST and keeping the rows in step with local broadcasts. onCreate reads the section from the
 * intent extra or the saved state, registers three local receivers, then builds the views and
 * wires the controls; initControl makes the first request. getLastList is the single entry point
 * for loading: an argument of 0 replaces the whole list, used for the first load, pull-to-refresh
 * and after posting, while a nonzero value is sent as maxnum and the response is appended.
 * GetLastListTask writes each response into postListAdapter and hides the loading footer, and the
 * footer's visibility keeps a second page request from starting while one is still pending.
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
import com.tallatia.km0.data.FormeData;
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

public class ModeActivity extends Activity {

    private HeaderBarView mHeaderBarView;
    private PtrClassicFrameLayout mClassicFrameLayout;
    private ListView lvContent;
    private PostListAdapter postListAdapter;
    private HttpUtils mHttpUtils;
    /**
     * Section being shown. It is read in onCreate and written back in onSaveInstanceState, and its
     * fid and name drive the request and the title.
     */
    private FormeData formeData;
    /**
     * Inner view of the loading footer. Its visibility doubles as the guard against sending a
     * second page request while one is pending.
     */
    private View loadingBottom;
    private PostDataChangeReceiver postDataChangeReceiver;
    private UserInfoReceiver userInfoReceiver;
    private ExitReceiver exitReceiver;

    /**
     * 生命周期
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mode);

        // 取FORME信息
        String formeDataStr = getIntent().getStringExtra("data");
        // Section JSON comes from the launching intent and is parsed through a Gson TypeToken.
        if (formeDataStr != null) {
            formeData = MyBaseUtils.getJsonData(formeDataStr, new TypeToken<FormeData>() {
            });
        }
        // When a saved state exists, it overrides the intent copy, so a recreated screen shows the
        // section written in onSaveInstanceState.
        if (savedInstanceState != null) {
            formeDataStr = savedInstanceState.getString("formeData");
            if (formeDataStr != null) {
                formeData = MyBaseUtils.getJsonData(formeDataStr, new TypeToken<FormeData>() {
                });
            }
        }

        /**
         * 注册一个帖子变化的广播
         */
        postDataChangeReceiver = new PostDataChangeReceiver(new PostDataChangeReceiver.PostDataChangeListener() {
            @Override
            public void postDataChange(PostItemData newPostItemData) {
                // Matches by pid and replaces only the first matching row in place; indexOf finds
                // that row's position again using the list's equals.
                for (PostItemData postItemData : postListAdapter.getDatas()) {
                    if (postItemData.getPid() == newPostItemData.getPid()) {
                        postListAdapter.upDateData(newPostItemData, postListAdapter.getDatas().indexOf(postItemData));
                        break;
                    }
                }
            }

            @Override
            public void postRemove(PostItemData postItemData) {
                // Removes only the first row whose pid matches, and stops the loop right after the
                // removal, so the loop does not continue over the list it has just changed.
                for (PostItemData postItemDataTemp : postListAdapter.getDatas()) {
                    if (postItemDataTemp.getPid() == postItemData.getPid()) {
                        postListAdapter.removeData(postItemDataTemp);
                        break;
                    }
                }
            }
        });

        userInfoReceiver = new UserInfoReceiver(new UserInfoReceiver.UserInfoListener() {
            @Override
            public void getUserInfo(UserInfo userInfo) {
                // User info arrived, so the adapter's no-argument upDateData is called to refresh
                // the rows.
                postListAdapter.upDateData();
            }

            @Override
            public void attentionChange(String uid) {
                // Every post by that uid is flipped, with no break, so all rows of the same author
                // agree, and each changed post is passed to CommonUtils.refreshPost with its pid
                // and type. The uid must be a decimal integer string, or Integer.valueOf throws
                // NumberFormatException.
                for (PostItemData postItemData : postListAdapter.getDatas()) {
                    if (postItemData.getUid() == Integer.valueOf(uid)) {
                        // Only 0 becomes 1; any other value is turned into 0.
                        if (postItemData.isAttent_if() == 0) {
                            postItemData.setAttent_if(1);
                        } else {
                            postItemData.setAttent_if(0);
                        }
                        postListAdapter.upDateData();
                        CommonUtils.refreshPost(String.valueOf(postItemData.getPid()),
                                postItemData.getType(), ModeActivity.this);
                    }
                }
            }
        });

        exitReceiver = new ExitReceiver(new ExitReceiver.ExitListener() {
            @Override
            public void exit() {
                postListAdapter.upDateData(true);
            }
        });

        // All three receivers go through LocalBroadcastManager, so only broadcasts sent in this
        // process through the same manager reach them; onDestroy unregisters each one.
        LocalBroadcastManager.getInstance(this).
                registerReceiver(exitReceiver, new IntentFilter("EXITRECEIVER"));

        // One receiver is registered for two actions, attention changes and user info, and its two
        // callbacks above handle them.
        IntentFilter intentFilterUser = new IntentFilter("ATTNTIONCHANGE");
        intentFilterUser.addAction("MINEUSERINFORECEIVER");
        LocalBroadcastManager.getInstance(this).
                registerReceiver(userInfoReceiver, intentFilterUser);

        IntentFilter intentFilter = new IntentFilter("POSTDATACHANGERECEIVER");
        intentFilter.addAction("POSTREMOVE");
        LocalBroadcastManager.getInstance(this).
                registerReceiver(postDataChangeReceiver, intentFilter);
        // initView must run after formeData is parsed above, because it reads the section name for
        // the title. initControl comes after initView because it attaches the adapter to
        // lvContent.
        initView();
        initControl();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 0:
                if (resultCode == RESULT_OK) {
                    // Request 0 is the new-post screen. On RESULT_OK, its returned data extra is
                    // opened in the detail screen and the list is reloaded from the start so that
                    // the new post appears.
                    startActivity(new Intent(this, PostDetailActivity.class).putExtra("data", data.getStringExtra("data")));
                    getLastList(0);
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each receiver is unregistered once and then set to null, so a repeated call skips it.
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
        // Saves the section as JSON under formeData, the same key that onCreate reads on
        // recreation.
        outState.putString("formeData", gson.toJson(formeData));
    }

    /**
     * 初始化
     */
    protected void initView() {
        lvContent = (ListView) findViewById(R.id.lv_content_activity_mode);
        mClassicFrameLayout = (PtrClassicFrameLayout) findViewById(R.id.pr_content_activity_mode);
        mHeaderBarView = (HeaderBarView) findViewById(R.id.hb_mode_activity);
        mHeaderBarView.getButtonLeft().setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_back_km0), null, null, null);
        mHeaderBarView.getButtonLeft().setText("返回");
        mHeaderBarView.getButtonLeft().setLeftDrawableSize(0.5f);
        mHeaderBarView.getButtonLeft().setBackgroundColor(Color.TRANSPARENT);
        mHeaderBarView.getButtonRight().setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_post), null, null, null);
        mHeaderBarView.getButtonRight().setText("发帖");
        mHeaderBarView.getButtonRight().setLeftDrawableSize(0.5f);

        mHeaderBarView.getContentView().setBackgroundColor(getResources().
                getColor(R.color.GRAY_MAIN_KM0));
        // formeData must be non-null here, because its name becomes the title.
        mHeaderBarView.setTitle(formeData.getName());
        // When post_if equals 2, the right-hand post button is hidden, so NewPostActivity cannot
        // be started from this screen.
        if (formeData.getPost_if() == 2) {
            mHeaderBarView.getButtonRight().setVisibility(View.GONE);
        }

        // Two spacer views, common_space_middle high, pad the top as a header and the end as the
        // last footer. The loading footer is added before it, so the spacer stays at the very
        // bottom. None of the three can be tapped as a post.
        View header = new View(this);
        header.setLayoutParams(new AbsListView.LayoutParams(1,
                getResources().getDimensionPixelSize(R.dimen.common_space_middle)));
        View footer = new View(this);
        footer.setLayoutParams(new AbsListView.LayoutParams(1,
                getResources().getDimensionPixelSize(R.dimen.common_space_middle)));
        // Only the inner content view is kept. Toggling it shows or hides the spinner, while the
        // footer row itself stays attached to the list.
        View layLoadingBottom = LayoutInflater.from(this).inflate(R.layout.lay_loading, null);
        loadingBottom = layLoadingBottom.findViewById(R.id.lay_content_lay_loading);
        lvContent.addHeaderView(header, null, false);
        lvContent.addFooterView(layLoadingBottom, null, false);
        lvContent.addFooterView(footer, null, false);
    }

    /**
     * 初始数据设置和逻辑控制
     */
    protected void initControl() {
        // The shared HttpUtils from MainApp sends every list request made by this screen.
        mHttpUtils = MainApp.getInstance().getHttpUtils();
        mHeaderBarView.setHeaderBarListener(new HeaderBarView.HeaderBarListener() {
            @Override
            public void rightButtonClick(View v) {
                Gson gson = new Gson();
                // The section JSON goes to the new-post screen with request code 0, which
                // onActivityResult handles.
                startActivityForResult(new Intent(ModeActivity.this, NewPostActivity.class).putExtra("data", gson.toJson(formeData)), 0);
            }

            @Override
            public void leftButtonClick(View v) {
                finish();
            }
        });

        postListAdapter = new PostListAdapter(this, new ArrayList<PostItemData>(), new MyBaseListAdapter.MyBaseListAdapterListener() {
            @Override
            public void watchItemSize(int size) {

            }
        });
        lvContent.setAdapter(postListAdapter);
        lvContent.setOnScrollListener(new MyScrollListener(new MyScrollListener.MyScrollListenerWatcher() {

            // Latches once per arrival at the bottom: bottom() loads one more page, and further
            // bottom() calls are ignored until noBottom() resets the flag after the user scrolls
            // away.
            private boolean isBottom = false;

            @Override
            public void top() {

            }

            @Override
            public void bottom() {
                if (!isBottom) {
                    isBottom = true;
                    // The adapter count excludes the header and footers. For example, with 20
                    // posts loaded, maxnum=20 is sent and the response is appended. With an empty
                    // list the count is 0, so this call becomes a full reload instead.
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
                // getItemAtPosition goes through the list's header-aware adapter, so position 1,
                // below the single header, maps to the first post. That post is passed on as JSON.
                startActivity(new Intent(ModeActivity.this, PostDetailActivity.class).putExtra("data", gson.toJson(parent.getItemAtPosition(position))));
            }
        });

        // The first load runs here once; pull-to-refresh repeats it with the same 0 argument.
        getLastList(0);
        mClassicFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                getLastList(0);
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A refresh may begin only when the content cannot scroll further up, meaning the
                // list is at its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
        });
    }

    /**
     * 网络请求
     */
    class GetLastListTask extends BaseTask<String> {

        /**
         * A value of 0 marks a full reload, and any other value marks a page append. It is copied
         * from the argument to getLastList.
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
            ResultData<ArrayList<PostItemData>> resultData =
                    MyBaseUtils.getJsonData(result,
                            new TypeToken<ResultData<ArrayList<PostItemData>>>() {
                            });
            // A reload replaces all rows with the response list, while a page adds each returned
            // post in order through addData.
            if (maxNum == 0) {
                postListAdapter.upDateData(resultData.getData());
            } else {
                for (PostItemData postItemData : resultData.getData()) {
                    postListAdapter.addData(postItemData);
                }
            }
            // Hiding the footer releases the guard in getLastList, so the next arrival at the
            // bottom can request another page; refreshComplete ends the pull-to-refresh animation.
            loadingBottom.setVisibility(View.GONE);
            mClassicFrameLayout.refreshComplete();
        }

        @Override
        public void failure(HttpException error, String msg, Object... datas) {
            // A failed request leaves the rows as they were, but it still releases the footer
            // guard and ends the refresh.
            loadingBottom.setVisibility(View.GONE);
            mClassicFrameLayout.refreshComplete();
        }
    }

    /**
     * Posts fid, an optional thirty_uid and, for pages, maxnum to Globle.getModeLast(). It does
     * nothing when formeData is null.
     */
    private void getLastList(int maxNum) {
        if (formeData != null) {
            RequestParams requestParams = new RequestParams();
            // For a page, the footer acts as the guard: if it is shown, a page is already pending
            // and the call returns; otherwise it is shown before sending. A full reload skips this
            // check and never shows the footer.
            if (maxNum != 0) {
                requestParams.addBodyParameter("maxnum", String.valueOf(maxNum));
                if (loadingBottom.isShown()) {
                    return;
                } else {
                    loadingBottom.setVisibility(View.VISIBLE);
                }
            }
            // When getUserData(true) returns null, the request is sent without thirty_uid.
            UserData userData = MainApp.getInstance().getUserData(true);
            if (userData != null) {
                requestParams.addBodyParameter("thirty_uid", userData.getThirty_uid());
            }
            requestParams.addBodyParameter("fid", String.valueOf(formeData.getFid()));
            mHttpUtils.send(HttpRequest.HttpMethod.POST, Globle.getModeLast(), requestParams,
                    new GetLastListTask(this, null, maxNum));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
