/*
 * Turns ToolData items into rows of the item_tool layout, each showing a logo, a name and a
 * description. getViewHolder looks up the three child views once and stores them in a
 * ToolsViewHolder. bindView casts that holder back and fills it from one ToolData.
 */
package com.tallatia.km0.ui.mine;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadavex.mytools.utils.adapter.MyBaseListAdapter;
import com.tallatia.km0.R;
import com.tallatia.km0.data.ToolData;
import com.tallatia.km0.utils.CommonUtils;

import java.util.ArrayList;

/**
 * 工具列表
 */
public class ToolsListAdapter extends MyBaseListAdapter<ToolData> {
    public ToolsListAdapter(Context context, ArrayList<ToolData> datas, MyBaseListAdapterListener myBaseListAdapterListener) {
        super(context, datas, myBaseListAdapterListener);
    }

    /**
     * Left empty, so this adapter sets no extra layout parameters on row views.
     */
    @Override
    protected void setLayoutParams(View convertView) {

    }

    @Override
    protected int getLayout() {
        return R.layout.item_tool;
    }

    @Override
    protected ViewHolder getViewHolder(View convertView) {
        ToolsViewHolder toolsViewHolder = new ToolsViewHolder();
        toolsViewHolder.setIvIcon((ImageView) convertView.findViewById(R.id.iv_head_item_tool));
        toolsViewHolder.setTvName((TextView) convertView.findViewById(R.id.tv_name_item_tool));
        toolsViewHolder.setTvDes((TextView) convertView.findViewById(R.id.tv_content_item_tool));
        return toolsViewHolder;
    }

    @Override
    protected void bindView(View convertView, ViewHolder holder, ToolData data, int position) {
        // The cast assumes the holder was built by this class's getViewHolder; any other
        // ViewHolder would throw ClassCastException.
        ToolsViewHolder toolsViewHolder = (ToolsViewHolder) holder;
        toolsViewHolder.getTvName().setText(data.getName());
        toolsViewHolder.getTvDes().setText(data.getDes());
        // The logo is loaded by CommonUtils.displayImage from the value of getLogo, with the
        // remaining options passed as null.
        CommonUtils.displayImage(data.getLogo(), toolsViewHolder.getIvIcon(), null, null, null);
    }

    /**
     * 工具列表项容器
     */
    class ToolsViewHolder extends ViewHolder {
        /**
         * Holds the row's views; getViewHolder fills it once and bindView reads it each time the
         * row is bound.
         */
        private ImageView ivIcon;
        private TextView tvName;
        private TextView tvDes;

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

        public TextView getTvDes() {
            return tvDes;
        }

        public void setTvDes(TextView tvDes) {
            this.tvDes = tvDes;
        }
    }
}
