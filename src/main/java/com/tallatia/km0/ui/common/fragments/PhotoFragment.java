/*
 * Shows one attachment in a zoomable PhotoView and loads its access path once the view is built,
 * so setImage must be called first.
 */
package com.tallatia.km0.ui.common.fragments;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.quadavex.mytools.utils.MyFragment;
import com.tallatia.km0.R;
import com.tallatia.km0.data.AttachmentData;
import com.tallatia.km0.utils.CommonUtils;

import uk.co.senab.photoview.PhotoView;

public class PhotoFragment extends MyFragment {

    private PhotoView pvContent;
    private AttachmentData attachmentData;

    @Override
    protected int getLayoutById() {
        return R.layout.item_photo;
    }

    @Override
    protected void initView(View vFragment) {
        pvContent = (PhotoView) vFragment.findViewById(R.id.pv_content_item_photo);
    }

    @Override
    protected void initControl(View vFragment) {
        CommonUtils.displayImage(attachmentData.getAccess_path(),pvContent,null,null,null);
    }

    /**
     * 设置展示的图片
     */
    public void setImage(AttachmentData attachmentData) {
        this.attachmentData = attachmentData;
    }

    /**
     * Returns null when nothing is displayed yet; otherwise it assumes the drawable is a
     * BitmapDrawable and returns its bitmap. Calling it before initView fails because pvContent is
     * still null.
     */
    public Bitmap getImage(){
        return pvContent.getDrawable()==null ? null:((BitmapDrawable)pvContent.getDrawable()).getBitmap();
    }
}
