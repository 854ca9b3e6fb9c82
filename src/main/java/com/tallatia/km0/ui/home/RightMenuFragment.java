/*
 * Right-side menu listing forum sections, with a search button above them. Tapping a row marks it
 * as selected in RightMenuAdapter, then reports its position and section to the RightMenuListener
 * set by the owner. checkNone clears the mark, and the search button opens SearchPostActivity. The
 * adapter starts empty here.
 */
package com.tallatia.km0.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.quadavex.mytools.utils.MyFragment;
import com.quadavex.mytools.utils.adapter.MyBaseListAdapter;
import com.quadavex.mytools.widget.MyTabLayout;
import com.lidroid.xutils.HttpUtils;
import com.tallatia.km0.R;
import com.tallatia.km0.data.FormeData;
import com.tallatia.km0.main.MainApp;
import com.tallatia.km0.ui.post.SearchPostActivity;
import com.tallatia.km0.utils.FormeRefreshReceiver;

import java.util.ArrayList;

public class RightMenuFragment extends MyFragment implements View.OnClickListener {

    private ListView lvContent;
    private RightMenuAdapter rightMenuAdapter;
    private HttpUtils mHttpUtils;
    private Button btnSearch;
    private MyTabLayout layMenu;
    /**
     * Set by the owning screen through setRightMenuListener. It must be set before any row is
     * tapped, because onItemClick calls it directly.
     */
    private RightMenuListener rightMenuListener;
    private FormeRefreshReceiver formeRefreshReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutById() {
        return R.layout.right_menu;
    }

    /**
     * 初始化
     */
    @Override
    protected void initView(View parent) {
        layMenu = (MyTabLayout) parent.findViewById(R.id.lay_menu_right_menu);
        lvContent = (ListView) parent.findViewById(R.id.lv_content_right_menu);
        btnSearch = (Button) parent.findViewById(R.id.btn_search_right_menu);
    }

    /**
     * 初始数据设置和逻辑控制
     */
    @Override
    protected void initControl(View parent) {
        // The adapter starts with an empty list, so the menu shows no rows until sections are
        // added to it.
        rightMenuAdapter = new RightMenuAdapter(getActivity(), new ArrayList<FormeData>(), new MyBaseListAdapter.MyBaseListAdapterListener() {
            @Override
            public void watchItemSize(int size) {

            }
        });
        lvContent.setAdapter(rightMenuAdapter);

        lvContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The selection is set before the listener is notified, so the listener sees the
                // row already marked.
                rightMenuAdapter.setSelectIndex(position);
                rightMenuListener.menuClick(position, (FormeData) rightMenuAdapter.getItem(position));
            }
        });

        mHttpUtils = MainApp.getInstance().getHttpUtils();
        btnSearch.setOnClickListener(this);
    }

    public RightMenuListener getRightMenuListener() {
        return rightMenuListener;
    }

    public void setRightMenuListener(RightMenuListener rightMenuListener) {
        this.rightMenuListener = rightMenuListener;
    }

    /**
     * Clears the adapter's selection, so every name is drawn white at its next bind.
     */
    public void checkNone() {
        rightMenuAdapter.cleanSelects();
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the view id; only the search button is handled, and other ids do nothing.
        switch (v.getId()) {
            case R.id.btn_search_right_menu:
                startActivity(new Intent(getActivity(), SearchPostActivity.class));
                break;
        }
    }

    /**
     * 自定义接口
     */
    public interface RightMenuListener {
        /**
         * Receives the tapped list position and the section at that position.
         */
        public void menuClick(int position, FormeData formeData);
    }
}
