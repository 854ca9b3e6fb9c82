/*
 * Builds a three-section category screen: a list whose rows are sections, each holding its own
 * inner adapter for topics, forums and tools. initControl creates the sections in a fixed order,
 * attaches them and starts loading. getTools fills section 2 and getEssences fills section 0 from
 * POST responses, while section 1 is filled from MainApp's forum list when a FORMEREFRESHRECEIVER
 * broadcast arrives. Pull-to-refresh repeats the same three loads.
 */
package com.tallatia.km0.ui.home.fragments;

import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ListView;

import com.quadavex.mytools.utils.MyBaseUtils;
import com.quadavex.mytools.utils.MyFragment;
import com.quadavex.mytools.utils.adapter.MyBaseListAdapter;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;
import com.tallatia.km0.R;
import com.tallatia.km0.data.ClassifyData;
import com.tallatia.km0.data.EssenceData;
import com.tallatia.km0.data.FormeData;
import com.tallatia.km0.data.ResultData;
import com.tallatia.km0.main.Globle;
import com.tallatia.km0.main.MainApp;
import com.tallatia.km0.ui.home.ClassifyAdapter;
import com.tallatia.km0.ui.home.EssenceListAdapter;
import com.tallatia.km0.ui.home.ForumOfClassifyAdapter;
import com.tallatia.km0.ui.home.ToolsOfClassifyAdapter;
import com.tallatia.km0.utils.BaseTask;
import com.tallatia.km0.utils.CommonUtils;
import com.tallatia.km0.utils.FormeRefreshReceiver;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.Comparator;

public class ClassifyFragment extends MyFragment {

    private ListView lvContent;
    private PtrClassicFrameLayout mClassicFrameLayout;
    private ClassifyAdapter mClassifyAdapter;
    private FormeRefreshReceiver formeRefreshReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        formeRefreshReceiver = new FormeRefreshReceiver(new FormeRefreshReceiver.FormeRefreshListener() {
            // The cast relies on index 1 being the forum section built in initControl; the data
            // comes from MainApp's forum list, because the callback itself carries none.
            @Override
            public void formeRefresh() {
                ((ForumOfClassifyAdapter) mClassifyAdapter.getDataByIndex(1).getAdapter()).upDateData(MainApp.getInstance().getFormeDatas());
            }
        });

        // Registered in onCreate and removed in onDestroy, so forum updates reach this screen for
        // the whole life of the fragment.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(formeRefreshReceiver, new IntentFilter("FORMEREFRESHRECEIVER"));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (formeRefreshReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(formeRefreshReceiver);
        }
    }

    @Override
    protected int getLayoutById() {
        return R.layout.fragment_classify;
    }

    @Override
    protected void initView(View parent) {
        lvContent = (ListView) parent.findViewById(R.id.lv_content_fragment_classify);
        mClassicFrameLayout = (PtrClassicFrameLayout) parent.findViewById(R.id.pr_content_fragment_classify);
    }

    @Override
    protected void initControl(View parent) {
        // Section order is an invariant: getDataByIndex(0), (1) and (2) are cast to
        // EssenceListAdapter, ForumOfClassifyAdapter and ToolsOfClassifyAdapter, so reordering
        // these blocks makes those casts throw ClassCastException.
        ArrayList<ClassifyData> classifyDatas = new ArrayList<ClassifyData>();

        ClassifyData classifyData = new ClassifyData();
        classifyData.setName("专题");
        classifyData.setAdapter(new EssenceListAdapter(getActivity(), new ArrayList<EssenceData>(), new MyBaseListAdapter.MyBaseListAdapterListener() {
            @Override
            public void watchItemSize(int itemSize) {

            }
        }));
        classifyDatas.add(classifyData);

        classifyData = new ClassifyData();
        classifyData.setName("改装圈");
        classifyData.setAdapter(new ForumOfClassifyAdapter(getActivity(), new ArrayList<FormeData>(), new MyBaseListAdapter.MyBaseListAdapterListener() {
            @Override
            public void watchItemSize(int itemSize) {

            }
        }));
        classifyDatas.add(classifyData);

        classifyData = new ClassifyData();
        classifyData.setName("改装工具");
        classifyData.setAdapter(new ToolsOfClassifyAdapter(getActivity(), new ArrayList<FormeData>(), new MyBaseListAdapter.MyBaseListAdapterListener() {
            @Override
            public void watchItemSize(int itemSize) {

            }
        }));
        classifyDatas.add(classifyData);

        mClassifyAdapter = new ClassifyAdapter(getActivity(), classifyDatas, new MyBaseListAdapter.MyBaseListAdapterListener() {
            @Override
            public void watchItemSize(int itemSize) {

            }
        });
        lvContent.setAdapter(mClassifyAdapter);
        // Each inner adapter starts empty; these requests run asynchronously and fill their
        // sections as responses arrive, in any order.
        CommonUtils.getFormes(getActivity());
        getTools();
        getEssences();
        mClassicFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                CommonUtils.getFormes(getActivity());
                getTools();
                getEssences();
                // refreshComplete runs right after the requests are sent, so the pull header
                // closes before any response has come back.
                mClassicFrameLayout.refreshComplete();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull-down starts only when the list is scrolled to its top, as decided by the
                // library's default check.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
        });
    }

    /**
     * 获得改装工具
     */
    private void getTools() {
        // Sends an empty POST body and shows no progress dialog.
        MainApp.getInstance().getHttpUtils().send(HttpRequest.HttpMethod.POST, Globle.getGetTools(), new RequestParams(), new BaseTask<String>(getActivity(), null) {
            @Override
            public void success(ResponseInfo<String> responseInfo, Object... obj) {
                String result = responseInfo.result;
                ResultData<ArrayList<FormeData>> resultData = MyBaseUtils.getJsonData(result, new TypeToken<ResultData<ArrayList<FormeData>>>() {
                });
                ((ToolsOfClassifyAdapter) mClassifyAdapter.getDataByIndex(2).getAdapter()).upDateData(MyBaseUtils.sort(resultData.getData(), new Comparator<FormeData>() {
                    @Override
                    public int compare(FormeData lhs, FormeData rhs) {
                        // Sorts tools by show_order, highest first. With orders 2 and 5,
                        // compare(2, 5) returns 5 - 2 = 3, so 5 is placed before 2.
                        return rhs.getShow_order() - lhs.getShow_order();
                    }
                }));
            }

            // Failures are ignored, so the tools section keeps what it showed before.
            @Override
            public void failure(HttpException error, String msg, Object... obj) {

            }
        });
    }

    /**
     * 获得专栏
     */
    private void getEssences() {
        // Essence results go into section 0 in the order the server returns them, with no sorting.
        MainApp.getInstance().getHttpUtils().send(HttpRequest.HttpMethod.POST, Globle.getGetEssenceChosen(), new RequestParams(), new BaseTask<String>(getActivity(), null) {
            @Override
            public void success(ResponseInfo<String> responseInfo, Object... obj) {
                String result = responseInfo.result;
                ResultData<ArrayList<EssenceData>> resultData = MyBaseUtils.getJsonData(result, new TypeToken<ResultData<ArrayList<EssenceData>>>() {
                });
                ((EssenceListAdapter) mClassifyAdapter.getDataByIndex(0).getAdapter()).upDateData(resultData.getData());
            }

            @Override
            public void failure(HttpException error, String msg, Object... obj) {

            }
        });
    }
}
