/*
 * Adapts a list of posts to the item_post row layout, with no view holder and no per-row binding.
 * getViewHolder returns null and bindView leaves the inflated row exactly as laid out.
 */
package com.tallatia.km0.ui.common;

import android.content.Context;
import android.view.View;

import com.quadavex.mytools.utils.adapter.MyBaseListAdapter;
import com.tallatia.km0.R;
import com.tallatia.km0.data.PostItemData;

import java.util.ArrayList;

public class VideoListAdapter extends MyBaseListAdapter<PostItemData> {

    public VideoListAdapter(Context context, ArrayList<PostItemData> datas, MyBaseListAdapterListener myBaseListAdapterListener) {
        super(context, datas, myBaseListAdapterListener);
    }

    @Override
    protected void setLayoutParams(View convertView) {

    }

    @Override
    protected int getLayout() {
        return R.layout.item_post;
    }

    @Override
    protected ViewHolder getViewHolder(View convertView) {
       // Returns no holder, so bindView receives null as its viewHolder argument.
       return null;
    }

    @Override
    protected void bindView(View convertView, ViewHolder viewHolder, PostItemData postItemData, int position) {

    }


}
