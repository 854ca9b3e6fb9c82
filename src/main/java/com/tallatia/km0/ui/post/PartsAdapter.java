/*
 * Adapts a list of PartData into rows for a list built on MyBaseListAdapter. It gives the base
 * class the item_parts layout, a holder that caches the row's image and two text views, and a
 * bindView that fills those views from one PartData. The price rule matches the part detail
 * screen's, except that a known cost gets a per-set unit suffix.
 */
package com.tallatia.km0.ui.post;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadavex.mytools.utils.adapter.MyBaseListAdapter;
import com.tallatia.km0.R;
import com.tallatia.km0.data.PartData;
import com.tallatia.km0.utils.CommonUtils;

import java.util.ArrayList;

/**配件列表适配器
 */
public class PartsAdapter extends MyBaseListAdapter<PartData> {

	public PartsAdapter(Context context, ArrayList<PartData> datas,
			MyBaseListAdapterListener myBaseListAdapterListener) {
		// Context, data list and listener go straight to the base class; this adapter keeps no
		// state of its own.
		super(context, datas, myBaseListAdapterListener);
	}

	@Override
	protected void setLayoutParams(View convertView) {
		
	}

	@Override
	protected int getLayout() {
		return R.layout.item_parts;
	}

	@Override
	protected ViewHolder getViewHolder(View convertView) {
		PartViewHolder partViewHolder=new PartViewHolder();
		partViewHolder.setIvHead((ImageView) convertView.findViewById(R.id.iv_head_item_part));
		partViewHolder.setTvName((TextView) convertView.findViewById(R.id.tv_name_item_part));
		partViewHolder.setTvPrice((TextView) convertView.findViewById(R.id.tv_price_item_part));
		return partViewHolder;
	}

	@Override
	protected void bindView(View view, ViewHolder holder, PartData partData,
			int position) {
		PartViewHolder partViewHolder=(PartViewHolder) holder;
		// The part's pic address is loaded into the cached image view, with the three optional
		// arguments left null.
		CommonUtils.displayImage(partData.getPic(), partViewHolder.getIvHead(), null,null, null);
		partViewHolder.getTvName().setText(partData.getType()+" : "+partData.getName());
		// A cost of 0 shows the placeholder; otherwise the number plus "元/每套" fills part_price, so
		// 120 gives "120元/每套". Visibility is set in both branches, so a reused row always shows
		// its price.
		if(partData.getRefer_cost()==0){
			partViewHolder.getTvPrice().setVisibility(View.VISIBLE);
			partViewHolder.getTvPrice().setText(String.format(getContext().getString(R.string.part_price), "暂无报价"));
		}else{
			partViewHolder.getTvPrice().setVisibility(View.VISIBLE);
			partViewHolder.getTvPrice().setText(String.format(getContext().getString(R.string.part_price), partData.getRefer_cost()+"元/每套"));
		}
	}
	
	/**
	 * The holder only stores the three views that getViewHolder looks up once per row view, so
	 * bindView avoids repeated findViewById calls.
	 */
	class PartViewHolder extends ViewHolder{
		private ImageView ivHead;
		private TextView tvName;
		private TextView tvPrice;
		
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
		public TextView getTvPrice() {
			return tvPrice;
		}
		public void setTvPrice(TextView tvPrice) {
			this.tvPrice = tvPrice;
		}
		
	}
}
