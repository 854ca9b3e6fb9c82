/*
 * Shows a single guide image, optionally with a logo, and on the end page finishes the guide. The
 * flags and the image resource are set through chained setters before the view is built, because
 * initView and initControl read them at that point. Tapping the end page records the current app
 * version code and moves on to HomeActivity.
 */
package com.tallatia.km0.ui.guide;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.quadavex.mytools.utils.MyBaseUtils;
import com.quadavex.mytools.utils.MyFragment;
import com.tallatia.km0.R;
import com.tallatia.km0.main.ChannelUtil;
import com.tallatia.km0.main.MainApp;
import com.tallatia.km0.ui.home.HomeActivity;

/**
 * 单个情报展示页面
 */
public class GuideFragment extends MyFragment {
    private ImageView ivGuide;
    private ImageView ivLogo;
    private int img;
    private boolean isLogo=false;
    private boolean isEnd = false;

    @Override
    protected int getLayoutById() {
        return R.layout.lay_guide_info;
    }

    @Override
    protected void initView(View vFragment) {
        ivGuide = (ImageView) vFragment.findViewById(R.id.iv_main_guide);
        ivLogo = (ImageView) vFragment.findViewById(R.id.iv_logo_lay_guide_info);
        ivGuide.setImageResource(this.img);
        // For one specific channel value a different logo drawable is used; whether the logo is
        // visible is still decided by isLogo below.
        if (ChannelUtil.getChannel(getActivity(),"tallatia").equals("huawei")){
            ivLogo.setImageResource(R.drawable.logo_huawei);
        }
        if(isLogo){
            ivLogo.setVisibility(View.VISIBLE);
        }else{
            ivLogo.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initControl(View vFragment) {
        ivGuide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isEnd) {
                    try {
                        // commit writes the version code under "nowVersion" synchronously. If
                        // reading the version or saving fails, the error is printed and the guide
                        // still moves on to the home screen.
                        MainApp.getInstance().getSharedPreferences().edit().putInt("nowVersion", MyBaseUtils.getVersionCode(getActivity())).commit();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    getActivity().startActivity(new Intent(getActivity(), HomeActivity.class));
                    getActivity().finish();
                    // The slide transition is set right after finish so it applies to this switch
                    // to HomeActivity.
                    getActivity().overridePendingTransition(R.anim.slide_in_right_0, R.anim.slide_out_left_0);
                }
            }
        });
    }

    public boolean isEnd() {
        return isEnd;
    }

    public GuideFragment setEnd(boolean isEnd) {
        this.isEnd = isEnd;
        return this;
    }

    public GuideFragment setGuideInfo(int res) {
        this.img = res;
        return this;
    }

    public boolean isLogo() {
        return isLogo;
    }

    public GuideFragment setLogo(boolean isLogo) {
        this.isLogo = isLogo;
        return this;
    }
}
