/*
 * Inflates the fragment_blank layout; it binds no views and wires no listeners, so it only
 * displays that layout.
 */
package com.tallatia.km0.ui.home.fragments;

import android.view.View;

import com.quadavex.mytools.utils.MyFragment;
import com.tallatia.km0.R;

public class BlankFragment extends MyFragment {

    @Override
    protected int getLayoutById() {
        return R.layout.fragment_blank;
    }

    @Override
    protected void initView(View parentView) {

    }

    @Override
    protected void initControl(View parentView) {

    }

}
