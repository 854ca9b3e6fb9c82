/*
 * Lists FormeData entries with a picture and name, inserting a section header with the entry's
 * circle name wherever a new type begins. getViewHolder finds the views once per row, and bindView
 * fills them and decides header visibility by comparing the entry's type with the previous entry's
 * type.
 */
package com.tallatia.km0.ui.common;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadavex.mytools.utils.adapter.MyBaseListAdapter;
import com.tallatia.km0.R;
import com.tallatia.km0.data.FormeData;
import com.tallatia.km0.utils.CommonUtils;

import java.util.ArrayList;

public class CommunityListAdapter extends MyBaseListAdapter<FormeData> {

	public CommunityListAdapter(Context context, ArrayList<FormeData> datas,MyBaseListAdapterListener myBaseListAdapterListener) {
		super(context, datas, myBaseListAdapterListener);
	}

    @Override
    protected void setLayoutParams(View convertView) {

    }

    @Override
	protected int getLayout() {
		return R.layout.item_community;
	}

	@Override
	protected ViewHolder getViewHolder(View convertView) {
		SelectModeViewHolder selectModeViewHolder = new SelectModeViewHolder();
		selectModeViewHolder.setIvHead((ImageView) convertView.findViewById(R.id.iv_head_item_community));
        selectModeViewHolder.setTvDescription((TextView) convertView.findViewById(R.id.tv_name_item_community));
		selectModeViewHolder.setTvName((TextView) convertView.findViewById(R.id.tv_name_item_community));
		selectModeViewHolder.setTvSeparator((TextView) convertView.findViewById(R.id.tv_name_item_separator_list));
		return selectModeViewHolder;
	}

	@Override
	protected void bindView(View convertView, ViewHolder viewHolder, FormeData formeData, int position) {
		SelectModeViewHolder selectModeViewHolder = (SelectModeViewHolder) viewHolder;
		CommonUtils.displayImage(formeData.getPic_path(),selectModeViewHolder.getIvHead(),null,null,null);
		selectModeViewHolder.getTvName().setText(formeData.getName());

		// The first row always starts a group, so its header is shown without looking back.
		if(position == 0){
			selectModeViewHolder.getTvSeparator().setText(formeData.getCircle_name());
			selectModeViewHolder.getTvSeparator().setVisibility(View.VISIBLE);
		}else{
			// Visibility is set in every branch because rows are recycled. With types 1, 1, 2,
			// headers appear at positions 0 and 2; since only neighbours are compared, the list
			// must be grouped by type, or a type that reappears later gets a second header.
			if(formeData.getType() != ((FormeData) getItem(position-1)).getType()){
				selectModeViewHolder.getTvSeparator().setText(formeData.getCircle_name());
				selectModeViewHolder.getTvSeparator().setVisibility(View.VISIBLE);
			}else{
				selectModeViewHolder.getTvSeparator().setVisibility(View.GONE);
			}
		}
	}


	/**
	 * Caches the row's views found in getViewHolder for reuse in bindView.
	 */
	class SelectModeViewHolder extends ViewHolder {
		private ImageView ivHead;
		private TextView tvName;
        private TextView tvDescription;
		private TextView tvSeparator;


		public ImageView getIvHead() {
			return ivHead;
		}

		public void setIvHead(ImageView ivHead) {
			this.ivHead = ivHead;
		}

		public TextView getTvName() {
			return tvName;
		}

		public void setTvName(TextView tvName) {
			this.tvName = tvName;
		}

		public TextView getTvDescription() {
			return tvDescription;
		}

		public void setTvDescription(TextView tvDescription) {
			this.tvDescription = tvDescription;
		}

		public TextView getTvSeparator() {
			return tvSeparator;
		}

		public void setTvSeparator(TextView tvSeparator) {
			this.tvSeparator = tvSeparator;
		}
	}
}
