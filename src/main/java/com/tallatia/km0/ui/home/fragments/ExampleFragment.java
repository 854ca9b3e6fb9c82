/*
 * Shows a pull-to-refresh list of posts fetched by POST from the search endpoint, with more pages
 * loaded as the user scrolls to the bottom. Local broadcasts keep the list in step: the receivers
 * registered in onCreate replace or drop rows with a matching pid, flip follow flags for an
 * author, or reload when the user's own info arrives; onDestroy unregisters them. getLastList(0)
 * fetches a fresh first page and getLastList(n) asks for the rows after n. GetLastListTask then
 * replaces or appends rows and ends both the pull-refresh state and the loading row. The loading
 * row's visibility acts as the in-flight flag for paging.
 */
package com.tallatia.km0.ui.home.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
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
import com.tallatia.km0.ui.post.PostDetailActivity;
import com.tallatia.km0.utils.BaseTask;
import com.tallatia.km0.utils.CommonUtils;
import com.tallatia.km0.utils.PostDataChangeReceiver;
import com.tallatia.km0.utils.UserInfoReceiver;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;

public class ExampleFragment extends MyFragment {
    private ListView lvContent;
    private View loadingBottom;
    private PtrClassicFrameLayout mClassicFrameLayout;
    private PostListAdapter postListAdapter;
    private PostDataChangeReceiver postDataChangeReceiver;
    private UserInfoReceiver userInfoReceiver;

    @Override
    protected int getLayoutById() {
        return R.layout.fragment_example;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both callbacks read postListAdapter, which initControl creates. Rows are matched by pid,
        // and only the first match is touched before the loop breaks.
        postDataChangeReceiver = new PostDataChangeReceiver(new PostDataChangeReceiver.PostDataChangeListener() {
            @Override
            public void postDataChange(PostItemData newPostItemData) {
                for (PostItemData postItemData : postListAdapter.getDatas()) {
                    if (postItemData.getPid() == newPostItemData.getPid()) {
                        // The new item takes the index of the old one, so the row keeps its place
                        // in the list.
                        postListAdapter.upDateData(newPostItemData, postListAdapter.getDatas().indexOf(postItemData));
                        break;
                    }
                }
            }

            @Override
            public void postRemove(PostItemData removePostItemData) {
                for (PostItemData postItemData : postListAdapter.getDatas()) {
                    if (postItemData.getPid() == removePostItemData.getPid()) {
                        postListAdapter.removeData(postItemData);
                        break;
                    }
                }
            }
        });
        userInfoReceiver = new UserInfoReceiver(new UserInfoReceiver.UserInfoListener() {
            @Override
            public void getUserInfo(UserInfo userInfo) {
                //获取个人信息后刷新首页视图
                if (userInfo == MainApp.getInstance().getUserInfo()) {
                    getLastList(0);
                }
            }

            @Override
            public void attentionChange(String uid) {
                //改变列表中相同的关注
                for (PostItemData postItemData : postListAdapter.getDatas()) {
                    // uid is parsed with Integer.valueOf, so a non-numeric uid throws
                    // NumberFormatException. The loop does not break: every post by that author
                    // has attent_if flipped, with 0 becoming 1 and any other value becoming 0.
                    // Each flipped post also gets its own refreshPost call.
                    if (postItemData.getUid() == Integer.valueOf(uid)) {
                        if (postItemData.isAttent_if() == 0) {
                            postItemData.setAttent_if(1);
                        } else {
                            postItemData.setAttent_if(0);
                        }
                        postListAdapter.upDateData();
                        CommonUtils.refreshPost(String.valueOf(postItemData.getPid()), postItemData.getType(), getActivity());
                    }
                }
            }
        });
        // One receiver listens for two actions. These action strings must match the ones the
        // senders use, or the updates never arrive.
        IntentFilter intentFilterUser = new IntentFilter("ATTNTIONCHANGE");
        intentFilterUser.addAction("MINEUSERINFORECEIVER");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(userInfoReceiver, intentFilterUser);
        IntentFilter intentFilter = new IntentFilter("POSTDATACHANGERECEIVER");
        intentFilter.addAction("POSTREMOVE");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(postDataChangeReceiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each receiver is nulled after unregistering, so a second onDestroy call does nothing.
        if (postDataChangeReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(postDataChangeReceiver);
            postDataChangeReceiver = null;
        }
        if (userInfoReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(userInfoReceiver);
            userInfoReceiver = null;
        }
    }

    @Override
    protected void initView(View parent) {
        lvContent = (ListView) parent.findViewById(R.id.lv_content_fragment_example);
        mClassicFrameLayout = (PtrClassicFrameLayout) parent.findViewById(R.id.pr_content_fragment_example);
        // One spacer view serves as the header and another as the last footer. The loading row
        // sits between the posts and the bottom spacer. None of them can be tapped as a post.
        View header = new View(getActivity());
        // The spacer's height is the common_space_middle dimension converted to pixels.
        header.setLayoutParams(new AbsListView.LayoutParams(1, getActivity().getResources().getDimensionPixelSize(R.dimen
                .common_space_middle)));
        View footer = new View(getActivity());
        //获取common_space_middle
        footer.setLayoutParams(new AbsListView.LayoutParams(1, getActivity().getResources().getDimensionPixelSize(R.dimen
                .common_space_middle)));
        // The row is inflated with no parent. loadingBottom is its inner view, and getLastList and
        // GetLastListTask toggle that view's visibility.
        View layLoadingBottom = LayoutInflater.from(getActivity()).inflate(R.layout.lay_loading, null);
        loadingBottom = layLoadingBottom.findViewById(R.id.lay_content_lay_loading);
        // Passing false makes the header and footers non-selectable, so tapping them never opens a
        // post. The header shifts list positions by one relative to adapter indexes.
        lvContent.addHeaderView(header, null, false);
        lvContent.addFooterView(layLoadingBottom, null, false);
        lvContent.addFooterView(footer, null, false);
    }

    @Override
    protected void initControl(View parent) {
        postListAdapter = new PostListAdapter(getActivity(), new ArrayList<PostItemData>(), new MyBaseListAdapter
                .MyBaseListAdapterListener() {
            @Override
            public void watchItemSize(int itemCount) {

            }
        });
        // postListAdapter is set directly on the list, so its getCount counts only posts, not the
        // header or footers.
        lvContent.setAdapter(postListAdapter);
        lvContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Gson gson = new Gson();
                // getItemAtPosition goes through the ListView's header-aware adapter, so the
                // header offset is already handled. The post is sent to the detail screen as a
                // JSON string under "data".
                startActivity(new Intent(getActivity(), PostDetailActivity.class).putExtra("data", gson.toJson(parent
                        .getItemAtPosition(position))));
            }
        });
        lvContent.setOnScrollListener(new MyScrollListener(new MyScrollListener.MyScrollListenerWatcher() {
            // This latch makes reaching the bottom request only one page. noBottom re-arms it once
            // the user scrolls away from the end.
            private boolean isBottom = false;

            @Override
            public void top() {

            }

            @Override
            public void bottom() {
                if (!isBottom) {
                    isBottom = true;
                    // The number of posts already loaded is the paging offset. For example, with
                    // 20 posts loaded the request carries maxnum=20.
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
        mClassicFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(final PtrFrameLayout frame) {
                getLastList(0);
            }

            @Override
            public boolean checkCanDoRefresh(final PtrFrameLayout frame, final View content, final View header) {
                // Pulling is allowed only while the list content can be pulled down, meaning it is
                // scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
        });
        // The first page loads as soon as the controls are wired.
        getLastList(0);
    }

    /**
     * 获取最新列表
     *
     * @param maxNum 已经查询出来的数量，为0则为最新列表
     */
    private void getLastList(int maxNum) {
        RequestParams requestParams = new RequestParams();
        // A zero offset sends no maxnum and skips the in-flight guard, so a refresh can start
        // while a page load is still pending.
        if (maxNum != 0) {
            requestParams.addBodyParameter("maxnum", String.valueOf(maxNum));
            // isShown is true only while the loading row is visible, so a second paging request
            // during one in flight is dropped. GetLastListTask hides the row again on both success
            // and failure.
            if (loadingBottom.isShown()) {
                //如果有loading则正在请求数据
                return;
            } else {
                loadingBottom.setVisibility(View.VISIBLE);
            }
        }
        // When there is no user data, the request goes out without thirty_uid and uid.
        UserData userData = MainApp.getInstance().getUserData(true);
        if (userData != null) {
            requestParams.addBodyParameter("thirty_uid", userData.getThirty_uid());
            requestParams.addBodyParameter("uid", String.valueOf(userData.getUid()));
        }
        // The task receives maxNum so the response knows whether to replace the list or append to
        // it. No progress dialog is passed.
        MainApp.getInstance().getHttpUtils().send(HttpRequest.HttpMethod.POST, Globle.getMoticarSearch(),
                requestParams, new GetLastListTask(getActivity(), null, maxNum));
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * This is an inner class so its callbacks can reach the fragment's adapter, list views and
     * pull-refresh layout.
     */
    class GetLastListTask extends BaseTask<String> {
        /**
         * The two-argument constructor leaves this at 0, which makes success replace the whole
         * list.
         */
        private int maxNum = 0;

        public GetLastListTask(Context context, Dialog progressDialog) {
            super(context, progressDialog);
        }

        public GetLastListTask(Context context, Dialog progressDialog, int maxNum) {
            super(context, progressDialog);
            this.maxNum = maxNum;
        }

        @Override
        public void success(ResponseInfo<String> responseInfo, Object... objects) {
            String result = responseInfo.result;
            // The anonymous TypeToken subclass keeps the generic type, so the JSON becomes a
            // ResultData holding a list of PostItemData.
            ResultData<ArrayList<PostItemData>> resultData = MyBaseUtils.getJsonData(result, new TypeToken<ResultData<ArrayList<PostItemData>>>() {
            });
            if (maxNum == 0) {
                postListAdapter.upDateData(resultData.getData());
            } else {
                for (PostItemData postItemData : resultData.getData()) {
                    postListAdapter.addData(postItemData);
                }
            }
            // Both indicators are reset whichever path started the request. Hiding the loading row
            // reopens the paging guard in getLastList.
            mClassicFrameLayout.refreshComplete();
            loadingBottom.setVisibility(View.GONE);
        }

        @Override
        public void failure(HttpException error, String msg, Object... objects) {
            // On failure the list is left unchanged. Hiding the loading row lets the next bottom
            // scroll retry the page.
            loadingBottom.setVisibility(View.GONE);
            mClassicFrameLayout.refreshComplete();
        }
    }
}
