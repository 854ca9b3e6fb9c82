/*
 * Shows posts from followed users, fetched by a POST to Globle.getGetAttentionChosen() with the
 * user's thirty_uid, and keeps the list in step through local broadcasts. Receivers for post
 * changes, removals and logout are registered in onCreate and released in onDestroy, while the
 * attention-change receiver lives only from onResume to onPause and triggers a reload. initControl
 * creates mPostListAdapter, which the receivers, onResume and GetLastListTask all use. The
 * adapter's size callback toggles the empty-state layout and refreshes posts that left the list.
 * GetLastListTask parses the reply and replaces or extends the list depending on the maxNum it was
 * created with.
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
import android.widget.Button;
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
import com.tallatia.km0.data.PostItemData;
import com.tallatia.km0.data.ResultData;
import com.tallatia.km0.data.UserData;
import com.tallatia.km0.data.UserInfo;
import com.tallatia.km0.main.Globle;
import com.tallatia.km0.main.MainApp;
import com.tallatia.km0.ui.common.PostListAdapter;
import com.tallatia.km0.ui.post.PostDetailActivity;
import com.tallatia.km0.ui.recommend.RecommendUserActivity;
import com.tallatia.km0.utils.BaseTask;
import com.tallatia.km0.utils.CommonUtils;
import com.tallatia.km0.utils.ExitReceiver;
import com.tallatia.km0.utils.PostDataChangeReceiver;
import com.tallatia.km0.utils.UserInfoReceiver;

import java.util.ArrayList;

public class AttentionFragment extends MyFragment implements View.OnClickListener {
    private Button btnGetRecommend;
    private ListView lvContent;
    /**
     * Created in initControl; the broadcast callbacks, onResume and GetLastListTask all
     * dereference it.
     */
    private PostListAdapter mPostListAdapter;
    private HttpUtils mHttpUtils;
    /**
     * Registered in onCreate for two actions and unregistered in onDestroy.
     */
    private PostDataChangeReceiver postDataChangeReceiver;
    /**
     * Snapshot of the adapter's posts as of the last size callback, compared against the new list
     * to find posts that were dropped.
     */
    private ArrayList<PostItemData> oldPostItemDatas=new ArrayList<PostItemData>();
    private View layNoAttention;
    /**
     * A fresh instance exists only between onResume and onPause.
     */
    private UserInfoReceiver userInfoReceiver;
    private ExitReceiver exitReceiver;
    @Override
    protected int getLayoutById() {
        return R.layout.fragment_attention;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // postDataChange replaces the first adapter entry whose pid matches, at that entry's
        // index; the break stops after one match and with no match the list is left as is.
        postDataChangeReceiver=new PostDataChangeReceiver(new PostDataChangeReceiver.PostDataChangeListener() {
            @Override
            public void postDataChange(PostItemData postItemData) {
                for(PostItemData itemData:mPostListAdapter.getDatas()){
                    if(itemData.getPid()==postItemData.getPid()){
                        mPostListAdapter.upDateData(postItemData
                                ,mPostListAdapter.getDatas().indexOf(itemData));
                        break;
                    }
                }
            }

            @Override
            public void postRemove(PostItemData postItemData) {
                mPostListAdapter.removeData(postItemData);
            }
        });
        exitReceiver=new ExitReceiver(new ExitReceiver.ExitListener() {
            @Override
            public void exit() {
                // Logging out empties the list by handing the adapter a new empty list.
                mPostListAdapter.upDateData(new ArrayList<PostItemData>());
            }
        });
        LocalBroadcastManager.getInstance(getActivity())
                .registerReceiver(exitReceiver,new IntentFilter("EXITRECEIVER"));
        // One filter carries both actions, so the single receiver hears changes and removals.
        IntentFilter intentFilter=new IntentFilter("POSTDATACHANGERECEIVER");
        intentFilter.addAction("POSTREMOVE");
        LocalBroadcastManager.getInstance(getActivity())
                .registerReceiver(postDataChangeReceiver,intentFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Nulling each receiver after unregistering keeps a repeated call from unregistering it a
        // second time.
        if(postDataChangeReceiver!=null){
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(postDataChangeReceiver);
            postDataChangeReceiver=null;
        }
        if(exitReceiver!=null){
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(exitReceiver);
            exitReceiver=null;
        }
    }

    @Override
    protected void initView(View parentView) {
        btnGetRecommend=(Button)parentView.findViewById(R.id.btn_get_recommend_fragment_attention);
        lvContent=(ListView)parentView.findViewById(R.id.lv_content_fragment_attention);
        layNoAttention=parentView.findViewById(R.id.lay_bg_fragment_attention);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new receiver is made on every resume, and onPause unregisters it, so registrations do
        // not pile up.
        userInfoReceiver=new UserInfoReceiver(new UserInfoReceiver.UserInfoListener() {
            @Override
            public void getUserInfo(UserInfo userInfo) {

            }

            @Override
            public void attentionChange(String uid) {
                // A change in who the user follows reloads from the start with maxNum 0, which
                // replaces the whole list.
                getPostList(0);
            }
        });
        LocalBroadcastManager.getInstance(getActivity())
                .registerReceiver(userInfoReceiver,new IntentFilter("ATTNTIONCHANGE"));
        // Fetches only when the list is empty, so returning to the fragment keeps the posts
        // already loaded.
        if(mPostListAdapter.getCount()==0){
            getPostList(0);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(userInfoReceiver!=null){
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(userInfoReceiver);
            userInfoReceiver=null;
        }
    }

    @Override
    protected void initControl(View parentView) {
        btnGetRecommend.setOnClickListener(this);
        mHttpUtils=MainApp.getInstance().getHttpUtils();
        ArrayList<PostItemData> postItemDatas=new ArrayList<>();
        // The ViewPager given to the adapter comes from the parent fragment; it stays null when
        // the parent is neither HomeFragment nor ModeFragment.
        Fragment fragment=getParentFragment();
        ViewPager viewPager=null;
        if(fragment instanceof HomeFragment){
            viewPager=((HomeFragment)fragment).getVpContent();
        }else if(fragment instanceof ModeFragment){
            viewPager=((ModeFragment)fragment).getVpContent();
        }
        mPostListAdapter=new PostListAdapter(getActivity(), postItemDatas, new MyBaseListAdapter.MyBaseListAdapterListener() {
            @Override
            public void watchItemSize(int size) {
                // posts that dropped out of the list get refreshed elsewhere
                if(oldPostItemDatas.size()!=mPostListAdapter.getDatas().size()){
                    // Example: the snapshot holds 5 posts and the adapter now 4; the sizes differ,
                    // so the missing post is passed to CommonUtils.refreshPost with its pid as a
                    // string and its type. Lists of equal size skip this check.
                    for(PostItemData oldPost:oldPostItemDatas){
                        if(mPostListAdapter.getDatas().indexOf(oldPost)==-1){
                            CommonUtils.refreshPost(String.valueOf(oldPost.getPid()),oldPost.getType(),getActivity());
                        }
                    }
                }
                // The snapshot is rebuilt on every callback so the next comparison starts from the
                // current list.
                oldPostItemDatas.clear();
                for(PostItemData postItemData: mPostListAdapter.getDatas()){
                    oldPostItemDatas.add(postItemData);
                }
                // A size of 0 shows the no-attention layout; any other size hides it.
                if (size==0) {
                    layNoAttention.setVisibility(View.VISIBLE);
                }else {
                    layNoAttention.setVisibility(View.GONE);
                }
            }
        },viewPager);
        // Two one-pixel-wide spacers, of height common_space_middle, are the header and the
        // footer; neither can be tapped as a post.
        View header=new View(getActivity());
        header.setLayoutParams(new AbsListView.LayoutParams(1,
                getActivity().getResources().getDimensionPixelSize(R.dimen.common_space_middle)));
        View footer=new View(getActivity());
        footer.setLayoutParams(new AbsListView.LayoutParams(1,
                getActivity().getResources().getDimensionPixelSize(R.dimen.common_space_middle)));
        // Passing false makes header and footer unselectable, and adding them before setAdapter
        // lets ListView wrap the adapter to account for them.
        lvContent.addHeaderView(header, null, false);
        lvContent.addFooterView(footer, null, false);
        lvContent.setAdapter(mPostListAdapter);
        // All four callbacks are empty, so reaching the bottom does not load more posts.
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
                Gson gson=new Gson();
                // getItemAtPosition goes through the header-aware wrapper, so the header's slot
                // does not shift which post is sent.
                startActivity(new Intent(getActivity(), PostDetailActivity.class)
                        .putExtra("data",gson.toJson(parent.getItemAtPosition(position))));
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_get_recommend_fragment_attention:
                startActivity(new Intent(getActivity(),RecommendUserActivity.class));
                break;
        }
    }

    /**
     * With maxNum 0 no "maxnum" field is sent and the result replaces the list; a nonzero value is
     * sent and the results are appended. Nothing is requested when getUserData(true) returns null.
     */
    private void getPostList(int maxNum) {
        RequestParams requestParams=new RequestParams();
        UserData userData=MainApp.getInstance().getUserData(true);
        if(userData!=null){
            if (maxNum!=0) {
                requestParams.addBodyParameter("maxnum", String.valueOf(maxNum));
            }
            requestParams.addBodyParameter("thirty_uid",userData.getThirty_uid());
            mHttpUtils.send(HttpRequest.HttpMethod.POST, Globle.getGetAttentionChosen(),
                    requestParams, new GetLastListTask(getActivity(),null,maxNum));
        }

    }

    @Override
    protected void doWhileVisible() {
        // Fetches the first page when isInitial() holds, then hands over to the superclass.
        if(isInitial()){
            getPostList(0);
        }
        super.doWhileVisible();
    }

    /**
     * Handles the reply; maxNum is copied from the request so success knows whether to replace or
     * append.
     */
    class GetLastListTask extends BaseTask<String>{
        private int maxNum=0;
        public GetLastListTask(Context context, Dialog dialog) {
            super(context, dialog);
        }
        public GetLastListTask(Context context, Dialog dialog,int maxNum) {
            super(context, dialog);
            this.maxNum=maxNum;
        }
        @Override
        public void success(ResponseInfo<String> responseInfo, Object... datas) {
            String result=responseInfo.result;
            // The reply is parsed as a ResultData wrapping a list of posts, and getData() supplies
            // that list.
            ResultData<ArrayList<PostItemData>> resultData= MyBaseUtils.getJsonData(result,
                    new TypeToken<ResultData<ArrayList<PostItemData>>>(){});
            // maxNum 0 replaces the list, otherwise the results are appended
            if(maxNum==0) {
                mPostListAdapter.upDateData(resultData.getData());
            }else{
                for(PostItemData postItemData:resultData.getData()){
                    mPostListAdapter.addData(postItemData);
                }
            }
        }

        /**
         * A failed request leaves the list with its previous contents.
         */
        @Override
        public void failure(HttpException error, String msg, Object... datas) {

        }
    }

}
