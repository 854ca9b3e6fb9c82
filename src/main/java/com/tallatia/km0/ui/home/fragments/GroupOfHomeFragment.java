/*
 * Supplies the fragment_group_of_home layout to MyFragment and leaves view and control setup
 * empty, so it shows only that layout.
 */
package com.tallatia.km0.ui.home.fragments;

import android.view.View;

import com.quadavex.mytools.utils.MyFragment;
import com.tallatia.km0.R;

/**
 * Group Of Home Fragment
 */

public class GroupOfHomeFragment extends MyFragment {
    @Override
    protected int getLayoutById() {
        return R.layout.fragment_group_of_home;
    }

    @Override
    protected void initView(View parent) {

    }

    @Override
    protected void initControl(View parent) {

    }
}
