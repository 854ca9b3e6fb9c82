/*
 * List adapter for the module grid, binding each FormeData to one row of the item_select_mode
 * layout. getViewHolder looks up the image and the two text views once per inflated view. bindView
 * fills them with the entry's picture, name and description. Row size is left to the layout.
 */
package com.tallatia.km0.ui.post;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadavex.mytools.utils.adapter.MyBaseListAdapter;
import com.tallatia.km0.R;
import com.tallatia.km0.data.FormeData;
import com.tallatia.km0.utils.CommonUtils;

import java.util.ArrayList;

public class SelectModeListAdapter extends MyBaseListAdapter<FormeData> {

	public SelectModeListAdapter(Context context, ArrayList<FormeData> datas, MyBaseListAdapterListener myBaseListAdapterListener) {
		super(context, datas, myBaseListAdapterListener);
		
	}

	@Override
	protected void setLayoutParams(View convertView) {
	}

	@Override
	protected int getLayout() {
		return R.layout.item_select_mode;
	}

	@Override
	protected ViewHolder getViewHolder(View convertView) {
		SelectModeViewHolder selectModeViewHolder = new SelectModeViewHolder();
		selectModeViewHolder.setIvHead((ImageView) convertView.findViewById(R.id.iv_head_item_select_mode));
		selectModeViewHolder.setTvDescription((TextView) convertView.findViewById(R.id.tv_description_item_select_mode));
		selectModeViewHolder.setTvName((TextView) convertView.findViewById(R.id.tv_name_item_select_mode));
		return selectModeViewHolder;
	}

	@Override
	protected void bindView(View convertView, ViewHolder viewHolder, FormeData item, int position) {

		SelectModeViewHolder selectModeViewHolder = (SelectModeViewHolder) viewHolder;

		// The picture is loaded from pic_path by CommonUtils.displayImage, with null passed for
		// its last three arguments.
		CommonUtils.displayImage(item.getPic_path(), selectModeViewHolder.getIvHead(), null, null, null);
		selectModeViewHolder.getTvName().setText(item.getName());
		selectModeViewHolder.getTvDescription().setText(item.getDes());
	}

	/**
	 * Caches the three views found in getViewHolder so bindView can reach them without further
	 * lookups.
	 */
	class SelectModeViewHolder extends ViewHolder {

		private ImageView ivHead;

		private TextView tvName;

		private TextView tvDescription;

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

	}

}
