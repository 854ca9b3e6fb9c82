/*
 * Shows a pull-to-refresh list of recommended posts with an auto-scrolling ad carousel in its
 * header, fetching both over HTTP POST. initView builds the header and footers, and initControl
 * then wires the adapter, list listeners and refresh handler before firing the first
 * getLastList(0) and getAd() calls. getLastList replaces the list when its argument is 0 and
 * otherwise requests the next page, using the loading footer's visibility to skip a page request
 * while one is already showing. Local broadcasts registered in onCreate patch, remove or reload
 * posts in the shared adapter, and auto-scroll is stopped in onPause and restarted in onResume.
 */
package com.tallatia.km0.ui.home.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.quadavex.mytools.utils.MyBaseUtils;
import com.quadavex.mytools.utils.MyFragment;
import com.quadavex.mytools.utils.MyScrollListener;
import com.quadavex.mytools.utils.adapter.FragmentPagerAdapter;
import com.quadavex.mytools.utils.adapter.MyBaseListAdapter;
import com.quadavex.mytools.widget.MyTabLayout;
import com.quadavex.mytools.widget.viewpager.AutoScrollViewPager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;
import com.tallatia.km0.R;
import com.tallatia.km0.data.ADData;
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
import java.util.HashMap;

public class VideoFragment extends MyFragment {
    private ListView lvContent;
    private PostListAdapter postListAdapter;

    private View header;
    private AutoScrollViewPager mAutoScrollViewPager;
    private MyTabLayout latTabHeader;
    private FragmentPagerAdapter adAdapter;
    /**
     * Page fragments for the ad carousel; getAd reuses, adds and trims entries in this same list
     * instance, which was handed to the pager adapter on first bind, then asks the adapter to
     * refresh.
     */
    private ArrayList<Fragment> adFragments = new ArrayList<Fragment>();

    /**
     * Visible only while a next-page request is in flight, so getLastList also treats it as a busy
     * flag.
     */
    private View loadingBottom;
    private PtrClassicFrameLayout mClassicFrameLayout;

    @Override
    protected int getLayoutById() {
        return R.layout.fragment_video;
    }

    private PostDataChangeReceiver postDataChangeReceiver;
    private UserInfoReceiver userInfoReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the shared adapter in step with post edits and deletions made elsewhere, matching
        // posts by pid.
        postDataChangeReceiver = new PostDataChangeReceiver(new PostDataChangeReceiver.PostDataChangeListener() {
            @Override
            public void postDataChange(PostItemData newPostItemData) {
                for (PostItemData postItemData : postListAdapter.getDatas()) {
                    if (postItemData.getPid() == newPostItemData.getPid()) {
                        // The loop breaks after the first match, so only one entry per pid is
                        // replaced.
                        postListAdapter.upDateData(newPostItemData, postListAdapter.getDatas().indexOf(postItemData));
                        break;
                    }
                }
            }

            @Override
            public void postRemove(PostItemData postItemData) {
                for (PostItemData postItemDataTemp : postListAdapter.getDatas()) {
                    if (postItemDataTemp.getPid() == postItemData.getPid()) {
                        // Breaking right after removing ends the for-each before its iterator
                        // advances again, so the list is not iterated after being changed.
                        postListAdapter.removeData(postItemDataTemp);
                        break;
                    }
                }
            }
        });

        userInfoReceiver = new UserInfoReceiver(new UserInfoReceiver.UserInfoListener() {
            @Override
            public void getUserInfo(UserInfo userInfo) {
                // Identity check: the first page is reloaded only when the broadcast carries the
                // very object the app currently holds.
                if (userInfo == MainApp.getInstance().getUserInfo()) {
                    getLastList(0);
                }
            }

            @Override
            public void attentionChange(String uid) {
                // No break here: every post by that uid has its follow flag flipped between 0 and
                // 1, and a refresh is sent for each of them.
                for (PostItemData postItemData : postListAdapter.getDatas()) {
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

        // Both receivers are registered with LocalBroadcastManager, so they only hear broadcasts
        // sent inside this app.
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

        // Null checks and nulling make a second onDestroy call a no-op for unregistering.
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
    public void onPause() {
        super.onPause();
        if (mAutoScrollViewPager != null)
            mAutoScrollViewPager.stopAutoScroll();
    }

    @Override
    protected void initView(View contenView) {

        lvContent = (ListView) contenView.findViewById(R.id.lv_content_fragment_video);
        mClassicFrameLayout = (PtrClassicFrameLayout) contenView.findViewById(R.id.pr_content_fragment_video);
        header = LayoutInflater.from(getActivity()).inflate(R.layout.lay_header_chosen, null);
        latTabHeader = (MyTabLayout) header.findViewById(R.id.lay_bottom_header_chosen);
        mAutoScrollViewPager = (AutoScrollViewPager) header.findViewById(R.id.vp_lay_header_chosen);

        // Blank spacer footer, 1 px wide and common_space_middle tall, which leaves a gap below
        // the loading row.
        View footer = new View(getActivity());
        footer.setLayoutParams(new ListView.LayoutParams(1, getActivity().getResources().getDimensionPixelSize(R.dimen.common_space_middle)));

        View layLoadingBottom = LayoutInflater.from(getActivity()).inflate(R.layout.lay_loading, null);

        loadingBottom = layLoadingBottom.findViewById(R.id.lay_content_lay_loading);

        // Header and footers are added with isSelectable false, so clicks on them don't reach the
        // item click listener.
        lvContent.addHeaderView(header, null, false);

        int width = getActivity().getWindowManager().getDefaultDisplay().getWidth();
        // Gives the carousel a 5:2 aspect; integer division happens first, so a width of 1080
        // gives 1080/5*2 = 432 px, and a width of 1083 also gives 432.
        header.findViewById(R.id.lay_main_header_chosen).setLayoutParams(new LinearLayout.LayoutParams(width, (width / 5 * 2)));

        lvContent.addFooterView(layLoadingBottom, null, false);

        lvContent.addFooterView(footer, null, false);
    }

    @Override
    protected void initControl(View contenView) {

        // Starts empty; the first getLastList(0) result fills it through upDateData.
        postListAdapter = new PostListAdapter(getActivity(), new ArrayList<PostItemData>(), new MyBaseListAdapter.MyBaseListAdapterListener() {
            @Override
            public void watchItemSize(int size) {
            }
        });
        postListAdapter.setCountTypeNum(true);
        postListAdapter.setShowDate(true);
        lvContent.setAdapter(postListAdapter);

        lvContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Gson gson = new Gson();
                // getItemAtPosition goes through the ListView's header-aware wrapper, so the
                // position already accounts for the header row, and the post is passed to the
                // detail screen as JSON under "data".
                startActivity(new Intent(getActivity(), PostDetailActivity.class).putExtra("data", gson.toJson(parent.getItemAtPosition(position))));
            }
        });
        lvContent.setOnScrollListener(new MyScrollListener(new MyScrollListener.MyScrollListenerWatcher() {

            // Latches on reaching the bottom so one arrival triggers one page request; noBottom
            // clears it once the user scrolls away.
            private boolean isBottom = false;

            @Override
            public void top() {
            }

            @Override
            public void bottom() {
                if (!isBottom) {
                    isBottom = true;
                    // The item count only selects paging mode: with 20 items it is nonzero and a
                    // next page is requested, but with 0 items it acts as a full refresh.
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
                getLastList(0);
                getAd();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Pull-down refresh starts only when the list content is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
        });

        // 执行数据请求
        getLastList(0);
        getAd();
    }

    /**
     * maxNum is only tested against 0; the page offsets sent come from the adapter's normal and
     * example counts, not from maxNum itself.
     */
    private void getLastList(int maxNum) {
        // 推荐列表请求
        RequestParams params = new RequestParams();
        // 非第一次请求时传分页参数
        if (maxNum != 0) {
            params.addBodyParameter("maxnum", String.valueOf(postListAdapter.getNormalNum()));
            params.addBodyParameter("carmaxnum", String.valueOf(postListAdapter.getExampleNum()));
            // If a next-page request is already showing the loader, this call returns without
            // sending anything.
            if (loadingBottom.isShown()) // 加载中
                return;
            else
                loadingBottom.setVisibility(View.VISIBLE);
        } else {
            params.addBodyParameter("carmaxnum", "0");
        }
        // The user id is added only when user data is available, so anonymous requests still go
        // out without it.
        UserData userData = MainApp.getInstance().getUserData(true);
        if (userData != null)
            params.addBodyParameter("thirty_uid", userData.getThirty_uid());
        // maxNum travels into the task so the response handler knows whether to append or replace.
        MainApp.getInstance().getHttpUtils().send(HttpRequest.HttpMethod.POST, Globle.getRecomendByDay(), params, new GetLastListTask(getActivity(), null, maxNum));
    }

    /**
     * Response handler for getLastList, parsing the JSON into a list of posts.
     */
    class GetLastListTask extends BaseTask<String> {
        /**
         * Defaults to 0, so the two-argument constructor makes a task that replaces the list.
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
            ResultData<ArrayList<PostItemData>> resultData = MyBaseUtils.getJsonData(result, new TypeToken<ResultData<ArrayList<PostItemData>>>() {
            });
            // Nonzero maxNum appends each post and refreshes once; 0 replaces the whole list with
            // the response.
            if (maxNum != 0) {
                // addall
                for (PostItemData postItemData : resultData.getData()) {
                    postListAdapter.addData(postItemData);
                }
                postListAdapter.upDateData();
            } else {
                postListAdapter.upDateData(resultData.getData());
            }
            // Both outcomes end the pull-to-refresh animation and hide the loading footer, so
            // neither spinner remains shown after a response.
            mClassicFrameLayout.refreshComplete();
            loadingBottom.setVisibility(View.GONE);
        }

        @Override
        public void failure(HttpException error, String msg, Object... datas) {
            loadingBottom.setVisibility(View.GONE);
            mClassicFrameLayout.refreshComplete();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A single ad doesn't scroll: auto-scroll runs every 5000 ms only when the pager adapter
        // has more than one page.
        if (mAutoScrollViewPager != null)
            if (adAdapter != null && adAdapter.getCount() > 1) {
                mAutoScrollViewPager.startAutoScroll(5000);
                mAutoScrollViewPager.setInterval(5000);
            } else
                mAutoScrollViewPager.stopAutoScroll();
    }

    private void getAd() {
        RequestParams params = new RequestParams();
        // Requests the ads for the "home" slot.
        params.addBodyParameter("advtkey", "home");
        MainApp.getInstance().getHttpUtils().send(HttpRequest.HttpMethod.POST, Globle.getGetAD(), params, new BaseTask<String>(getActivity(), null) {
            @Override
            public void success(ResponseInfo<String> responseInfo, Object... datas) {
                String result = responseInfo.result;
                ResultData<ArrayList<ADData>> resultData = MyBaseUtils.getJsonData(result, new TypeToken<ResultData<ArrayList<ADData>>>() {
                });
                // With no ads the carousel is hidden, a spacer view is shown instead and the
                // method returns, leaving existing fragments and dots untouched.
                if (resultData.getData().size() == 0) {
                    header.findViewById(R.id.lay_main_header_chosen).setVisibility(View.GONE);
                    header.findViewById(R.id.v_footer_lay_header_chosen).setVisibility(View.VISIBLE);
                    return;
                } else {
                    header.findViewById(R.id.lay_main_header_chosen).setVisibility(View.VISIBLE);
                    header.findViewById(R.id.v_footer_lay_header_chosen).setVisibility(View.GONE);
                }
                // Filled from the ads keyed by pid but not read again within this method.
                HashMap<String, String> url_maps = new HashMap<String, String>();
                for (ADData adData : resultData.getData()) {
                    url_maps.put(String.valueOf(adData.getPid()), adData.getPic_path());
                }
                // Dots are rebuilt from scratch on every response, one per ad.
                latTabHeader.removeAllViews();

                for (int i = 0; i < resultData.getData().size(); i++) {
                    ADData adData = resultData.getData().get(i);
                    // Existing fragments are reused by position; e.g. with 3 fragments and 4 ads,
                    // indexes 0 to 2 are updated and a fourth is added.
                    if ((i + 1) > adFragments.size()) {
                        // add
                        AdFragment adFragment = new AdFragment();
                        adFragment.setAdData(adData);
                        adFragments.add(adFragment);
                    } else // update
                        ((AdFragment) adFragments.get(i)).setAdData(adData);

                    View point = LayoutInflater.from(getActivity()).inflate(R.layout.item_lay_top_scroller_circle, null);
                    point.setId(new View(getActivity()).getId());
                    latTabHeader.addView(point);
                    // The first dot's id is stored as a tag so it can be re-selected after an
                    // update.
                    if (i == 0)
                        latTabHeader.setTag(point.getId());
                    int point_size = getResources().getDimensionPixelOffset(R.dimen.common_tab_point_size);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(point_size, point_size);
                    int space = getResources().getDimensionPixelOffset(R.dimen.common_space_middle);
                    params.setMargins(space, space, space, space);
                    point.setLayoutParams(params);
                }

                // 删除多余的Fragment
                for (int i = adFragments.size(); i > resultData.getData().size(); i--)
                    adFragments.remove(i - 1);

                // The first response binds the pager to the dots and fragment list; later ones
                // refresh the existing adapter and select the first dot again.
                if (adAdapter != null) {
                    adAdapter.updateFragments();
                    latTabHeader.check((Integer) latTabHeader.getTag());
                } else
                    adAdapter = latTabHeader.bindPager(mAutoScrollViewPager, getChildFragmentManager(), adFragments, new FragmentPagerAdapter.ExtraPageChangeListener() {
                        @Override
                        public void controlerChange(int newPosition) {
                        }
                    });
                // A single ad hides the dots and stops scrolling; two or more show the dots and
                // scroll every 5000 ms.
                if (resultData.getData().size() == 1) {
                    mAutoScrollViewPager.stopAutoScroll();
                    latTabHeader.setVisibility(View.GONE);
                } else {
                    mAutoScrollViewPager.startAutoScroll(5000);
                    mAutoScrollViewPager.setInterval(5000);
                    latTabHeader.setVisibility(View.VISIBLE);
                }
            }

            // Failures are ignored, leaving any earlier carousel in place.
            @Override
            public void failure(HttpException error, String msg, Object... datas) {
            }
        });
    }
}
