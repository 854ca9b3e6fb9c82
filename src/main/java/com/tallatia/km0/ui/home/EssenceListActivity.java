/*
 * Shows every topic as a grid of logos with pull-to-refresh and bottom paging, and opens
 * EssenceActivity for the tapped topic. initControl wires the header, the scroll latch, the
 * refresh handler and the adapter, then makes the first request. getLastList posts to the topic
 * endpoint, and GetLastListTask replaces the grid's topics on a reload or appends them for a page.
 * No topic is sent with the request, unlike the per-topic post list.
 */
package com.tallatia.km0.ui.home;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.quadavex.mytools.utils.MyBaseUtils;
import com.quadavex.mytools.utils.MyScrollListener;
import com.quadavex.mytools.utils.adapter.MyBaseListAdapter;
import com.quadavex.mytools.widget.HeaderBarView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;
import com.tallatia.km0.R;
import com.tallatia.km0.data.EssenceData;
import com.tallatia.km0.data.ResultData;
import com.tallatia.km0.data.UserData;
import com.tallatia.km0.main.Globle;
import com.tallatia.km0.main.MainApp;
import com.tallatia.km0.utils.BaseTask;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;

/**
 * 所有精选主题
 * 
 */
public class EssenceListActivity extends Activity {

    private HeaderBarView mHeaderBarView;

    private PtrClassicFrameLayout mClassicFrameLayout;

    private GridView gvContent;

    private EssenceListAdapter mEssenceListAdapter;

    private View loadingBottom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_essence_list);
        initView();
        initControl();
    }

    private void initView() {
        mClassicFrameLayout = (PtrClassicFrameLayout) findViewById(R.id.pr_content_activity_essence_list);
        gvContent = (GridView) findViewById(R.id.gv_content_activity_essence_list);
        mHeaderBarView = (HeaderBarView) findViewById(R.id.hb_essence_list_activity);
        loadingBottom = LayoutInflater.from(this).inflate(R.layout.lay_loading, null)
                .findViewById(R.id.lay_content_lay_loading);
        mHeaderBarView.getButtonLeft().setCompoundDrawablesWithIntrinsicBounds(
                getResources().getDrawable(R.drawable.icon_back_km0), null, null, null);
        mHeaderBarView.getButtonLeft().setText("返回");
        mHeaderBarView.getButtonLeft().setLeftDrawableSize(0.5f);
        mHeaderBarView.getButtonLeft().setBackgroundColor(Color.TRANSPARENT);
        mHeaderBarView.getButtonRight().setVisibility(View.GONE);
        mHeaderBarView.getContentView().setBackgroundColor(
                getResources().getColor(R.color.GRAY_MAIN_KM0));
        mHeaderBarView.setTitle("所有专题");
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
        gvContent.setOnScrollListener(new MyScrollListener(new MyScrollListener.MyScrollListenerWatcher() {

            // Latch that allows one page request per arrival at the bottom. noBottom clears it
            // when the grid scrolls away.
            private boolean isBottom = false;

            @Override
            public void top() {
            }

            @Override
            public void bottom() {
                if (!isBottom) {
                    isBottom = true;
                    // The adapter count is the number of topics loaded, so 12 loaded topics
                    // produce maxnum "12". A count of 0 acts as a full reload.
                    getLastList(mEssenceListAdapter.getCount());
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
                // Pulling down always reloads from the top through maxNum 0.
                getLastList(0);
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Pull-to-refresh starts only when the library's default check finds the grid
                // scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
        });
        // The scroll callbacks read mEssenceListAdapter, which is assigned here, before the first
        // load and before any scrolling can happen.
        gvContent.setAdapter(mEssenceListAdapter = new EssenceListAdapter(this,
                new ArrayList<EssenceData>(), new MyBaseListAdapter.MyBaseListAdapterListener() {

                    @Override
                    public void watchItemSize(int size) {

                    }
                }));
        // With isChosen false, each grid cell gets 10dp of padding above and below.
        mEssenceListAdapter.setChosen(false);
        gvContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The grid has no header views, so the position indexes the adapter directly. The
                // topic is passed as JSON under "data", which EssenceActivity parses in onCreate.
                EssenceData essenceData = (EssenceData) parent.getAdapter().getItem(position);
                Gson gson = new Gson();
                startActivity(new Intent(EssenceListActivity.this, EssenceActivity.class).putExtra(
                        "data", gson.toJson(essenceData)));

            }
        });
        getLastList(0);
    }

    /**
     * 获取专题列表
     */
    private void getLastList(int maxNum) {
        RequestParams requestParams = new RequestParams();
        // maxNum 0 reloads from the top and replaces the list. A non-zero value fetches the page
        // after that many topics, unless the loading view is set visible (it is never attached, so
        // only its visibility tells that a page request is in flight).
        if (maxNum != 0) {
            requestParams.addBodyParameter("maxnum", String.valueOf(maxNum));
            if (loadingBottom.getVisibility() == View.VISIBLE) {
                return;
            } else {
                loadingBottom.setVisibility(View.VISIBLE);
            }
        }
        UserData userData = MainApp.getInstance().getUserData(true);
        // The uid is sent only when user data is present. The rest of the reply is shaped by
        // maxnum alone.
        if (userData != null) {
            requestParams.addBodyParameter("uid", String.valueOf(userData.getUid()));

        }
        MainApp.getInstance()
                .getHttpUtils()
                .send(HttpRequest.HttpMethod.POST, Globle.getGetEssence(), requestParams,
                        new GetLastListTask(EssenceListActivity.this, null, maxNum));
    }

    /**
     * Callback for one topic request. Its maxNum chooses between replacing the grid (0) and
     * appending to it.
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
            ResultData<ArrayList<EssenceData>> resultData = MyBaseUtils.getJsonData(result,
                    new TypeToken<ResultData<ArrayList<EssenceData>>>() {
                    });
            if (maxNum == 0) {
                mEssenceListAdapter.upDateData(resultData.getData());
            } else {
                for (EssenceData essenceData : resultData.getData()) {
                    mEssenceListAdapter.addData(essenceData);
                }
            }
            // Success and failure both reset the loading view and end the refresh animation, so
            // the next page request is allowed.
            loadingBottom.setVisibility(View.GONE);
            mClassicFrameLayout.refreshComplete();
        }

        @Override
        public void failure(HttpException error, String msg, Object... datas) {
            loadingBottom.setVisibility(View.GONE);
            mClassicFrameLayout.refreshComplete();
        }

    }
}
