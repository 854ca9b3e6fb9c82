/*
 * Shows one ad image and, when it is tapped, opens a detail screen for the ad's pid, passing a
 * JSON object under the "data" extra. The ad can be supplied before or after the view is bound:
 * initControl draws the image if data is already present, and setAdData draws it if ivMain already
 * exists. The branch in onClick uses the ad's type to choose the target screen and the object it
 * sends.
 */
package com.tallatia.km0.ui.home.fragments;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.quadavex.mytools.utils.MyFragment;
import com.google.gson.Gson;
import com.tallatia.km0.R;
import com.tallatia.km0.data.ADData;
import com.tallatia.km0.data.EssenceData;
import com.tallatia.km0.data.PostItemData;
import com.tallatia.km0.ui.home.EssenceActivity;
import com.tallatia.km0.ui.post.PostDetailActivity;
import com.tallatia.km0.utils.CommonUtils;

public class AdFragment extends MyFragment implements View.OnClickListener {
    private ImageView ivMain;
    /**
     * May be set before the view exists; whichever of initControl or setAdData runs once both
     * image view and data are present draws the picture.
     */
    private ADData adData;

    @Override
    protected int getLayoutById() {
        return R.layout.item_ad;
    }

    @Override
    protected void initView(View parentView) {
        ivMain=(ImageView)parentView.findViewById(R.id.iv_main_item_ad);
    }

    @Override
    protected void initControl(View parentView) {
        // Covers the case where setAdData ran before the view was bound, when ivMain was still
        // null.
        if(adData!=null){
            CommonUtils.displayImage(adData.getPic_path(),ivMain,null,null,null);
        }
        ivMain.setOnClickListener(this);
    }

    public ADData getAdData() {
        return adData;
    }

    /**
     * Returns this so it can be chained after construction; with ivMain still null only the field
     * is stored and drawing is left to initControl.
     */
    public AdFragment setAdData(ADData adData) {
        this.adData = adData;
        if(adData!=null&&ivMain!=null) {
            CommonUtils.displayImage(adData.getPic_path(), ivMain, null, null, null);
        }
        return this;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_main_item_ad:
                // The receiving activity gets the target object as a JSON string in the "data"
                // extra.
                Gson gson=new Gson();
                switch (adData.getType()){
                    // type 3 opens the essence page, everything else the post detail
                    case 3:
                        // Only tid is filled, taken from the ad's pid.
                        EssenceData essenceData = new EssenceData();
                        essenceData.setTid(adData.getPid());
                        startActivity(new Intent(getActivity(), EssenceActivity.class)
                                .putExtra("data",gson.toJson(essenceData)));
                        break;
                    default:
                        // Carries both the pid and the ad's own type to the detail screen.
                        PostItemData postItemData=new PostItemData();
                        postItemData.setPid(adData.getPid());
                        postItemData.setType(adData.getType());
                        startActivity(new Intent(getActivity(), PostDetailActivity.class)
                                .putExtra("data",gson.toJson(postItemData)));
                        break;
                }
                break;
        }
    }
}
