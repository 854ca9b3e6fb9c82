/*
 * Supplies list rows for FormeData items on top of MyBaseListAdapter. getLayout names the row
 * layout. getViewHolder looks up the row's name text and icon image once and keeps them in a
 * ForumViewHolder. bindView then casts that holder back and fills it from the item at each
 * position.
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

public class ForumOfClassifyAdapter extends MyBaseListAdapter<FormeData> {
	
	
	public ForumOfClassifyAdapter(Context context, ArrayList<FormeData> mList,
			MyBaseListAdapterListener mAdapterListener) {
		super(context, mList, mAdapterListener);
	}

	@Override
	protected void setLayoutParams(View contentView) {
	}

	@Override
	protected int getLayout() {
		return R.layout.item_classify_child_1;
	}

	@Override
	protected ViewHolder getViewHolder(View contentView) {
		ForumViewHolder holder = new ForumViewHolder();
		holder.setTvName((TextView) contentView.findViewById(R.id.tv_name_item_classify_1));
		holder.setIvIcon((ImageView) contentView.findViewById(R.id.iv_icon_item_classify_1));
		return holder;
	}

	@Override
	protected void bindView(View contentView, ViewHolder holder,
			FormeData item, int position) {
		// The cast holds because getViewHolder creates only ForumViewHolder instances for this
		// adapter.
		ForumViewHolder myHolder = (ForumViewHolder) holder;
		myHolder.getTvName().setText(item.getName());
		// The icon is loaded from the item's picture path, with every optional display argument
		// passed as null.
		CommonUtils.displayImage(item.getPic_path(), myHolder.getIvIcon(), null, null, null);
	}
	
	class ForumViewHolder extends ViewHolder{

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
}
