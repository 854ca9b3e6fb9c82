/*
 * Binds each forum section to one row of the right menu, drawing its icon and name. Selection
 * state is held by the base select adapter, and bindView reads getSelectIndex to color the
 * selected position blue and every other position white.
 */
package com.tallatia.km0.ui.home;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadavex.mytools.utils.adapter.MyBaseListAdapter;
import com.quadavex.mytools.utils.adapter.MyBaseSelectListAdapter;
import com.tallatia.km0.R;
import com.tallatia.km0.data.FormeData;
import com.tallatia.km0.utils.CommonUtils;

import java.util.ArrayList;

public class RightMenuAdapter extends MyBaseSelectListAdapter<FormeData> {

    public RightMenuAdapter(Context context, ArrayList<FormeData> datas, MyBaseListAdapterListener myBaseListAdapterListener) {
        super(context, datas, myBaseListAdapterListener);
    }

    @Override
    protected void setLayoutParams(View convertView) {

    }

    @Override
    protected int getLayout() {
        return R.layout.item_right_menu;
    }

    @Override
    protected MyBaseListAdapter<FormeData>.ViewHolder getViewHolder(View convertView) {
        // Looks up the views once per inflated row and keeps them in the holder, so that bindView
        // does not search the row again.
        RightMenuViewHolder rightMenuViewHolder = new RightMenuViewHolder();
        rightMenuViewHolder.setIvIcon((ImageView) convertView.findViewById(R.id.iv_icon_item_right_menu));
        rightMenuViewHolder.setTvName((TextView) convertView.findViewById(R.id.tv_name_item_right_menu));
        return rightMenuViewHolder;
    }

    @Override
    protected void bindView(View convertView, MyBaseListAdapter.ViewHolder holder, FormeData data, int position) {
        RightMenuViewHolder rightMenuViewHolder = (RightMenuViewHolder) holder;
        // Loads the icon from pic_path through CommonUtils.displayImage, with every optional
        // argument left null.
        CommonUtils.displayImage(data.getPic_path(), rightMenuViewHolder.getIvIcon(), null, null, null);
        rightMenuViewHolder.getTvName().setText(data.getName());
        // Both branches set a color, so a recycled row that was selected earlier is reset to
        // white.
        if (getSelectIndex() == position) {
            rightMenuViewHolder.getTvName().setTextColor(getContext().getResources().getColor(R.color.BLUE_MAIN_KM0));
        } else {
            rightMenuViewHolder.getTvName().setTextColor(getContext().getResources().getColor(R.color.WHITE));
        }
    }

    /**
     * Holds the icon and name views for one row; getViewHolder fills it and bindView reads it.
     */
    class RightMenuViewHolder extends ViewHolder {
        private ImageView ivIcon;
        private TextView tvName;

        public ImageView getIvIcon() {
            return ivIcon;
        }

        public void setIvIcon(ImageView ivIcon) {
            this.ivIcon = ivIcon;
        }

        public TextView getTvName() {
            return tvName;
        }

        public void setTvName(TextView tvName) {
            this.tvName = tvName;
        }
    }
}
