/*
 * List adapter for recommended users: each row shows a name line, a description, an avatar, and
 * either a follow or an unfollow button. getViewHolder finds the row's views and wires both
 * buttons. bindView fills those views for one item and stores the item as each button's tag. The
 * click handlers read that tag rather than a captured item, so a holder's listeners act on
 * whatever item was bound last. The handlers pass the uid to CommonUtils and leave the item's own
 * follow flag untouched, so the visible button changes only when the data is bound again.
 */
package com.tallatia.km0.ui.recommend;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadavex.mytools.utils.adapter.MyBaseListAdapter;
import com.tallatia.km0.R;
import com.tallatia.km0.data.AttentionUserData;
import com.tallatia.km0.utils.CommonUtils;

import java.util.ArrayList;

public class RecommendUserListAdapter extends
		MyBaseListAdapter<AttentionUserData> {

	/**
	 * Set by the activity; it may be null, and infoChange checks for that.
	 */
	private RecommendUserListener recommendUserListener;

	public RecommendUserListAdapter(
			Context context,
			ArrayList<AttentionUserData> datas,
			MyBaseListAdapter.MyBaseListAdapterListener myBaseListAdapterListener) {
		super(context, datas, myBaseListAdapterListener);
	}

	@Override
	protected void setLayoutParams(View convertView) {

	}

	@Override
	protected int getLayout() {
		return R.layout.item_recommend_users;
	}

	@Override
	protected ViewHolder getViewHolder(View convertView) {
		RecommendUserViewHolder recommendUserViewHolder = new RecommendUserViewHolder();
		recommendUserViewHolder
				.setTvName((TextView) convertView
						.findViewById(R.id.tv_name_item_recommend_users));
		recommendUserViewHolder
				.setTvDes((TextView) convertView
						.findViewById(R.id.tv_content_item_recommend_users));
		recommendUserViewHolder
				.setBtnAttention((Button) convertView
						.findViewById(R.id.btn_attention_item_recommend_users));
		recommendUserViewHolder.setIvHead((ImageView) convertView
				.findViewById(R.id.iv_head_item_recommend));
		recommendUserViewHolder
				.setBtnCancelAttention((Button) convertView
						.findViewById(R.id.btn_cancel_attention_item_recommend_users));
		recommendUserViewHolder.getBtnAttention().setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The item comes from the tag that bindView set, not from the item present
						// when the listener was created.
						AttentionUserData attentionUserData = (AttentionUserData) v
								.getTag();
						CommonUtils.attention(
								String.valueOf(attentionUserData.getUid()),
								getContext());
					}
				});
		recommendUserViewHolder.getBtnCancelAttention().setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						AttentionUserData attentionUserData = (AttentionUserData) v
								.getTag();
						// Works like the follow handler but calls cancelAttention; bindView makes
						// sure the two buttons are never visible together.
						CommonUtils.cancelAttention(
								String.valueOf(attentionUserData.getUid()),
								getContext());
					}
				});
		return recommendUserViewHolder;
	}

	@Override
	protected void bindView(View convertView, ViewHolder holder,
			AttentionUserData data, int position) {
		RecommendUserViewHolder recommendUserViewHolder = (RecommendUserViewHolder) holder;
		// The post_info_0 format takes two arguments, nickname then occupation.
		recommendUserViewHolder
				.getTvName()
				.setText(
						String.format(
								getContext().getString(R.string.post_info_0),
								data.getNickname(), data.getOccupation()));
		recommendUserViewHolder.getTvDes()
				.setText(
						String.format(
								getContext().getString(
										R.string.user_description), data.getDes()));
		// Any value other than NOTATTENT counts as followed and shows the unfollow button. Both
		// branches set both visibilities, so a reused row never keeps the previous item's button
		// state.
		if (data.isAttent_if() == AttentionUserData.NOTATTENT) {
			recommendUserViewHolder.getBtnAttention().setVisibility(
					View.VISIBLE);
			recommendUserViewHolder.getBtnCancelAttention().setVisibility(
					View.GONE);
		} else {
			recommendUserViewHolder.getBtnAttention().setVisibility(View.GONE);
			recommendUserViewHolder.getBtnCancelAttention().setVisibility(
					View.VISIBLE);
		}
		// The tags are refreshed on every bind, and the click handlers wired in getViewHolder
		// depend on them.
		recommendUserViewHolder.getBtnAttention().setTag(data);
		recommendUserViewHolder.getBtnCancelAttention().setTag(data);
		CommonUtils.displayImage(data.getHead_icon(),
				recommendUserViewHolder.getIvHead(), null, null, null);
	}

	/**
	 * Holds the five looked-up views of one row, so bindView reaches them through getters instead
	 * of findViewById.
	 */
	class RecommendUserViewHolder extends ViewHolder {
		private TextView tvName;
		private TextView tvDes;
		private Button btnAttention;
		private Button btnCancelAttention;
		private ImageView ivHead;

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

		public Button getBtnAttention() {
			return btnAttention;
		}

		public void setBtnAttention(Button btnAttention) {
			this.btnAttention = btnAttention;
		}

		public ImageView getIvHead() {
			return ivHead;
		}

		public void setIvHead(ImageView ivHead) {
			this.ivHead = ivHead;
		}

		public Button getBtnCancelAttention() {
			return btnCancelAttention;
		}

		public void setBtnCancelAttention(Button btnCancelAttention) {
			this.btnCancelAttention = btnCancelAttention;
		}
	}

	private void infoChange() {
		if (recommendUserListener != null) {
			recommendUserListener.infoChange();
		}
	}

	public RecommendUserListener getRecommendUserListener() {
		return recommendUserListener;
	}

	public void setRecommendUserListener(
			RecommendUserListener recommendUserListener) {
		this.recommendUserListener = recommendUserListener;
	}

	/**
	 * RecommendUserActivity implements this and reloads the list from the start on infoChange.
	 */
	public static interface RecommendUserListener {
		public void infoChange();
	}

}
