/*
 * Binds FormeData items to rows built from item_classify_child_1, each showing a name and an icon.
 * getViewHolder looks up the two child views once and stores them in a ForumViewHolder, so
 * bindView can set the text and load the image from pic_path through CommonUtils.displayImage.
 */
package com.tallatia.km0.ui.home;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadavex.mytools.utils.adapter.MyBaseListAdapter;
import com.tallatia.km0.R;
import com.tallatia.km0.data.FormeData;
import com.tallatia.km0.utils.CommonUtils;

import java.util.ArrayList;

public class ToolsOfClassifyAdapter extends MyBaseListAdapter<FormeData> {

	public ToolsOfClassifyAdapter(Context context, ArrayList<FormeData> datas,
			MyBaseListAdapterListener myBaseListAdapterListener) {
		super(context, datas, myBaseListAdapterListener);
	}

	/**
	 * Caches the row's name text and icon views so bindView does not repeat the findViewById
	 * lookups.
	 */
	class ForumViewHolder extends ViewHolder {
		private TextView tvName;
		private ImageView ivIcon;

		public TextView getTvName() {
			return tvName;
		}

		public void setTvName(TextView tvName) {
			this.tvName = tvName;
		}

		public ImageView getIvIcon() {
			return ivIcon;
		}

		public void setIvIcon(ImageView ivIcon) {
			this.ivIcon = ivIcon;
		}
		
	}
	
	@Override
	protected void setLayoutParams(View convertView) {

	}

	@Override
	protected int getLayout() {
		return R.layout.item_classify_child_1;
	}

	@Override
	protected ViewHolder getViewHolder(View convertView) {
		ForumViewHolder forumViewHolder = new ForumViewHolder();
		forumViewHolder.setTvName((TextView) convertView
				.findViewById(R.id.tv_name_item_classify_1));
		forumViewHolder.setIvIcon((ImageView)convertView.findViewById(R.id.iv_icon_item_classify_1));
		return forumViewHolder;
	}

	@Override
	protected void bindView(View convertView, ViewHolder viewHolder,
			FormeData data, int position) {
		// The cast holds because getViewHolder is the only place holders are created in this
		// adapter, and it always builds a ForumViewHolder.
		ForumViewHolder forumViewHolder = (ForumViewHolder) viewHolder;
		forumViewHolder.getTvName().setText(data.getName());
		CommonUtils.displayImage(data.getPic_path(), forumViewHolder.getIvIcon(), null, null, null);
	}
}
