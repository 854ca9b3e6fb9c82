/*
 * Inflates the group layout and nothing else; neither setup method binds any views or listeners.
 */
package com.tallatia.km0.ui.group;

import android.view.View;

import com.quadavex.mytools.utils.MyFragment;
import com.tallatia.km0.R;

public class GroupFragment extends MyFragment {
    @Override
    protected int getLayoutById() {
        return R.layout.fragment_group;
    }

    @Override
    protected void initView(View vFragment) {

    }

    @Override
    protected void initControl(View vFragment) {

    }
}
