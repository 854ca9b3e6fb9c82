/*
 * Shows a screen listing tools fetched from the server. The header bar's back button finishes the
 * activity, and an initially empty ToolsListAdapter is bound to the list. A POST request fills the
 * adapter on success, with rows ordered so that higher show_order comes first. Tapping a row
 * serializes that ToolData to JSON and passes it to WebShowActivity in the "data" extra.
 */
package com.tallatia.km0.ui.mine;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.quadavex.mytools.utils.MyBaseUtils;
import com.quadavex.mytools.utils.adapter.MyBaseListAdapter;
import com.quadavex.mytools.widget.HeaderBarView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;
import com.tallatia.km0.R;
import com.tallatia.km0.data.ResultData;
import com.tallatia.km0.data.ToolData;
import com.tallatia.km0.main.Globle;
import com.tallatia.km0.main.MainApp;
import com.tallatia.km0.ui.common.WebShowActivity;
import com.tallatia.km0.utils.BaseTask;

import java.util.ArrayList;
import java.util.Comparator;

/**
 * 工具
 */
public class ToolsActivity extends Activity {

    private ListView lvContent;
    private HeaderBarView mHeaderBarView;
    private ToolsListAdapter mToolsListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_tools);

        // initView must run before initControl, because initControl attaches listeners and the
        // adapter to the views looked up here.
        initView();
        initControl();
    }

    private void initView() {
        lvContent = (ListView) findViewById(R.id.lv_content_tools_activity);
        mHeaderBarView = (HeaderBarView) findViewById(R.id.hb_tools_activity);

        mHeaderBarView.getButtonLeft()
                .setCompoundDrawablesWithIntrinsicBounds(
                        getResources().getDrawable(R.drawable.icon_back_km0), null, null, null);
        mHeaderBarView.getButtonLeft().setLeftDrawableSize(0.5f);
        mHeaderBarView.getButtonLeft().setBackgroundColor(Color.TRANSPARENT);
        // Only the left back button is used; the right button is hidden and its click callback is
        // left empty.
        mHeaderBarView.getButtonRight().setVisibility(View.GONE);

        mHeaderBarView.getContentView()
                .setBackgroundColor(getResources().getColor(R.color.GRAY_MAIN_KM0));

        mHeaderBarView.setTitle("工具");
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

        // The adapter starts with an empty list so the ListView can be bound before the request
        // returns; the size callback is not used here.
        mToolsListAdapter = new ToolsListAdapter(getApplicationContext(), new ArrayList<ToolData>(), new MyBaseListAdapter.MyBaseListAdapterListener() {
            @Override
            public void watchItemSize(int size) {

            }
        });
        lvContent.setAdapter(mToolsListAdapter);
        lvContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped row is cast back to ToolData and sent whole as a JSON string, so
                // WebShowActivity has to parse the "data" extra.
                ToolData toolData = (ToolData) mToolsListAdapter.getItem(position);
                Gson gson = new Gson();
                startActivity(new Intent(ToolsActivity.this, WebShowActivity.class).putExtra("data", gson.toJson(toolData)));
            }
        });

        // Called last, once the adapter exists, because the success callback writes into
        // mToolsListAdapter.
        getTools();
    }

    /**
     * 获取工具
     */
    private void getTools() {
        RequestParams requestParams = new RequestParams();
        // No body parameters are added, so this is a bare POST to the tools URL.
        MainApp.getInstance().getHttpUtils().send(HttpRequest.HttpMethod.POST, Globle.getGetTools(), requestParams, new BaseTask<String>(ToolsActivity.this, null) {
            @Override
            public void success(ResponseInfo<String> responseInfo, Object... datas) {
                String result = responseInfo.result;
                ResultData<ArrayList<ToolData>> resultData = MyBaseUtils.getJsonData(result, new TypeToken<ResultData<ArrayList<ToolData>>>() {
                });
                // The comparator puts the larger show_order first: for items with show_order 5 and
                // 2, compare returns 2 - 5 = -3, so the 5 item comes before the 2 item.
                mToolsListAdapter.upDateData(MyBaseUtils.sort(resultData.getData(), new Comparator<ToolData>() {
                    @Override
                    public int compare(ToolData lhs, ToolData rhs) {
                        return rhs.getShow_order() - lhs.getShow_order();
                    }
                }));
            }

            // On failure nothing is shown and the list keeps what it had, which is empty on first
            // load.
            @Override
            public void failure(HttpException error, String msg, Object... datas) {

            }
        });

    }
}
