/*
 * Shows one attachment's image within a set of attachments and opens the full photo viewer when it
 * is tapped. setAttachmentDatas must be called before the view is built, since initControl reads
 * the list at the given index. A tap then sends the whole list as JSON, together with that index,
 * to PhotoActivity.
 */
package com.tallatia.km0.ui.common.fragments;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadavex.mytools.utils.MyFragment;
import com.google.gson.Gson;
import com.tallatia.km0.R;
import com.tallatia.km0.data.AttachmentData;
import com.tallatia.km0.ui.common.PhotoActivity;
import com.tallatia.km0.utils.CommonUtils;

import java.util.ArrayList;

/**
 * 展示图片
 */
public class ImageFragment extends MyFragment {
    private ImageView ivContent;//图片
    private TextView tvDes;//图片名称

    private ArrayList<AttachmentData> attachmentDatas;//附件数据源
    private int index;//当前展示的图片在数据源中的位置

    @Override
    protected int getLayoutById() {
        return R.layout.item_post_img;
    }

    @Override
    protected void initView(View vFragment) {
        ivContent = (ImageView) vFragment.findViewById(R.id.iv_main_item_post_img);
        tvDes = (TextView) vFragment.findViewById(R.id.tv_des_item_post_img);
        // The caption view is always hidden in this fragment.
        tvDes.setVisibility(View.GONE);
    }

    @Override
    protected void initControl(View vFragment) {
        // Only the litimg path of the current item is shown here, while the viewer receives every
        // item. An index outside the list throws on get.
        CommonUtils.displayImage(attachmentDatas.get(index).getLitimg(),ivContent,null,null,null);
        ivContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Gson gson = new Gson();
                startActivity(new Intent(getActivity(), PhotoActivity.class)
                        .putExtra("data", gson.toJson(attachmentDatas))
                        .putExtra("index", index));
            }
        });
    }

    public ArrayList<AttachmentData> getAttachmentDatas() {
        return attachmentDatas;
    }

    /**
     * Returns this so a new fragment can be configured inline.
     */
    public ImageFragment setAttachmentDatas(ArrayList<AttachmentData> attachmentDatas,int index){
        this.attachmentDatas = attachmentDatas;
        this.index = index;
        return this;
    }
}
