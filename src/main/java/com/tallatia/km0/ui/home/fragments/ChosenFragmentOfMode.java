/*
 * Shows a forum's featured-post list inside a parent home or mode screen, loaded by one POST
 * request for the forum set through setFormeData. initControl builds the list adapter, spacers and
 * click handling, then calls getChosenList(0). The GetChosenListTask response either replaces or
 * extends the adapter's posts, depending on the maxNum it carries. Three local broadcast
 * receivers, registered in onCreate and unregistered in onDestroy, keep the shown posts in step
 * with post edits, removals, follow changes and exit events from elsewhere in the app. formeData
 * survives recreation as a Gson string stored under "formeData".
 */
package com.tallatia.km0.ui.home.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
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
import com.tallatia.km0.ui.post.PostDetailActivity;
import com.tallatia.km0.utils.BaseTask;
import com.tallatia.km0.utils.CommonUtils;
import com.tallatia.km0.utils.ExitReceiver;
import com.tallatia.km0.utils.PostDataChangeReceiver;
import com.tallatia.km0.utils.UserInfoReceiver;

import java.util.ArrayList;

public class ChosenFragmentOfMode extends MyFragment {

    private ListView lvContent;
    private HttpUtils mHttpUtils;
    private PostListAdapter mPostListAdapter;
    /**
     * The forum whose featured posts are loaded; it is set by setFormeData or restored from saved
     * state, and while it is null getChosenList sends nothing.
     */
    private FormeData formeData;
    private PostDataChangeReceiver postDataChangeReceiver;
    private UserInfoReceiver userInfoReceiver;
    private ExitReceiver exitReceiver;

    @Override
    protected int getLayoutById() {
        return R.layout.fragment_chosen_of_mode;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On recreation the forum is rebuilt from the JSON string that onSaveInstanceState wrote
        // under the same key.
        if (savedInstanceState != null) {
            String formeDataStr = savedInstanceState.getString("formeData");
            if (formeDataStr != null)
                formeData = MyBaseUtils.getJsonData(formeDataStr, new TypeToken<FormeData>() {
                });
        }

        //注册帖子中数据改变
        postDataChangeReceiver = new PostDataChangeReceiver(new PostDataChangeReceiver.PostDataChangeListener() {
            @Override
            public void postDataChange(PostItemData postItemData) {
                // Finds the shown post with the same pid and puts the new copy in at that index;
                // the loop stops at the first match, so only one row per pid changes, and an
                // unknown pid changes nothing.
                for (PostItemData postData : mPostListAdapter.getDatas()) {
                    if (postData.getPid() == postItemData.getPid()) {
                        mPostListAdapter.upDateData(postItemData, mPostListAdapter.getDatas().indexOf(postData));
                        break;
                    }
                }
            }

            @Override
            public void postRemove(PostItemData postData) {
                // Removes only the first shown post whose pid matches; a post that is not in the
                // list is ignored.
                for (PostItemData postItemData : mPostListAdapter.getDatas()) {
                    if (postItemData.getPid() == postData.getPid()) {
                        mPostListAdapter.removeData(postItemData);
                        break;
                    }
                }
            }
        });

        //用户信息发生变化
        userInfoReceiver = new UserInfoReceiver(new UserInfoReceiver.UserInfoListener() {
            @Override
            public void getUserInfo(UserInfo userInfo) {
                // A new user profile refreshes the rows through upDateData(true).
                mPostListAdapter.upDateData(true);
            }

            @Override
            public void attentionChange(String uid) {
                // Unlike the pid handlers, this loop does not stop at a match: every shown post by
                // that author has attent_if flipped, 0 to 1 and any other value to 0, and each
                // match redraws the list and calls CommonUtils.refreshPost. Integer.valueOf throws
                // NumberFormatException if uid is not a decimal number.
                for (PostItemData postItemData : mPostListAdapter.getDatas()) {
                    if (postItemData.getUid() == Integer.valueOf(uid)) {
                        if (postItemData.isAttent_if() == 0)
                            postItemData.setAttent_if(1);
                        else
                            postItemData.setAttent_if(0);
                        mPostListAdapter.upDateData();
                        CommonUtils.refreshPost(String.valueOf(postItemData.getPid()), postItemData.getType(), getActivity());
                    }
                }
            }
        });

        exitReceiver = new ExitReceiver(new ExitReceiver.ExitListener() {
            @Override
            public void exit() {
                mPostListAdapter.upDateData(true);
            }
        });

        // Each receiver hears only the actions listed here, so these strings must match the
        // senders' strings character for character: EXITRECEIVER; ATTNTIONCHANGE and
        // MINEUSERINFORECEIVER; POSTDATACHANGERECEIVER and POSTREMOVE.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(exitReceiver, new IntentFilter("EXITRECEIVER"));
        //attent
        //mine
        IntentFilter intentFilterUser = new IntentFilter("ATTNTIONCHANGE");
        intentFilterUser.addAction("MINEUSERINFORECEIVER");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(userInfoReceiver, intentFilterUser);


        IntentFilter intentFilter = new IntentFilter("POSTDATACHANGERECEIVER");
        intentFilter.addAction("POSTREMOVE");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(postDataChangeReceiver, intentFilter);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each receiver is unregistered and its field cleared, so the null checks skip any
        // receiver already released.
        if (postDataChangeReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(postDataChangeReceiver);
            postDataChangeReceiver = null;
        }

        if (userInfoReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(userInfoReceiver);
            userInfoReceiver = null;
        }

        if (exitReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(exitReceiver);
            exitReceiver = null;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        Gson gson = new Gson();
        // Saved as JSON so that onCreate can rebuild the forum after the fragment is recreated.
        outState.putString("formeData", gson.toJson(formeData));
    }

    @Override
    protected void initView(View parent) {
        lvContent = (ListView) parent.findViewById(R.id.lv_content_fragment_chosen_of_mode);
    }

    @Override
    protected void initControl(View parent) {

        mHttpUtils = MainApp.getInstance().getHttpUtils();

        ArrayList<PostItemData> itemDatas = new ArrayList<PostItemData>();
        // The adapter gets the parent's ViewPager only when the parent is a HomeFragment or a
        // ModeFragment; under any other parent, or none, it gets null.
        ViewPager viewPager = null;
        Fragment fragment = getParentFragment();
        if (fragment instanceof HomeFragment)
            viewPager = ((HomeFragment) fragment).getVpContent();
        else if (fragment instanceof ModeFragment)
            viewPager = ((ModeFragment) fragment).getVpContent();

        mPostListAdapter = new PostListAdapter(getActivity(), itemDatas, new MyBaseListAdapter.MyBaseListAdapterListener() {
            @Override
            public void watchItemSize(int itemSize) {

            }
        }, viewPager);

        // Two spacer views, the header and the footer, add a common_space_middle gap above and
        // below the posts; neither can be tapped as a post.
        View header = new View(getActivity());
        header.setLayoutParams(new AbsListView.LayoutParams(1, getActivity().getResources().getDimensionPixelSize(R.dimen.common_space_middle)));
        View footer = new View(getActivity());
        footer.setLayoutParams(new AbsListView.LayoutParams(1, getActivity().getResources().getDimensionPixelSize(R.dimen.common_space_middle)));
        lvContent.addHeaderView(header, null, false);
        lvContent.addFooterView(footer, null, false);
        lvContent.setAdapter(mPostListAdapter);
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
                Gson gson = new Gson();
                // getItemAtPosition goes through the ListView's header-wrapping adapter, so a
                // position that counts the spacer header still maps to the right post without a
                // manual offset; the post is passed as JSON under "data".
                startActivity(new Intent(getActivity(), PostDetailActivity.class).putExtra("data", gson.toJson(parent.getItemAtPosition(position))));
            }
        });

        // Starts with a full load, because maxNum 0 makes the response replace the adapter's data.
        getChosenList(0);
    }

    public ChosenFragmentOfMode setFormeData(FormeData formeData) {
        this.formeData = formeData;
        return this;
    }

    /**
     * 得到论坛的精选列表
     */
    private void getChosenList(int maxNum) {
        // maxNum 0 leaves out the "maxnum" field and asks for a fresh list. Any other value is
        // sent as is; for example, getChosenList(120) posts maxnum=120 together with the forum's
        // fid.
        if (formeData != null) {// 论坛数据不为空
            RequestParams requestParams = new RequestParams();
            if (maxNum != 0)
                requestParams.addBodyParameter("maxnum", String.valueOf(maxNum));// 最大id
            requestParams.addBodyParameter("fid", String.valueOf(formeData.getFid()));
            UserData userData = MainApp.getInstance().getUserData(true);
            // thirty_uid is added only when MainApp returns user data; otherwise the request
            // carries only fid and, if set, maxnum.
            if (userData != null)
                requestParams.addBodyParameter("thirty_uid", userData.getThirty_uid());
            // No progress dialog is passed, and the task keeps maxNum so that its success handler
            // knows whether to replace or append.
            mHttpUtils.send(HttpRequest.HttpMethod.POST, Globle.getModeChosen(), requestParams,new GetChosenListTask(getActivity(), null, maxNum));
        }
    }

    /** 得到精选数据 */
    class GetChosenListTask extends BaseTask<String> {
        /**
         * Copied from the request. 0 makes success replace the list and any other value appends;
         * the two-argument constructor leaves it at 0.
         */
        private int maxNum = 0;

        public GetChosenListTask(Context context, Dialog dialog) {
            super(context, dialog);
        }

        public GetChosenListTask(Context context, Dialog dialog, int maxNum) {
            super(context, dialog);
            this.maxNum = maxNum;
        }

        @Override
        public void success(ResponseInfo<String> responseInfo, Object... obj) {
            String result = responseInfo.result;
            ResultData<ArrayList<PostItemData>> resultData = MyBaseUtils.getJsonData(result, new TypeToken<ResultData<ArrayList<PostItemData>>>() {
            });

            if (maxNum == 0) {// 重新得到数据
                mPostListAdapter.upDateData(resultData.getData());
                return;
            }
            // Later pages are appended one post at a time, in server order, after the existing
            // rows.
            for (PostItemData postItemData : resultData.getData()) {
                mPostListAdapter.addData(postItemData);
            }
        }

        /**
         * Failures are ignored, so the current list stays as it was.
         */
        @Override
        public void failure(HttpException error, String msg, Object... obj) {

        }
    }
}
