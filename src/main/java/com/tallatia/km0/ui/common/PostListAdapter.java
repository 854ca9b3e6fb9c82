/*
 * Binds post records to list rows, filling each row's views, wiring taps to profile, detail, photo
 * and action helpers, and showing or hiding parts of the row according to post state.
 * getViewHolder looks up a new row's views, sizes its image strip and attaches listeners, most of
 * which read the post from their view's tag. bindView runs each time a row is shown and refreshes
 * those tags, so the listeners act on the post the row now displays. The overrides that change the
 * data recount post types when counting is enabled. Long presses on the title or content offer to
 * copy the text.
 */
package com.tallatia.km0.ui.common;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quadavex.mytools.utils.RelativeDateFormat;
import com.quadavex.mytools.utils.adapter.MyBaseListAdapter;
import com.quadavex.mytools.widget.dialog.NormalDialog;
import com.quadavex.mytools.widget.listview.MyHorizontalScrollListView;
import com.google.gson.Gson;
import com.tallatia.km0.R;
import com.tallatia.km0.data.AttachmentData;
import com.tallatia.km0.data.PostItemData;
import com.tallatia.km0.data.UserData;
import com.tallatia.km0.main.MainApp;
import com.tallatia.km0.ui.post.PostDetailActivity;
import com.tallatia.km0.ui.user.UserInfoActivity;
import com.tallatia.km0.utils.CommonUtils;

import java.util.ArrayList;

/**
 * List adapter for posts; it is also the long-click listener for every row's title and content
 * text, so one handler covers all rows.
 */
public class PostListAdapter extends MyBaseListAdapter<PostItemData> implements View.OnLongClickListener {

	/**
	 * Pager handed to each row's horizontal image strip in getViewHolder; stays null when the
	 * three-argument constructor is used.
	 */
	private ViewPager parent = null;
	/**
	 * When true, bindView shows a date heading above each row that starts a new date group.
	 */
	private boolean isShowDate = false;

	public PostListAdapter(Context context, ArrayList<PostItemData> datas, MyBaseListAdapterListener myBaseListAdapterListener) {
		super(context, datas, myBaseListAdapterListener);
	}

	/**
	 * Use this constructor when the list sits inside a ViewPager, so that the image strips receive
	 * the pager.
	 */
	public PostListAdapter(Context context, ArrayList<PostItemData> datas, MyBaseListAdapterListener myBaseListAdapterListener,
			ViewPager parent) {
		super(context, datas, myBaseListAdapterListener);
		this.parent = parent;
	}

	@Override
	protected int getLayout() {
		return R.layout.item_post;
	}

	@Override
	protected void setLayoutParams(View convertView) {

	}

	/**
	 * Builds the holder for a newly inflated row. A row view may later be rebound to another post,
	 * so the listeners attached here do not capture a post; each one reads the post from the tag
	 * that bindView sets.
	 */
	@Override
	protected ViewHolder getViewHolder(View convertView) {
		PostItemViewHolder viewHolder = new PostItemViewHolder();
		viewHolder.setLvImgs((MyHorizontalScrollListView) convertView.findViewById(R.id.lv_imgs_item_post));
		viewHolder.setBtnReadAll((Button) convertView.findViewById(R.id.btn_read_all_item_post));
		viewHolder.setBtnComment((Button) convertView.findViewById(R.id.btn_comment_item_post));
		viewHolder.getLvImgs().setViewPager(parent);

		viewHolder.setViewWhite(convertView.findViewById(R.id.view_bg_white_item_post));
		viewHolder.setBtnAttention((Button) convertView.findViewById(R.id.btn_attention_item_post));
		viewHolder.setTvUserName((TextView) convertView.findViewById(R.id.tv_user_name_item_post));
		viewHolder.setTvTitle((TextView) convertView.findViewById(R.id.tv_title_item_post));
		viewHolder.setTvContent((TextView) convertView.findViewById(R.id.tv_content_item_post));
		// Title and content share the adapter's long-click copy dialog and the inherited row click
		// listener. onLongClick returns true, so a long press does not also fire the click.
		viewHolder.getTvTitle().setOnLongClickListener(this);
		viewHolder.getTvContent().setOnLongClickListener(this);
		viewHolder.getTvTitle().setOnClickListener(rowClickListener);
		viewHolder.getTvContent().setOnClickListener(rowClickListener);
		viewHolder.setTvResponse((TextView) convertView.findViewById(R.id.tv_response_item_post));
		viewHolder.setIvTop((Button) convertView.findViewById(R.id.iv_top_item_post));
		viewHolder.setIvPerfect((Button) convertView.findViewById(R.id.iv_perfect_item_post));
		viewHolder.setBtnFavorite((Button) convertView.findViewById(R.id.btn_like_item_post));
		viewHolder.setTvTime((TextView) convertView.findViewById(R.id.tv_time_item_post));
		viewHolder.setIvHead((ImageView) convertView.findViewById(R.id.iv_head_item_post));// 头像
		viewHolder.setDeletePost((Button) convertView.findViewById(R.id.btn_delete_item_post));
		viewHolder.setBtnSetTop((Button) convertView.findViewById(R.id.btn_settop_item_post));

		viewHolder.setBtnSetPerfect((Button) convertView.findViewById(R.id.btn_perfect_item_post));
		viewHolder.setBtnCancelAttention((Button) convertView.findViewById(R.id.btn_cancel_attention_item_post));
		viewHolder.setBtnShare((Button) convertView.findViewById(R.id.btn_share_item_post));
		viewHolder.setTvSeparator((TextView) convertView.findViewById(R.id.tv_separator_item_post));
		viewHolder.setLaySeparator(convertView.findViewById(R.id.lay_time_separator));

		viewHolder.setLayTitle(convertView.findViewById(R.id.lay_title_item_post));
		viewHolder.setLayTop(convertView.findViewById(R.id.lay_top_item_post));
		viewHolder.setLayBottomState(convertView.findViewById(R.id.lay_operate_item_post));
		viewHolder.setTvTitleDown((TextView) convertView.findViewById(R.id.tv_title_down_item_post));

		// Requires the adapter's context to be an Activity, or the cast fails. The local name
		// hides the pager field.
		Activity parent = (Activity) getContext();
		int imgWidth = parent.getWindowManager().getDefaultDisplay().getWidth() - getContext().getResources().getDimensionPixelSize(R.dimen.item_post_img_init_left_margin);
		// Strip height keeps a 5:8 ratio to the usable width, and the integer division runs first.
		// A width of 1040 gives 1040 / 8 = 130, times 5 = 650; a width of 1001 gives 125 * 5 =
		// 625, dropping the remainder.
		int imgHeight = imgWidth / 8 * 5;
		viewHolder.getLvImgs().getLayoutParams().height = imgHeight;
		// The white backdrop is taller than the strip by common_space_big, so it frames the
		// images.
		viewHolder.getViewWhite().getLayoutParams().height = imgHeight + getContext().getResources().getDimensionPixelSize(R.dimen.common_space_big);
		// Pager mode, with a gap of common_space_32dp between pages.
		viewHolder.getLvImgs().setPager(true);
		viewHolder.getLvImgs().setPagerSeparater(getContext().getResources().getDimensionPixelSize(R.dimen.common_space_32dp));

		viewHolder.getIvHead().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The tag was set to the row's post in bindView; the uid is sent as a string
				// extra.
				PostItemData postItemData = (PostItemData) v.getTag();
				getContext().startActivity(new Intent(getContext(), UserInfoActivity.class).putExtra("uid", String.valueOf(postItemData.getUid())));
			}
		});

		viewHolder.getBtnShare().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PostItemData postItemData = (PostItemData) v.getTag();
				CommonUtils.share(postItemData, (Activity) getContext());
			}
		});

		viewHolder.getBtnSetTop().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PostItemData postItemData = (PostItemData) v.getTag();
				CommonUtils.setTop(postItemData, getContext());
			}
		});

		viewHolder.getBtnReadAll().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The tag is the post; it is serialised to JSON and passed as the data extra, so
				// the detail screen receives the full record.
				Gson gson = new Gson();
				getContext().startActivity(new Intent(getContext(), PostDetailActivity.class).putExtra("data", gson.toJson(v.getTag())));
			}
		});

		viewHolder.getBtnComment().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Gson gson = new Gson();
				// Same as read-all, plus an isComment flag of true.
				getContext().startActivity(new Intent(getContext(), PostDetailActivity.class).putExtra("data", gson.toJson(v.getTag())).putExtra("isComment",
						true));
			}
		});
		viewHolder.getBtnAttention().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PostItemData postData = (PostItemData) v.getTag();
				CommonUtils.attention(String.valueOf(postData.getUid()), getContext());
			}
		});

		viewHolder.getDeletePost().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The delete button's tag is a two-element array: element 0 is the post, and
				// element 1 is the dialog last opened from this button, or null after each bind.
				final Object[] datas = (Object[]) v.getTag();
				NormalDialog attentionNormalDialog = (NormalDialog) datas[1];
				// A new dialog is built only if none is stored or the stored one is no longer
				// showing, so repeated taps while it is open do nothing.
				if (attentionNormalDialog == null || !attentionNormalDialog.isShowing()) {
					// The dialog receives the whole tag array. The ok callback below casts its
					// argument back to Object[] and reads element 0, so the two must keep the same
					// shape.
					attentionNormalDialog = new NormalDialog(getContext(), v.getTag()) {

						@Override
						protected void initDataShow() {

						}

						@Override
						protected void initContent(View layContent) {

						}
					};
					attentionNormalDialog.setNormalDialogListener(new NormalDialog.NormalDialogListener() {

						@Override
						public boolean ok(Object obj) {
							PostItemData postItemData = (PostItemData) (((Object[]) obj)[0]);
							CommonUtils.deletePost(postItemData, getContext());
							return true;
						}

						@Override
						public boolean cancel(Object obj) {
							return true;
						}
					}).setBtnOkText("确定").setBtnCancelText("取消").setTitleText("确定删除帖子?");
					attentionNormalDialog.show();
					// Stores the open dialog beside the post so the check above sees it on the
					// next tap. bindView replaces this array with a fresh one whose dialog slot is
					// null.
					v.setTag(new Object[] { datas[0], attentionNormalDialog });
				}
			}
		});

		viewHolder.getBtnSetPerfect().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PostItemData postItemData = (PostItemData) v.getTag();
				CommonUtils.setPerfect(postItemData, getContext());
			}
		});
		viewHolder.getBtnCancelAttention().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PostItemData postData = (PostItemData) v.getTag();
				CommonUtils.cancelAttention(String.valueOf(postData.getUid()), getContext());
			}
		});
		// Hidden once, when the holder is created. bindView fills in its text but does not change
		// its visibility.
		viewHolder.getTvResponse().setVisibility(View.INVISIBLE);
		return viewHolder;
	}

	/**
	 * Fills a possibly reused row for the post at position. Each view whose state depends on the
	 * post is set in both branches, so nothing carries over from the post the row showed before.
	 */
	@Override
	protected void bindView(View view, ViewHolder viewHolder, PostItemData postItemData, int position) {
		PostItemViewHolder holder = (PostItemViewHolder) viewHolder;
		// Only image and video attachments go to the strip. A null attachment list leaves it
		// empty, which hides the strip and its backdrop.
		ArrayList<AttachmentData> imageDatas = new ArrayList<AttachmentData>();
		if (postItemData.getAttatchs() != null) {
			for (AttachmentData attachmentData : postItemData.getAttatchs()) {
				if ((attachmentData.getRtype() == AttachmentData.IMAGE) || (attachmentData.getRtype() == AttachmentData.VIDEO)) {
					imageDatas.add(attachmentData);
				}
			}
		}
		if (imageDatas.size() == 0) {
			holder.getLvImgs().setVisibility(View.GONE);
			holder.getViewWhite().setVisibility(View.GONE);
		} else {
			holder.getLvImgs().setVisibility(View.VISIBLE);
			holder.getViewWhite().setVisibility(View.VISIBLE);
		}
		// A new image adapter is created on every bind, limited and linked to this post.
		ImageListAdapter listAdapter = new ImageListAdapter(getContext(), imageDatas, new MyBaseListAdapterListener() {

			@Override
			public void watchItemSize(int size) {

			}
		});
		listAdapter.setLimiting(true);
		listAdapter.setPostItemData(postItemData);
		holder.getLvImgs().setTag(postItemData);
		holder.getLvImgs().setAdapter(listAdapter);
		// Opens the photo viewer with the filtered attachment list as JSON and the tapped index.
		// Both come from the strip's own adapter, so they match what is shown.
		holder.getLvImgs().setOnItemClickListener(new AdapterView.OnItemClickListener() {// 图片播放跳转

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						ImageListAdapter adapter = (ImageListAdapter) parent.getAdapter();
						Gson gson = new Gson();
						getContext().startActivity(
								new Intent(getContext(), PhotoActivity.class).putExtra("data", gson.toJson(adapter.getDatas())).putExtra("index", position));
					}
				});
		holder.getBtnReadAll().setTag(postItemData);
		holder.getBtnComment().setTag(postItemData);
		holder.getTvUserName().setText(postItemData.getNickname());
		// Current user, used below to show delete only on the user's own posts; when it is null,
		// no delete button appears.
		UserData userData = MainApp.getInstance().getUserData(true);
		holder.getTvTitle().setText(postItemData.getTitle());
		// The content always ends with "..." whatever the length of des.
		holder.getTvContent().setText(postItemData.getDes() + "...");
		String postResponse = String.format(getContext().getString(R.string.post_response), postItemData.getFavortimes(), postItemData.getCommenttimes());
		holder.getTvResponse().setText(postResponse);
		// A new listener is made on each bind and holds the post directly instead of using a tag.
		holder.getBtnFavorite().setOnClickListener(new FavoriteCLickListener(postItemData));
		holder.getBtnAttention().setTag(postItemData);
		holder.getBtnCancelAttention().setTag(postItemData);
		// Joins the relative time of ctime and fname through the post_info format.
		String postInfo = String.format(getContext().getString(R.string.post_info), RelativeDateFormat.format(postItemData.getCtime()), postItemData.getFname());
		holder.getTvTime().setText(postInfo);
		CommonUtils.displayImage(postItemData.getHead_icon(), holder.getIvHead(), null, null, null);
		// Resets the delete tag with an empty dialog slot, dropping any dialog reference kept from
		// an earlier post shown in this row.
		Object[] objs = new Object[2];
		objs[0] = postItemData;
		holder.getDeletePost().setTag(objs);
		// A stickoff of 0 shows the set label, and any other value shows the cancel label.
		// essenceoff works the same way below.
		if (postItemData.getStickoff() == 0) {
			holder.getBtnSetTop().setText("置顶");
		} else {
			holder.getBtnSetTop().setText("取消置顶");
		}

		if (postItemData.getEssenceoff() == 0) {
			holder.getBtnSetPerfect().setText("精华");
		} else {
			holder.getBtnSetPerfect().setText("取消精华");
		}

		holder.getBtnSetTop().setTag(postItemData);
		holder.getBtnSetPerfect().setTag(postItemData);

		// Owner check by uid. The separator visibility set here is overridden by the date block
		// below, which runs later and decides its final state.
		if (userData != null && userData.getUid() == postItemData.getUid()) {
			holder.getDeletePost().setVisibility(View.VISIBLE);
			holder.getLaySeparator().setVisibility(View.VISIBLE);
		} else {
			holder.getDeletePost().setVisibility(View.GONE);
			holder.getLaySeparator().setVisibility(View.GONE);
		}
		// Only 1 counts as already favourited and gets the blue icon and text; every other value
		// uses gray.
		if (postItemData.isFavor_if() == 1) {
			holder.getBtnFavorite().setCompoundDrawablesWithIntrinsicBounds(getContext().getResources().getDrawable(R.drawable.icon_like_blue), null, null, null);
			holder.getBtnFavorite().setTextColor(getContext().getResources().getColor(R.color.BLUE_MAIN_KM0));
		} else {
			holder.getBtnFavorite().setCompoundDrawablesWithIntrinsicBounds(getContext().getResources().getDrawable(R.drawable.icon_like_gray), null, null, null);
			holder.getBtnFavorite().setTextColor(getContext().getResources().getColor(R.color.GRAY_TEXT));
		}
		holder.getIvHead().setTag(postItemData);
		holder.getBtnShare().setTag(postItemData);

		if (isShowDate) {
			// The heading appears at the first row and wherever the date differs from the previous
			// item's. Dates A, A, B give headings at positions 0 and 2 only.
			if (position == 0 || !postItemData.getDate().equals(getDataByIndex(position - 1).getDate())) {
				holder.getLaySeparator().setVisibility(View.VISIBLE);
				holder.getTvSeparator().setText(postItemData.getDate());
			} else {
				holder.getLaySeparator().setVisibility(View.GONE);
			}
		} else {
			holder.getLaySeparator().setVisibility(View.GONE);
		}
		// An empty or null title hides the title block.
		if (TextUtils.isEmpty(postItemData.getTitle())) {
			holder.getLayTitle().setVisibility(View.GONE);
		} else {
			holder.getLayTitle().setVisibility(View.VISIBLE);
		}
		// Example posts drop the top and bottom bars and keep only the title and content.
		if (postItemData.getType() == PostItemData.EXAMPLE_POST) {
			holder.getLayTop().setVisibility(View.GONE);
			holder.getLayBottomState().setVisibility(View.GONE);
			holder.getTvTitle().setText(postItemData.getTitle());
			holder.getTvContent().setText(postItemData.getDes() + "...");
		} else {
			holder.getLayTop().setVisibility(View.VISIBLE);
			holder.getLayBottomState().setVisibility(View.VISIBLE);
		}

		// Favorite and comment buttons show the raw counts as their text.
		holder.getBtnFavorite().setText(String.valueOf(postItemData.getFavortimes()));
		holder.getBtnComment().setText(String.valueOf(postItemData.getCommenttimes()));

	}

	public boolean isShowDate() {
		return isShowDate;
	}

	public void setShowDate(boolean isShowDate) {
		this.isShowDate = isShowDate;
	}

	/**
	 * Opens a confirm dialog holding the pressed view's text. On ok, the text comes back as the
	 * dialog's object, is put on the clipboard, and a toast confirms the copy. Returning true
	 * consumes the long press.
	 */
	@Override
	public boolean onLongClick(View v) {
		NormalDialog normalDialog = new NormalDialog(getContext(), ((TextView) v).getText().toString()) {

			@Override
			protected void initDataShow() {

			}

			@Override
			protected void initContent(View layContent) {

			}
		};
		normalDialog.setNormalDialogListener(new NormalDialog.NormalDialogListener() {

			@Override
			public boolean ok(Object obj) {
				// 得到剪贴板管理器
				ClipboardManager cmb = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
				cmb.setText((String) obj);
				Toast.makeText(getContext(), "文本已复制", Toast.LENGTH_SHORT).show();
				return true;
			}

			@Override
			public boolean cancel(Object obj) {
				return true;
			}
		}).setBtnOkText("确定").setBtnCancelText("取消").setTitleText("复制内容?").show();
		return true;
	}

	/**
	 * Like handler bound to one post: it sends a like only when isFavor_if is 0, and otherwise
	 * shows a toast saying the post is already liked.
	 */
	class FavoriteCLickListener implements View.OnClickListener {

		private PostItemData postItemData;

		public FavoriteCLickListener(PostItemData postItemData) {
			this.postItemData = postItemData;
		}

		@Override
		public void onClick(View v) {
			if (postItemData.isFavor_if() == 0) {
				CommonUtils.like(postItemData, getContext());
			} else {
				Toast.makeText(getContext(), "你已经点过赞了", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Each data-changing override calls the base method first and then countPostNum, so the counts
	 * reflect the new list.
	 */
	@Override
	public void upDateData(ArrayList<PostItemData> datas) {
		super.upDateData(datas);
		countPostNum();
	}

	@Override
	public void upDateData() {
		super.upDateData();
		countPostNum();
	}

	@Override
	public void removeData(int position) {
		super.removeData(position);
		countPostNum();
	}

	@Override
	public void removeData(PostItemData data) {
		super.removeData(data);
		countPostNum();
	}

	/**
	 * Type tallies: normalNum counts type 1 and exampleNum counts type 2. They are refreshed only
	 * while isCountTypeNum is true.
	 */
	private int normalNum = 0;
	private int exampleNum = 0;
	private boolean isCountTypeNum = false;

	/**
	 * Recounts from zero over the whole list and ignores types other than 1 and 2. Example: types
	 * 1, 2, 1, 3 give normalNum 2 and exampleNum 1.
	 */
	private void countPostNum() {
		if (isCountTypeNum) {
			normalNum = 0;
			exampleNum = 0;
			for (PostItemData data : getDatas()) {
				switch (data.getType()) {
				case 1:
					normalNum++;
					break;
				case 2:
					exampleNum++;
					break;
				}
			}
		}
	}

	public int getNormalNum() {
		return normalNum;
	}

	public int getExampleNum() {
		return exampleNum;
	}

	public boolean isCountTypeNum() {
		return isCountTypeNum;
	}

	/**
	 * Does not recount; the new flag takes effect at the next update or removal call.
	 */
	public void setCountTypeNum(boolean isCountTypeNum) {
		this.isCountTypeNum = isCountTypeNum;
	}

	/**
	 * Holder for one row's views, filled in getViewHolder and read in bindView and the listeners.
	 */
	class PostItemViewHolder extends ViewHolder {
		private MyHorizontalScrollListView lvImgs;
		private Button btnReadAll;
		private Button btnComment;
		private View viewWhite;

		private Button btnAttention;
		private TextView tvUserName;
		private TextView tvTitle;
		private TextView tvContent;
		private TextView tvResponse;

		private Button ivTop;
		private Button ivPerfect;
		private Button btnFavorite;
		private TextView tvTime;
		private TextView tvSeparator;

		private TextView tvTitleDown;

		private ImageView ivHead;
		private Button deletePost;
		private Button btnSetTop;

		private Button btnSetPerfect;
		private Button btnCancelAttention;
		private Button btnShare;
		private View laySeparator;

		private View layTitle;
		private View layTop;
		private View layBottomState;

		public MyHorizontalScrollListView getLvImgs() {
			return lvImgs;
		}

		public void setLvImgs(MyHorizontalScrollListView lvImgs) {
			this.lvImgs = lvImgs;
		}

		public Button getBtnReadAll() {
			return btnReadAll;
		}

		public void setBtnReadAll(Button btnReadAll) {
			this.btnReadAll = btnReadAll;
		}

		public Button getBtnComment() {
			return btnComment;
		}

		public void setBtnComment(Button btnComment) {
			this.btnComment = btnComment;
		}

		public View getViewWhite() {
			return viewWhite;
		}

		public void setViewWhite(View viewWhite) {
			this.viewWhite = viewWhite;
		}

		public TextView getTvUserName() {
			return tvUserName;
		}

		public void setTvUserName(TextView tvUserName) {
			this.tvUserName = tvUserName;
		}

		public Button getBtnAttention() {
			return btnAttention;
		}

		public void setBtnAttention(Button btnAttention) {
			this.btnAttention = btnAttention;
		}

		public TextView getTvTitle() {
			return tvTitle;
		}

		public void setTvTitle(TextView tvTitle) {
			this.tvTitle = tvTitle;
		}

		public TextView getTvContent() {
			return tvContent;
		}

		public void setTvContent(TextView tvContent) {
			this.tvContent = tvContent;
		}

		public TextView getTvResponse() {
			return tvResponse;
		}

		public void setTvResponse(TextView tvResponse) {
			this.tvResponse = tvResponse;
		}

		public Button getIvTop() {
			return ivTop;
		}

		public void setIvTop(Button ivTop) {
			this.ivTop = ivTop;
		}

		public Button getIvPerfect() {
			return ivPerfect;
		}

		public void setIvPerfect(Button ivPerfect) {
			this.ivPerfect = ivPerfect;
		}

		public Button getBtnFavorite() {
			return btnFavorite;
		}

		public void setBtnFavorite(Button btnFavorite) {
			this.btnFavorite = btnFavorite;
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

		public Button getDeletePost() {
			return deletePost;
		}

		public void setDeletePost(Button deletePost) {
			this.deletePost = deletePost;
		}

		public Button getBtnSetTop() {
			return btnSetTop;
		}

		public void setBtnSetTop(Button btnSetTop) {
			this.btnSetTop = btnSetTop;
		}

		public Button getBtnSetPerfect() {
			return btnSetPerfect;
		}

		public void setBtnSetPerfect(Button btnSetPerfect) {
			this.btnSetPerfect = btnSetPerfect;
		}

		public Button getBtnCancelAttention() {
			return btnCancelAttention;
		}

		public void setBtnCancelAttention(Button btnCancelAttention) {
			this.btnCancelAttention = btnCancelAttention;
		}

		public Button getBtnShare() {
			return btnShare;
		}

		public void setBtnShare(Button btnShare) {
			this.btnShare = btnShare;
		}

		public TextView getTvSeparator() {
			return tvSeparator;
		}

		public void setTvSeparator(TextView tvSeparator) {
			this.tvSeparator = tvSeparator;
		}

		public View getLaySeparator() {
			return laySeparator;
		}

		public void setLaySeparator(View laySeparator) {
			this.laySeparator = laySeparator;
		}

		public View getLayTitle() {
			return layTitle;
		}

		public void setLayTitle(View layTitle) {
			this.layTitle = layTitle;
		}

		public View getLayTop() {
			return layTop;
		}

		public void setLayTop(View layTop) {
			this.layTop = layTop;
		}

		public View getLayBottomState() {
			return layBottomState;
		}

		public void setLayBottomState(View layBottomState) {
			this.layBottomState = layBottomState;
		}

		public TextView getTvTitleDown() {
			return tvTitleDown;
		}

		public void setTvTitleDown(TextView tvTitleDown) {
			this.tvTitleDown = tvTitleDown;
		}

	}

}
