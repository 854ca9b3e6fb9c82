/*
 * Shows the replies under one comment as single text rows, each formatted from a string resource
 * with the reply's author, optional target and content. getViewHolder attaches a long-press copy
 * dialog and a tap handler once per row, and both read the bound CommentBackData from the text
 * view's tag, which bindView sets. A tap broadcasts COMMENTSECONDITEMCLICKRECEIVER with the parent
 * commentData as JSON, so setCommentData must be called before replies can be tapped.
 */
package com.tallatia.km0.ui.common;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.quadavex.mytools.utils.adapter.MyBaseListAdapter;
import com.quadavex.mytools.widget.dialog.NormalDialog;
import com.google.gson.Gson;
import com.tallatia.km0.R;
import com.tallatia.km0.data.CommentBackData;
import com.tallatia.km0.data.CommentData;

import java.util.ArrayList;

public class CommentSecondListAdapter extends MyBaseListAdapter<CommentBackData> {

	public CommentSecondListAdapter(Context context,ArrayList<CommentBackData> datas, MyBaseListAdapterListener myBaseListAdapterListener) {
		super(context, datas, myBaseListAdapterListener);
	}

	@Override
	protected void setLayoutParams(View convertView) {
	}

	@Override
	protected int getLayout() {
		return R.layout.item_comment_second;
	}

	@Override
	protected ViewHolder getViewHolder(View convertView) {
		CommentBackViewHolder commentBackViewHolder = new CommentBackViewHolder();
		commentBackViewHolder.setTvContent((TextView) convertView.findViewById(R.id.tv_content_item_comment_second));
		commentBackViewHolder.getTvContent().setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// The reply object itself, not its text, is handed to the dialog, so ok casts data
				// to CommentBackData and copies only its content.
				new NormalDialog(getContext(), v.getTag()) {
					@Override
					protected void initDataShow() {
					}
					@Override
					protected void initContent(View layContent) {

					}
				}.setNormalDialogListener(new NormalDialog.NormalDialogListener() {

					@Override
					public boolean ok(Object data) {
						((ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE)).setText(((CommentBackData) data).getContent());
						Toast.makeText(getContext(), "文本已复制", Toast.LENGTH_SHORT).show();
						return true;
					}

					@Override
					public boolean cancel(Object data) {
						return true;
					}
				})
				.setBtnOkText("确定").setBtnCancelText("取消").setTitleText("复制内容?").show();
				// Returning true consumes the long press, so the tap handler below does not also
				// fire.
				return true;
			}
		});
		commentBackViewHolder.getTvContent().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Gson gson = new Gson();
				CommentBackData commentBackData = (CommentBackData) v.getTag();
				// The target nickname and uid come from the tapped reply, so replying to a reply
				// addresses its author under the same parent comment.
				LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("COMMENTSECONDITEMCLICKRECEIVER").putExtra("commentData", gson.toJson(commentData)).putExtra("to_nickname",commentBackData.getNickname()).putExtra("to_uid",commentBackData.getUid()));
			}
		});
		return commentBackViewHolder;
	}

	@Override
	protected void bindView(View convertView, ViewHolder viewHolder, CommentBackData commentBack, int position) {
		CommentBackViewHolder commentBackViewHolder = (CommentBackViewHolder) viewHolder;
		commentBackViewHolder.getTvContent().setTag(commentBack);

		// to_nickname must not be null, since equals is called on it. When it is empty, the
		// two-argument format shows author and content; otherwise the three-argument format also
		// names who was replied to.
		if(commentBack.getTo_nickname().equals("")){
			commentBackViewHolder.getTvContent().setText(String.format(getContext().getString(R.string.comment_back_0),commentBack.getNickname(),commentBack.getContent()));
		}else{
			commentBackViewHolder.getTvContent().setText(String.format(getContext().getString(R.string.comment_back_1),commentBack.getNickname(),commentBack.getTo_nickname(),commentBack.getContent()));
		}
	}

	
	class CommentBackViewHolder extends ViewHolder{
		private TextView tvContent;

		public TextView getTvContent() {
			return tvContent;
		}

		public void setTvContent(TextView tvContent) {
			this.tvContent = tvContent;
		}
	}

	/**
	 * The parent comment of the shown replies, sent as JSON with each tap broadcast.
	 */
	private CommentData commentData;

	public CommentData getCommentData() {
		return commentData;
	}
	public void setCommentData(CommentData commentData) {
		this.commentData = commentData;
	}
}
