/*
 * Shows the guide as four swipeable pages bound to a tab layout and reports resume and pause to
 * MobclickAgent analytics. Each page is a GuideFragment configured through its chained setters
 * before it is added. Only the first page shows the logo, and only the last is marked as the end
 * page, whose tap leaves the guide.
 */
package com.tallatia.km0.ui.guide;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;

import com.quadavex.mytools.utils.adapter.FragmentPagerAdapter;
import com.quadavex.mytools.widget.MyTabLayout;
import com.tallatia.km0.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 首次加载时的信息展示页面
 */
public class GuideActivity extends FragmentActivity {
    private MyTabLayout myTabLayout;
    private ViewPager mVpGuide;
    private FragmentPagerAdapter mFragmentPagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        initView();
        initControl();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The MobclickAgent resume and pause calls are paired across these two callbacks so each
        // visit is tracked.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private void initView() {
        mVpGuide = (ViewPager) findViewById(R.id.vp_guide_page);
        myTabLayout = (MyTabLayout) findViewById(R.id.tl_guide_page);
    }

    private void initControl() {
        ArrayList<Fragment> fragments = new ArrayList<Fragment>();
        // The list order is the page order, so the logo page comes first and the end page last.
        fragments.add(new GuideFragment().setGuideInfo(R.drawable.guide_0_1_6_0).setLogo(true));
        fragments.add(new GuideFragment().setGuideInfo(R.drawable.guide_1_1_6_0));
        fragments.add(new GuideFragment().setGuideInfo(R.drawable.guide_2_1_6_0));
        fragments.add(new GuideFragment().setGuideInfo(R.drawable.guide_3_1_6_0).setEnd(true));
        // bindPager links the pager and the tab layout with these fragments and returns the
        // adapter it builds.
        mFragmentPagerAdapter = myTabLayout.bindPager(mVpGuide, getSupportFragmentManager(), fragments,new FragmentPagerAdapter.ExtraPageChangeListener(){

            @Override
            public void controlerChange(int index) {
                switch (index){
                    default:
                        break;
                }
            }
        });
    }

}
