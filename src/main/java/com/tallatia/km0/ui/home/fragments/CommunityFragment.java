/*
 * Shows the community list of forums and tools under a search header, loaded by a POST in
 * getCircle at start and on pull-to-refresh. Tapping the header opens the post search screen once
 * per visit. Tapping a row opens either the forum screen or a web view for a tool, depending on
 * the row's type. The response is sorted before it replaces the adapter's data, and the pull
 * header is closed whether the request succeeds or fails.
 */
package com.tallatia.km0.ui.home.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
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
import com.tallatia.km0.data.FormeData;
import com.tallatia.km0.data.ResultData;
import com.tallatia.km0.data.ToolData;
import com.tallatia.km0.main.Globle;
import com.tallatia.km0.main.MainApp;
import com.tallatia.km0.ui.common.CommunityListAdapter;
import com.tallatia.km0.ui.common.WebShowActivity;
import com.tallatia.km0.ui.home.ModeActivity;
import com.tallatia.km0.ui.post.SearchPostActivity;
import com.tallatia.km0.utils.BaseTask;
import com.tallatia.km0.utils.FormeRefreshReceiver;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.Comparator;

public class CommunityFragment extends MyFragment {

    private CommunityListAdapter communityListAdapter;
    private ListView lvContent;
    private EditText edSearch;
    private PtrClassicFrameLayout mClassicFrameLayout;
    private FormeRefreshReceiver formeRefreshReceiver;

    @Override
    protected int getLayoutById() {
        return R.layout.fragment_community;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Guards the search launch: it is set on the first touch and cleared in onResume when the user
     * comes back, so the many touch events of one gesture start SearchPostActivity only once.
     */
    private boolean isToSearch = false;

    @Override
    public void onResume() {
        super.onResume();
        isToSearch = false;
    }

    @Override
    protected void initView(View parent) {
        lvContent = (ListView) parent.findViewById(R.id.lv_content_fragment_community);
        mClassicFrameLayout = (PtrClassicFrameLayout) parent.findViewById(R.id.pr_content_fragment_community);
        View header = LayoutInflater.from(getActivity()).inflate(R.layout.lay_search, null);
        // The padding is in raw pixels, so the visible gap changes with screen density.
        header.setPadding(20, 20, 20, 20);
        header.setBackgroundColor(Color.WHITE);
        edSearch = (EditText) header.findViewById(R.id.ed_search_lay_search);
        edSearch.setHint("搜索");
        // Added as an ordinary header before initControl sets the adapter, so it is list position
        // 0 and does receive item clicks.
        lvContent.addHeaderView(header);
    }

    @Override
    protected void initControl(View parent) {
        communityListAdapter = new CommunityListAdapter(getActivity(), new ArrayList<FormeData>(), new MyBaseListAdapter.MyBaseListAdapterListener() {
            @Override
            public void watchItemSize(int itemSize) {

            }
        });

        lvContent.setAdapter(communityListAdapter);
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
                // position 0 is the search header
                if (position == 0)
                    return;
                // The adapter's indexes do not include the header, so list position 3 is adapter
                // item 2.
                FormeData formeData = (FormeData) communityListAdapter.getItem(position - 1);

                Gson gson = new Gson();
                // Only FORMETYPE rows open ModeActivity; any other type is treated as a tool, and
                // its path, picture and name are copied into a ToolData for WebShowActivity.
                if (formeData.getType() == FormeData.FORMETYPE) {
                    startActivity(new Intent(getActivity(), ModeActivity.class).putExtra("data", gson.toJson(formeData)));
                } else {
                    ToolData toolData = new ToolData();
                    toolData.setAccess_path(formeData.getAccess_path());
                    toolData.setLogo(formeData.getPic_path());
                    toolData.setName(formeData.getName());
                    startActivity(new Intent(getActivity(), WebShowActivity.class).putExtra("data", gson.toJson(toolData)));
                }
            }
        });

        mClassicFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Only reloads here; refreshComplete is called from the request callbacks once the
                // response or failure arrives.
                getCircle();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
        });

        edSearch.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes every touch, so the EditText never takes focus or opens
                // a keyboard and acts only as a launch button.
                if (!isToSearch) {
                    isToSearch = true;
                    startActivity(new Intent(getActivity(), SearchPostActivity.class));
                }
                return true;
            }
        });
        getCircle();
    }

    /**
     * 获得圈子
     */
    private void getCircle() {
        MainApp.getInstance().getHttpUtils().send(HttpRequest.HttpMethod.POST, Globle.getGetCircle(), new RequestParams(), new BaseTask<String>(getActivity(), null) {
            @Override
            public void success(ResponseInfo<String> responseInfo, Object... obj) {
                String result = responseInfo.result;
                ResultData<ArrayList<FormeData>> resultData = MyBaseUtils.getJsonData(result, new TypeToken<ResultData<ArrayList<FormeData>>>() {
                });

                // Sorts in two passes: first by show_order, highest first, then by type, lowest
                // first, which sets the final grouping. The show_order ranking survives inside a
                // type only if MyBaseUtils.sort keeps equal elements in their order. Example:
                // A(type 1, order 3), B(type 0, order 9) and C(type 1, order 7) become B, C, A
                // after the first pass, and B stays first after the second.
                communityListAdapter.upDateData(MyBaseUtils.sort(MyBaseUtils.sort(resultData.getData(), new Comparator<FormeData>() {
                    @Override
                    public int compare(FormeData lhs, FormeData rhs) {
                        return rhs.getShow_order() - lhs.getShow_order();
                    }
                }), new Comparator<FormeData>() {
                    @Override
                    public int compare(FormeData lhs, FormeData rhs) {
                        return lhs.getType() - rhs.getType();
                    }
                }));
                mClassicFrameLayout.refreshComplete();
            }

            @Override
            public void failure(HttpException error, String msg, Object... obj) {
                // The header is closed on failure too, so a failed request does not leave the
                // refresh spinner showing.
                mClassicFrameLayout.refreshComplete();
            }
        });
    }
}
