/*
 * Hosts a scrollable tab strip bound to a ViewPager. The pager starts with ChosenFragment and
 * AttentionFragment, then gets one tab and one LastFragmentOfMode page for each FormeData in
 * MainApp. If forme data already exists when initControl runs, the tabs are built there; otherwise
 * the FORMEREFRESHRECEIVER broadcast builds them later. Either way the receiver is unregistered
 * right after building, so refreshModes runs once. Each page change, and each doWhileVisible call,
 * reports the current index to the optional HomeFragmentListener. Edge shadows beside the tab
 * strip hide when it is scrolled fully to that side.
 */
package com.tallatia.km0.ui.home.fragments;

import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;

import com.quadavex.mytools.utils.MyFragment;
import com.quadavex.mytools.utils.adapter.FragmentPagerAdapter;
import com.quadavex.mytools.widget.MyTabLayout;
import com.quadavex.mytools.widget.button.DrawableCenterRadioButton;
import com.quadavex.mytools.widget.scrollview.MyHorizontalScrollView;
import com.tallatia.km0.R;
import com.tallatia.km0.data.FormeData;
import com.tallatia.km0.main.MainApp;
import com.tallatia.km0.utils.CommonUtils;
import com.tallatia.km0.utils.FormeRefreshReceiver;

import java.util.ArrayList;

/**
 * home fragment
 */
public class HomeFragment extends MyFragment {
    private View leftShadow, rightShadow;
    private MyTabLayout layTop;
    private ViewPager vpContent;
    private MyHorizontalScrollView svLayTop;
    private HomeFragmentListener homeFragmentListener;

    private ArrayList<Fragment> fragments = new ArrayList<>();
    private FragmentPagerAdapter mFragmentPagerAdapter;
    private FormeRefreshReceiver formeRefreshReceiver;
    /**
     * Holds the last page position set through the pager callback. doWhileVisible reports it
     * again.
     */
    private int nowIndex = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // refreshModes appends tabs and pages every time it runs. Unregistering right after the
        // first build stops later broadcasts from adding a second set.
        formeRefreshReceiver = new FormeRefreshReceiver(new FormeRefreshReceiver.FormeRefreshListener() {
            @Override
            public void formeRefresh() {
                refreshModes();
                if (formeRefreshReceiver != null) {
                    LocalBroadcastManager.getInstance(getActivity()).
                            unregisterReceiver(formeRefreshReceiver);
                }
            }
        });
        LocalBroadcastManager.getInstance(getActivity()).
                registerReceiver(formeRefreshReceiver, new IntentFilter("FORMEREFRESHRECEIVER"));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (formeRefreshReceiver != null) {
            // LocalBroadcastManager ignores a receiver that is no longer registered, so this is
            // harmless after the self-unregister above.
            LocalBroadcastManager.getInstance(getActivity()).
                    unregisterReceiver(formeRefreshReceiver);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected int getLayoutById() {
        return R.layout.fragment_home;
    }

    @Override
    protected void doWhileVisible() {
        if (homeFragmentListener != null) {
            homeFragmentListener.whatToDo(nowIndex);
        }
        super.doWhileVisible();
    }

    @Override
    protected void initView(View parent) {
        layTop = (MyTabLayout) parent.findViewById(R.id.lay_top_home_fragment);
        vpContent = (ViewPager) parent.findViewById(R.id.vp_content_home_fragment);
        leftShadow = parent.findViewById(R.id.view_left_shadow_fragment_home);
        rightShadow = parent.findViewById(R.id.view_right_shadow_fragment_home);
        svLayTop = (MyHorizontalScrollView) parent.findViewById(R.id.lay_top_outer_home_fragment);
    }

    @Override
    protected void initControl(View parent) {
        // These two fixed pages take positions 0 and 1. Forme pages follow from position 2.
        fragments.add(new ChosenFragment());
        fragments.add(new AttentionFragment());
        // The returned adapter is kept for refreshModes. nowIndex is only updated while a listener
        // is set.
        mFragmentPagerAdapter = layTop.bindPager(vpContent, getChildFragmentManager(), fragments, new FragmentPagerAdapter.ExtraPageChangeListener() {
            @Override
            public void controlerChange(int position) {
                if (homeFragmentListener != null) {
                    homeFragmentListener.whatToDo(nowIndex = position);
                }
            }
        });
        // This path handles forme data loaded before this fragment. It builds the tabs now and
        // drops the receiver so the broadcast cannot build them again.
        if (MainApp.getInstance().getFormeDatas() != null) {
            refreshModes();
            if (formeRefreshReceiver != null) {
                LocalBroadcastManager.getInstance(getActivity()).
                        unregisterReceiver(formeRefreshReceiver);
            }
        }
        svLayTop.setMyHorizontalScrollViewListener(new MyHorizontalScrollView.MyHorizontalScrollViewListener() {
            @Override
            public void onScrollChange(int l, int t, int oldl, int oldt) {
                // A shadow shows only while more tabs lie beyond that edge.
                if (svLayTop.isLeft()) {
                    leftShadow.setVisibility(View.GONE);
                } else {
                    leftShadow.setVisibility(View.VISIBLE);
                }
                if (svLayTop.isRight()) {
                    rightShadow.setVisibility(View.GONE);
                } else {
                    rightShadow.setVisibility(View.VISIBLE);
                }
            }
        });
        // This is called last, after mFragmentPagerAdapter exists, because refreshModes calls
        // updateFragments on it.
        CommonUtils.getFormes(getActivity());
    }

    public ViewPager getVpContent() {
        return vpContent;
    }

    public HomeFragmentListener getHomeFragmentListener() {
        return homeFragmentListener;
    }

    /**
     * Returns this so the setter can be chained when the fragment is created.
     */
    public HomeFragment setHomeFragmentListener(HomeFragmentListener homeFragmentListener) {
        this.homeFragmentListener = homeFragmentListener;
        return this;
    }

    private void refreshModes() {
        // Each forme adds a tab and a page in the same order, so tab positions line up with pager
        // positions.
        for (FormeData formeData : MainApp.getInstance().getFormeDatas()) {
            DrawableCenterRadioButton vFormeChild = (DrawableCenterRadioButton) LayoutInflater.from(getActivity())
                    .inflate(R.layout.item_lay_top_scroller, null);
            vFormeChild.setId(new View(getActivity()).getId());
            layTop.addView(vFormeChild);
            vFormeChild.setText(formeData.getName());
            fragments.add(new LastFragmentOfMode().setFormeData(formeData));
        }
        //调整tab宽度,显示四分之一的宽度
        int width = getActivity().getWindowManager().getDefaultDisplay().getWidth() / 4;
        // For example, a 1080-pixel-wide display gives each shadow and each tab 270 pixels.
        leftShadow.getLayoutParams().width = width;
        rightShadow.getLayoutParams().width = width;
        // This loop resizes every tab in the strip, including any present before the forme tabs
        // were added.
        for (int index = 0; index < layTop.getChildCount(); index++) {
            layTop.getChildAt(index).getLayoutParams().width = width;
        }
        // The full list is passed: the two fixed pages plus every forme page.
        mFragmentPagerAdapter.updateFragments(fragments);
    }

    /**
     * Receives the index of the page currently selected in the pager.
     */
    public interface HomeFragmentListener {
        void whatToDo(int position);
    }
}
