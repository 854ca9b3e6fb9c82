/*
 * Grid adapter for topics that loads each topic's logo into the item_classify_child_0 layout
 * through CommonUtils.displayImage. While isChosen stays true, cells keep the layout's own
 * spacing. After setChosen(false), which EssenceListActivity uses, setLayoutParams adds 10dp of
 * padding at the top and bottom of the view it receives.
 */
package com.tallatia.km0.ui.home;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.quadavex.mytools.utils.DisplayUtils;
import com.quadavex.mytools.utils.adapter.MyBaseListAdapter;
import com.tallatia.km0.R;
import com.tallatia.km0.data.EssenceData;
import com.tallatia.km0.utils.CommonUtils;

import java.util.ArrayList;

public class EssenceListAdapter extends MyBaseListAdapter<EssenceData> {
    // 是否用于精选位置，否则给每项加上下边距
    private boolean isChosen = true;

    public EssenceListAdapter(Context context, ArrayList<EssenceData> datas,
            MyBaseListAdapterListener myBaseListAdapterListener) {
        super(context, datas, myBaseListAdapterListener);

    }

    @Override
    protected void setLayoutParams(View convertView) {
        if (!isChosen) {
            convertView.setPadding(0, DisplayUtils.dp2px(10, getContext()), 0,
                    DisplayUtils.dp2px(10, getContext()));
        }

    }

    @Override
    protected int getLayout() {
        return R.layout.item_classify_child_0;
    }

    @Override
    protected ViewHolder getViewHolder(View convertView) {
        // Only the logo view is held, and bindView casts the holder back to EssenceViewHolder to
        // reach it.
        EssenceViewHolder essenceViewHolder = new EssenceViewHolder();
        essenceViewHolder.setIvImg((ImageView) convertView
                .findViewById(R.id.iv_icon_item_classify_0));
        return essenceViewHolder;
    }

    @Override
    protected void bindView(View view, ViewHolder viewHolder, EssenceData essenceData, int position) {
        EssenceViewHolder essenceViewHolder = (EssenceViewHolder) viewHolder;
        // The logo URL of the topic at this position is shown in the holder's image view.
        CommonUtils.displayImage(essenceData.getLogo(), essenceViewHolder.getIvImg(), null, null,
                null);
    }

    public boolean isChosen() {
        return isChosen;
    }

    public void setChosen(boolean isChosen) {
        this.isChosen = isChosen;
    }

    class EssenceViewHolder extends MyBaseListAdapter<EssenceData>.ViewHolder {
        private ImageView ivImg;

        public ImageView getIvImg() {
            return ivImg;
        }

        public void setIvImg(ImageView ivImg) {
            this.ivImg = ivImg;
        }

    }

}
