package com.quadavex.mytools.widget.dialog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class FullScreenDialog extends NormalDialog {

    public FullScreenDialog(Context context, Object[] datas) {
        super(context, datas);
    }

    @Override
    protected void initView() {
        super.initView();
        // super.initView() must run first so getLayContainer() returns the bound container.
        getLayContainer().setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

    }

    @Override
    protected void initContent(View layContent) {
        // Stretches the inflated content to fill the container in both directions; without a
        // content layout there is nothing to stretch.
        if (layContent != null) {
            layContent.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            layContent.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
        }
    }

    /**
     * Intentionally empty; this dialog shows no data.
     */
    @Override
    protected void initDataShow() {
    }
}
