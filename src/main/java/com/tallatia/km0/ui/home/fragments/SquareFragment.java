/*
 * Shows a pull-to-refresh list of posts fetched by POST from the square endpoint and loads further
 * pages when the list is scrolled to its bottom. Each load goes through getLastList, whose
 * GetLastListTask either replaces the list (offset 0) or appends to it, then hides the bottom
 * loader and ends the pull-to-refresh. Local broadcast receivers registered in onCreate and
 * unregistered in onDestroy keep the shown posts in step with edits, removals, follow changes and
 * the signed-in user's info. getLastList relies on lvContent, loadingBottom and the adapter that
 * initView and initControl set up.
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
import com.tallatia.km0.ui.common.PostListSimpleAdapter;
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

public class SquareFragment extends MyFragment {

    private ListView lvContent;

    private PostDataChangeReceiver postDataChangeReceiver;

    private UserInfoReceiver userInfoReceiver;

    /**
     * Starts empty and holds every post shown; the receivers search and change it in place.
     */
    private PostListSimpleAdapter postListAdapter;

    /**
     * Inner content of the footer row; its visibility also serves as the flag that a next-page
     * load is running.
     */
    private View loadingBottom;

    private PtrClassicFrameLayout mClassicFrameLayout;

    @Override
    protected int getLayoutById() {
        return R.layout.fragment_sqaure;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaces the first listed post whose pid matches, at that post's index; posts not in the
        // list are ignored.
        postDataChangeReceiver = new PostDataChangeReceiver(new PostDataChangeReceiver.PostDataChangeListener() {
            @Override
            public void postDataChange(PostItemData newPostItemData) {
                for (PostItemData postItemData : postListAdapter.getDatas()) {
                    if (postItemData.getPid() == newPostItemData.getPid()) {
                        postListAdapter.upDateData(newPostItemData, postListAdapter.getDatas().indexOf(postItemData));
                        break;
                    }
                }
            }

            @Override
            public void postRemove(PostItemData postItemData) {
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
                // Compares references, so the list reloads only when the broadcast carries the
                // same object the app holds as its current user info.
                if (userInfo == MainApp.getInstance().getUserInfo()) {
                    getLastList(0);
                }
            }

            @Override
            public void attentionChange(String uid) {
                // No break here: every listed post by that author flips, 0 becoming 1 and any
                // other value becoming 0, and each flipped post is refreshed through CommonUtils.
                // A non-numeric uid makes Integer.valueOf throw NumberFormatException.
                for (PostItemData postItemData : postListAdapter.getDatas()) {
                    if (postItemData.getUid() == Integer.valueOf(uid).intValue()) {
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
        // Follow changes and own-user-info updates go to userInfoReceiver; post edits and removals
        // go to postDataChangeReceiver.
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
        // Nulling each receiver after unregistering keeps a repeated onDestroy from unregistering
        // it twice.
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
        lvContent = (ListView) parent.findViewById(R.id.lv_content_fragment_sqaure);
        mClassicFrameLayout = (PtrClassicFrameLayout) parent.findViewById(R.id.pr_content_fragment_sqaure);
        View footer = new View(getActivity());
        footer.setLayoutParams(new AbsListView.LayoutParams(1, getActivity().getResources().getDimensionPixelSize(R.dimen.common_space_big)));
        View layLoadingBottom = LayoutInflater.from(getActivity()).inflate(R.layout.lay_loading, null);
        // Only the inner content's visibility changes; the footer row itself stays in the list,
        // where it can't be tapped as a post.
        loadingBottom = layLoadingBottom.findViewById(R.id.lay_content_lay_loading);
        lvContent.addFooterView(layLoadingBottom, null, false);
    }

    @Override
    protected void initControl(View parent) {
        // The adapter begins with an empty list; the size callback is left empty.
        postListAdapter = new PostListSimpleAdapter(getActivity(), new ArrayList<PostItemData>(),
                new MyBaseListAdapter.MyBaseListAdapterListener() {
                    @Override
                    public void watchItemSize(int size) {

                    }
                });
        lvContent.setAdapter(postListAdapter);
        lvContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Gson gson = new Gson();
                // The tapped post is passed to the detail screen as a JSON string in the "data"
                // extra.
                startActivity(new Intent(getActivity(), PostDetailActivity.class).putExtra("data", gson.toJson(parent.getItemAtPosition(position))));
            }
        });
        lvContent.setOnScrollListener(new MyScrollListener(new MyScrollListener.MyScrollListenerWatcher() {
            // Latches after one bottom event so a single page load starts; noBottom clears it once
            // the list scrolls away from the bottom.
            private boolean isBottom = false;

            @Override
            public void top() {
            }

            @Override
            public void bottom() {
                if (!isBottom) {
                    isBottom = true;
                    // Uses the number of posts already shown as the offset, e.g. 20 shown sends
                    // maxnum "20". With an empty list the count is 0, so this reloads the first
                    // page instead.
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
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Pull-to-refresh always reloads from the start, replacing the list.
                getLastList(0);
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Refresh is allowed only when the list is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
        });
        getLastList(0);
    }

    /**
     * maxNum 0 requests the first page without a maxnum parameter and replaces the list; any other
     * value sends maxnum and appends the results.
     */
    private void getLastList(int maxNum) {
        RequestParams requestParams = new RequestParams();
        if (maxNum != 0) {
            requestParams.addBodyParameter("maxnum", String.valueOf(maxNum));
            // A page load is already running while the bottom loader is shown
            if (loadingBottom.isShown()) {
                return;
            } else {
                // Showing the loader before sending makes any further bottom hit return early
                // until the task hides it.
                loadingBottom.setVisibility(View.VISIBLE);
            }
        }
        UserData userData = MainApp.getInstance().getUserData(true);
        // The user's thirty_uid is added only when user data is available; otherwise the request
        // carries no user id.
        if (userData != null) {
            requestParams.addBodyParameter("thirty_uid", userData.getThirty_uid());
        }
        // No dialog is passed, so the load runs without a blocking progress dialog.
        MainApp.getInstance().getHttpUtils().send(HttpRequest.HttpMethod.POST, Globle.getSquare(), requestParams, new GetLastListTask(getActivity(), null, maxNum));
    }


    class GetLastListTask extends BaseTask<String> {

        /**
         * Chooses between replacing and appending when the response arrives; 0 means replace.
         */
        private int maxNum = 0;

        /**
         * Leaves maxNum at 0, so a task built this way always replaces the list.
         */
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
            // The body is parsed as a ResultData wrapping the list of posts.
            ResultData<ArrayList<PostItemData>> resultData = MyBaseUtils.getJsonData(result, new TypeToken<ResultData<ArrayList<PostItemData>>>() {
            });
            // First-page results replace everything shown, which also drops posts removed on the
            // server; later pages are added one by one at the end.
            if (maxNum == 0) {
                postListAdapter.upDateData(resultData.getData());
            } else {
                for (PostItemData postItemData : resultData.getData()){
                    postListAdapter.addData(postItemData);
                }
            }
            // Both outcomes hide the loader and end the refresh, so the guard in getLastList
            // reopens and the pull header closes.
            loadingBottom.setVisibility(View.GONE);
            mClassicFrameLayout.refreshComplete();
        }

        @Override
        public void failure(HttpException error, String msg, Object... datas) {
            // On failure the list keeps what it showed; nothing is retried.
            loadingBottom.setVisibility(View.GONE);
            mClassicFrameLayout.refreshComplete();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Public way to reload the first page, issuing the same request as a pull-to-refresh.
     */
    public void refresh() {
        getLastList(0);
    }
}
