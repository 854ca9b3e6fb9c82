/*
 * Shows a post's top-level comments, each row holding a nested reply list run by a
 * CommentSecondListAdapter. getViewHolder runs once per inflated row: it finds the row's views,
 * sets the content margins from postItemData's type and attaches the handlers. bindView fills the
 * row and rewrites the view tags those handlers read, so each handler acts on the comment
 * currently bound to the row. A tapped reply is sent as a local broadcast, the reply button goes
 * to commentListListener, the avatar opens UserInfoActivity, and a long press on the text offers
 * to copy it.
 */
package com.tallatia.km0.ui.common;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quadavex.mytools.utils.RelativeDateFormat;
import com.quadavex.mytools.utils.adapter.MyBaseListAdapter;
import com.quadavex.mytools.widget.dialog.NormalDialog;
import com.quadavex.mytools.widget.listview.ListViewWithDynamicHeight;
import com.google.gson.Gson;
import com.tallatia.km0.R;
import com.tallatia.km0.data.CommentBackData;
import com.tallatia.km0.data.CommentData;
import com.tallatia.km0.data.PostItemData;
import com.tallatia.km0.ui.user.UserInfoActivity;
import com.tallatia.km0.utils.CommonUtils;

import java.util.ArrayList;

public class CommentListAdapter extends MyBaseListAdapter<CommentData> {

	public CommentListAdapter(Context context,ArrayList<CommentData> datas, MyBaseListAdapterListener myBaseListAdapterListener) {
		super(context, datas, myBaseListAdapterListener);
	}

	@Override
	protected void setLayoutParams(View convertView) {
	}

	@Override
	protected int getLayout() {
		return R.layout.item_comment;
	}

	/**
	 * The listeners set here are shared by every comment the row later shows, so none of them
	 * captures a comment; each reads its CommentData from a tag that bindView rewrites.
	 */
	@Override
	protected ViewHolder getViewHolder(View convertView) {
		CommentViewHolder commentViewHolder = new CommentViewHolder();
		commentViewHolder.setLvCommentSecond((ListViewWithDynamicHeight) convertView.findViewById(R.id.lv_comment_item_comment));
		commentViewHolder.setTvName((TextView) convertView.findViewById(R.id.tv_name_item_comment));
		commentViewHolder.setTvContent((TextView) convertView.findViewById(R.id.tv_content_item_comment));
		commentViewHolder.setIvHead((ImageView) convertView.findViewById(R.id.iv_head_item_comment));
		commentViewHolder.setBtnBackToComment((Button) convertView.findViewById(R.id.btn_back_to_comment_item_comment));
		commentViewHolder.setTvTime((TextView) convertView.findViewById(R.id.tv_time_item_comment));
		// postItemData is read without a null check, so setPostItemData must be called before the
		// first row is inflated. Type 2 strips the content block's margins, while type 1 and any
		// other type keep the layout's margins; since this runs only at inflation, later changes
		// leave existing rows as they are.
		switch (postItemData.getType()){
            case 1:
                break;
            case 2:
                ((RelativeLayout.LayoutParams) convertView.findViewById(R.id.lay_content_item_comment).getLayoutParams()).setMargins(0, 0, 0, 0);
                break;
            default:
                break;
        }
		commentViewHolder.getIvHead().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// bindView sets this tag to the row's current comment; its uid travels as a String
				// extra named uid.
				CommentData commentData = (CommentData) v.getTag();
				getContext().startActivity(new Intent(getContext(), UserInfoActivity.class).putExtra("uid", String.valueOf(commentData.getUid())));
			}
		});
		commentViewHolder.getBtnBackToComment().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no registered listener, the reply button does nothing.
				if(commentListListener != null){
					commentListListener.backToComment((CommentData) v.getTag());
				}
			}
		});
		commentViewHolder.getLvCommentSecond().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Gson gson = new Gson();
				// The clicked row's parent is the nested list, whose tag bindView sets to {reply
				// adapter, comment}, so index 1 is the top-level comment being replied under.
				CommentData commentData = (CommentData) ((Object[])((View)view.getParent()).getTag())[1];
				CommentBackData commentBackData = (CommentBackData)((CommentSecondListAdapter) parent.getAdapter()).getItem(position);
				// These are the same extras CommentSecondListAdapter sends when a reply's text is
				// tapped.
				LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("COMMENTSECONDITEMCLICKRECEIVER").putExtra("commentData", gson.toJson(commentData)).putExtra("to_nickname",commentBackData.getNickname()).putExtra("to_uid",commentBackData.getUid()));
			}
		});
		commentViewHolder.getTvContent().setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// The shown text is handed to the dialog, and ok casts its data back to String
				// before putting it on the clipboard.
				new NormalDialog(getContext(), ((TextView)v).getText().toString()) {
					@Override
					protected void initDataShow() {

					}
					@Override
					protected void initContent(View layContent) {

					}
				}.setNormalDialogListener(new NormalDialog.NormalDialogListener() {
					@Override
					public boolean ok(Object data) {
						((ClipboardManager)getContext().getSystemService(Context.CLIPBOARD_SERVICE)).setText((String)data);
						Toast.makeText(getContext(),"文本已复制",Toast.LENGTH_SHORT).show();
						return true;
					}

					@Override
					public boolean cancel(Object data) {
						return true;
					}
				}).setBtnOkText("确定").setBtnCancelText("取消").setTitleText("复制内容?").show();
				return true;
			}
		});
		return commentViewHolder;
	}

	@Override
	protected void bindView(View convertView, ViewHolder viewHolder, CommentData comment, int position) {
		CommentViewHolder commentViewHolder = (CommentViewHolder) viewHolder;
		ArrayList<CommentBackData> datas = comment.getCommentreply();
		// A comment with no reply list is treated as having none, which hides the nested list
		// further down.
		if(datas == null){
			datas = new ArrayList<CommentBackData>();
		}

		//仅用于存放回复
		CommentSecondListAdapter commentSecondListAdapter = null;
		// The nested adapter is cached in tags[0] of the nested list's tag, so a recycled row
		// reuses it instead of building a new one on every bind; on a row's first bind, tags is
		// null.
		Object[] tags = (Object[]) commentViewHolder.getLvCommentSecond().getTag();
		if(tags != null){
			commentSecondListAdapter = (CommentSecondListAdapter) tags[0];
		}
		if(commentSecondListAdapter == null){
			commentSecondListAdapter = new CommentSecondListAdapter(getContext(), new ArrayList<CommentBackData>(), new MyBaseListAdapterListener() {
				@Override
				public void watchItemSize(int size) {
				}
			});
			commentViewHolder.getLvCommentSecond().setAdapter(commentSecondListAdapter);
		}

		((CommentSecondListAdapter) commentViewHolder.getLvCommentSecond().getAdapter()).setCommentData(comment);
		commentSecondListAdapter.upDateData(datas);
		commentViewHolder.getTvName().setText(comment.getNickname());
		commentViewHolder.getTvContent().setText(comment.getContent());
		CommonUtils.displayImage(comment.getHead_icon(), commentViewHolder.getIvHead(), null, null, null);
		commentViewHolder.getBtnBackToComment().setTag(comment);
		// ctime is in seconds; multiplying by 1000L gives long milliseconds, for example
		// 1500000000 becomes 1500000000000.
		commentViewHolder.getTvTime().setText(RelativeDateFormat.format(comment.getCtime()*1000L));

		if(commentSecondListAdapter.getCount() == 0){
			commentViewHolder.getLvCommentSecond().setVisibility(View.GONE);
		}else{
			commentViewHolder.getLvCommentSecond().setVisibility(View.VISIBLE);
		}

		commentViewHolder.getIvHead().setTag(comment);
		// This tag is written after the adapter is settled, so the nested item click can read both
		// the adapter and this comment.
		commentViewHolder.getLvCommentSecond().setTag(new Object[]{commentSecondListAdapter,comment});
	}

	
	class CommentViewHolder extends ViewHolder {
		private ListViewWithDynamicHeight lvCommentSecond;
		private TextView tvName;
		private TextView tvContent;
		private ImageView ivHead;
		private Button btnBackToComment;
		private TextView tvTime;

		public ListViewWithDynamicHeight getLvCommentSecond() {
			return lvCommentSecond;
		}

		public void setLvCommentSecond(ListViewWithDynamicHeight lvCommentSecond) {
			this.lvCommentSecond = lvCommentSecond;
		}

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

		public ImageView getIvHead() {
			return ivHead;
		}

		public void setIvHead(ImageView ivHead) {
			this.ivHead = ivHead;
		}

		public Button getBtnBackToComment() {
			return btnBackToComment;
		}

		public void setBtnBackToComment(Button btnBackToComment) {
			this.btnBackToComment = btnBackToComment;
		}

		public TextView getTvTime() {
			return tvTime;
		}

		public void setTvTime(TextView tvTime) {
			this.tvTime = tvTime;
		}
	}

	public interface CommentListListener{
		public void backToComment(CommentData commentData);	//回复别人的评论
	}
	private CommentListListener commentListListener;
	public CommentListListener getCommentListListener() {
		return commentListListener;
	}
	public void setCommentListListener(CommentListListener commentListListener) {
		this.commentListListener = commentListListener;
	}

    /**
     * The post whose type decides the comment content margins in getViewHolder.
     */
    private PostItemData postItemData;

    public PostItemData getPostItemData() {
        return postItemData;
    }

    public CommentListAdapter setPostItemData(PostItemData postItemData) {
        this.postItemData = postItemData;
        return this;
    }
}
