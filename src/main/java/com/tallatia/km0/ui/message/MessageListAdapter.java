/*
 * Binds MessageData items to rows of the message layout. getViewHolder looks up a row's views once
 * and attaches a delete click handler to that row, and bindView fills the views for whichever item
 * the row currently shows. bindView stores the item as the delete button's tag, and that tag is
 * how the handler knows which message to delete and remove from the adapter.
 */
package com.tallatia.km0.ui.message;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quadavex.mytools.utils.MyBaseUtils;
import com.quadavex.mytools.utils.RelativeDateFormat;
import com.quadavex.mytools.utils.adapter.MyBaseListAdapter;
import com.tallatia.km0.R;
import com.tallatia.km0.data.MessageData;
import com.tallatia.km0.utils.CommonUtils;

import java.util.ArrayList;

public class MessageListAdapter extends MyBaseListAdapter<MessageData> {

	public MessageListAdapter(Context context, ArrayList<MessageData> datas,
			MyBaseListAdapterListener myBaseListAdapterListener) {
		super(context, datas, myBaseListAdapterListener);
	}

	@Override
	protected void setLayoutParams(View convertView) {
	}

	@Override
	protected int getLayout() {
		return R.layout.item_message;
	}

	@Override
	protected ViewHolder getViewHolder(View convertView) {
		MessageListViewHolder viewHolder = new MessageListViewHolder();
		viewHolder.setTvName((TextView) convertView
				.findViewById(R.id.tv_title_item_message));
		viewHolder.setTvTime((TextView) convertView
				.findViewById(R.id.tv_time_item_message));
		viewHolder.setTvContent((TextView) convertView
				.findViewById(R.id.tv_content_item_message));
		viewHolder.setIvHead((ImageView) convertView
				.findViewById(R.id.iv_head_item_message));
		viewHolder.setvPoint(convertView
				.findViewById(R.id.view_point_btn_item_message));
		viewHolder.setBtnDelete((Button) convertView
				.findViewById(R.id.btn_delete_item_message));
		// One listener is created per holder. It reads the message from the button tag instead of
		// capturing it, because a recycled row is rebound to a different item in bindView.
		viewHolder.getBtnDelete().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MessageData data = (MessageData) v.getTag();
				// -1 means no network connection
				if(MyBaseUtils.getNetConnectState(getContext()) != -1){
					CommonUtils.deleteMessage(data, getContext());
					// The row is removed from the adapter right after deleteMessage is called, in
					// this handler rather than in any callback.
					removeData(data);
					Toast.makeText(getContext(), "删除成功", Toast.LENGTH_SHORT).show();
				}
			}
		});
		return viewHolder;
	}

	@Override
	protected void bindView(View convertView, ViewHolder viewHolder,
			MessageData data, int position) {
		MessageListViewHolder holder = (MessageListViewHolder) viewHolder;
		holder.getTvContent().setText(data.getContent());
		// The creation time is shown as a relative string produced by RelativeDateFormat.
		holder.getTvTime().setText(RelativeDateFormat.format(data.getCtime()));
		CommonUtils.displayImage(data.getHead_icon(), holder.getIvHead(), null, null, null);
		// The dot shows only for STATUS_NOREAD, and any other status hides it. Both branches are
		// needed because a recycled row may still carry the previous item's visibility.
		if(data.getStatus() == MessageData.STATUS_NOREAD){
			holder.getvPoint().setVisibility(View.VISIBLE);
		}else{
			holder.getvPoint().setVisibility(View.GONE);
		}
		// The tag must be reset on every bind so that the delete handler acts on the item now in
		// this row.
		holder.getBtnDelete().setTag(data);
	}

	/**
	 * Holds the views found once per row in getViewHolder, so bindView can reach them without
	 * looking them up again.
	 */
	class MessageListViewHolder extends ViewHolder {
		private TextView tvName;// 标题
		private TextView tvContent;// 内容
		private TextView tvTime;// 时间
		private ImageView ivHead;// 头像
		private View vPoint;//消息状态点
		private Button btnDelete;//删除按钮

		public TextView getTvName() {
			return tvName;
		}

		public void setTvName(TextView tvName) {
			this.tvName = tvName;
		}

		public TextView getTvContent() {
			return tvContent;
		}

		public void setTvContent(TextView tvContent) {
			this.tvContent = tvContent;
		}

		public TextView getTvTime() {
			return tvTime;
		}

		public void setTvTime(TextView tvTime) {
			this.tvTime = tvTime;
		}

		public ImageView getIvHead() {
			return ivHead;
		}

		public void setIvHead(ImageView ivHead) {
			this.ivHead = ivHead;
		}

		public View getvPoint() {
			return vPoint;
		}

		public void setvPoint(View vPoint) {
			this.vPoint = vPoint;
		}

		public Button getBtnDelete() {
			return btnDelete;
		}

		public void setBtnDelete(Button btnDelete) {
			this.btnDelete = btnDelete;
		}
		
	}
}
