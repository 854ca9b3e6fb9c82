/*
 * Binds MineData items to item_mine rows for the menu in MineFragment. getViewHolder looks up the
 * row's icon, name, separator and dot views once, and bindView fills them from one item, showing
 * or hiding the separator and dot from that item's flags. The base MyBaseListAdapter calls these
 * hooks and owns the list passed to the constructor.
 */
package com.tallatia.km0.ui.mine;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadavex.mytools.utils.adapter.MyBaseListAdapter;
import com.tallatia.km0.R;
import com.tallatia.km0.data.MineData;

import java.util.ArrayList;

public class MineListAdapter extends MyBaseListAdapter<MineData> {
    public MineListAdapter(Context context, ArrayList<MineData> list, MyBaseListAdapterListener listener) {
        super(context, list, listener);
    }

    /**
     * Left empty, so each row keeps the layout params it gets from item_mine.
     */
    @Override
    protected void setLayoutParams(View view) {

    }

    @Override
    protected int getLayout() {
        return R.layout.item_mine;
    }

    @Override
    protected ViewHolder getViewHolder(View convertView) {
        MineListViewHolder mineListViewHolder = new MineListViewHolder();
        mineListViewHolder.setIvIcon((ImageView) convertView.findViewById(R.id.iv_head_item_mine));
        mineListViewHolder.setTvName((TextView) convertView.findViewById(R.id.tv_name_item_mine));
        mineListViewHolder.setvSeparator(convertView.findViewById(R.id.v_separator_item_mine));
        mineListViewHolder.setvPoint(convertView.findViewById(R.id.v_point_item_mine));
        return mineListViewHolder;
    }

    @Override
    protected void bindView(View view, ViewHolder viewHolder, MineData mineData, int position) {
        MineListViewHolder mineListViewHolder = (MineListViewHolder) viewHolder;
        mineListViewHolder.getIvIcon().setImageResource(mineData.getIcon());
        mineListViewHolder.getTvName().setText(mineData.getName());
        // Both flags set visibility in each branch, so a row view reused for another item shows
        // that item's state and not the state of the item it showed before.
        if (mineData.isSeparator()) {
            mineListViewHolder.getvSeparator().setVisibility(View.VISIBLE);
        } else {
            mineListViewHolder.getvSeparator().setVisibility(View.GONE);
        }
        if (mineData.isPoint()) {
            mineListViewHolder.getvPoint().setVisibility(View.VISIBLE);
        } else {
            mineListViewHolder.getvPoint().setVisibility(View.GONE);
        }
    }

    /**
     * Holds the four child views found in getViewHolder, so bindView can fill a row without
     * searching the layout again.
     */
    class MineListViewHolder extends ViewHolder {
        private TextView tvName;
        private ImageView ivIcon;
        private View vSeparator, vPoint;

        public TextView getTvName() {
            return tvName;
        }

        public void setTvName(TextView mTvName) {
            this.tvName = mTvName;
        }

        public ImageView getIvIcon() {
            return ivIcon;
        }

        public void setIvIcon(ImageView mIvIcon) {
            this.ivIcon = mIvIcon;
        }

        public View getvSeparator() {
            return vSeparator;
        }

        public void setvSeparator(View vSeparator) {
            this.vSeparator = vSeparator;
        }

        public View getvPoint() {
            return vPoint;
        }

        public void setvPoint(View vPoint) {
            this.vPoint = vPoint;
        }
    }
}
