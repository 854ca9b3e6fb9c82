/*
 * Shows a wait dialog whose image view is loaded with a drawable, sized to a 60 dp square, and
 * animated. initControl animates the view that initView stores in ivRefresh, so initView must run
 * first.
 */
package com.tallatia.km0.widget;

import android.content.Context;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.quadavex.mytools.utils.DisplayUtils;
import com.quadavex.mytools.widget.dialog.BaseWaitDialog;
import com.tallatia.km0.R;

/**
 * 等待框 4_km0
 */
public class WaitDialog4KM0 extends BaseWaitDialog {
    private ImageView ivRefresh;
    public WaitDialog4KM0(Context context) {
        super(context);
    }
    @Override
    protected void initView() {
        ivRefresh = (ImageView)findViewById(R.id.iv_refresh_dialog_loading_0);
        ivRefresh.setImageResource(R.drawable.loading_0_km0);
        // 设置宽、高
        int size = DisplayUtils.dp2px(60,getContext());
        // Mutates the view's existing layout params in place, making the view a square of the
        // converted pixel size.
        ivRefresh.getLayoutParams().width = size;
        ivRefresh.getLayoutParams().height = size;
    }
    @Override
    protected void initControl() {
        // The animation is reloaded from resources on each call and attached to the stored image
        // view.
        ivRefresh.startAnimation(AnimationUtils.loadAnimation(getContext(),R.anim.loading_anim_0_km0));
    }
}
