/*
 * Adapter for a list of post attachments that can run in two modes chosen by isVertical. In
 * horizontal mode, each row gets a width and height fixed from the screen width, and edge spacer
 * views are shown on the first and last rows. In vertical mode, each image is sized to the screen
 * width and keeps its own aspect ratio. The full description is shown, and a long press on it
 * offers to copy the text. getViewHolder reads isVertical once per new row and bindView reads it
 * on every bind, so setVertical must be called before the list creates its rows.
 */
package com.tallatia.km0.ui.common;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quadavex.mytools.utils.adapter.MyBaseListAdapter;
import com.quadavex.mytools.widget.dialog.NormalDialog;
import com.quadavex.mytools.widget.dialog.NormalDialog.NormalDialogListener;
import com.google.gson.Gson;
import com.tallatia.km0.R;
import com.tallatia.km0.data.AttachmentData;
import com.tallatia.km0.data.PostItemData;
import com.tallatia.km0.ui.post.PostDetailActivity;
import com.tallatia.km0.utils.CommonUtils;

import java.util.ArrayList;

public class ImageListAdapter extends MyBaseListAdapter<AttachmentData> {
	/**
	 * Switches the layout mode, the description views and the target of the play button;
	 * setVertical returns the adapter so calls can be chained.
	 */
	private boolean isVertical=false;
	/**
	 * When true, image attachments load from getLitimg instead of getAccess_path.
	 */
	private boolean isLimiting=false;
	/**
	 * Serialized with Gson into the "data" extra when play is pressed in horizontal mode.
	 */
	private PostItemData postItemData;

	public ImageListAdapter(Context context,
			ArrayList<AttachmentData> datas, MyBaseListAdapterListener myBaseListAdapterListener) {
		super(context, datas, myBaseListAdapterListener);
	}

	@Override
	protected void setLayoutParams(View convertView) {
		
	}

	@Override
	protected void reSetLayoutParams(View convertView, int position) {
		if(!isVertical){
			Activity parent=(Activity) getContext();
			// Usable width is the display width minus one margin dimension; e.g. 1080 px with a 40
			// px margin gives 1040.
			int width = parent.getWindowManager().getDefaultDisplay().getWidth()-getContext().getResources().getDimensionPixelSize(R.dimen.item_post_img_init_left_margin);
			// First and last rows take the full width and middle rows lose one more margin, e.g.
			// 1040 and 1000 wide. Height is width/8*5, dividing first, so 1040 gives 130*5 = 650
			// for every row.
			if(position==0||position==getDatas().size()-1){
				convertView.setLayoutParams(new AbsListView.LayoutParams(width,width/8*5));
			}else{
				convertView.setLayoutParams(new AbsListView.LayoutParams(width-getContext().getResources().getDimensionPixelSize(R.dimen.item_post_img_init_left_margin),width/8*5));
			}

		}
	}

	@Override
	protected int getLayout() {
		return R.layout.item_post_img;
	}

	@Override
	protected ViewHolder getViewHolder(View convertView) {
		ImageListViewHolder imageListViewHolder=new ImageListViewHolder();
		imageListViewHolder.setIvMain((ImageView) convertView.findViewById(R.id.iv_main_item_post_img));
		imageListViewHolder.setRightView(convertView.findViewById(R.id.view_right_item_post_img));
		imageListViewHolder.setLeftView(convertView.findViewById(R.id.view_left_item_post_img));
		imageListViewHolder.setTvDes((TextView) convertView.findViewById(R.id.tv_des_item_post_img));
		imageListViewHolder.setTvDesAll((TextView) convertView.findViewById(R.id.tv_des_all_item_post_img));
		imageListViewHolder.setBtnPlayVideo((Button) convertView.findViewById(R.id.btn_play_video_item_post_img));
		// Vertical rows stretch the image to the size set in bindView, hide the short description
		// and use only the full one.
		if(isVertical){
			imageListViewHolder.getIvMain().setScaleType(ScaleType.FIT_XY);
			imageListViewHolder.getTvDes().setVisibility(View.GONE);
			imageListViewHolder.getTvDesAll().setOnLongClickListener(new OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					// The dialog is built with the pressed view's text; ok casts its argument to
					// String, puts it on the clipboard and shows a short toast.
					new NormalDialog(getContext(), ((TextView)v).getText().toString()) {
						
						@Override
						protected void initDataShow() {
							
						}
						
						@Override
						protected void initContent(View layContent) {
							
						}
					}.setNormalDialogListener(new NormalDialogListener() {
						
						@Override
						public boolean ok(Object obj) {
							ClipboardManager cmb = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
							cmb.setText((String)obj);
							Toast.makeText(getContext(), "文本已复制", Toast.LENGTH_SHORT).show();
							return true;
						}
						
						@Override
						public boolean cancel(Object obj) {
							return true;
						}
					}).setBtnOkText("确定").setBtnCancelText("取消")
					.setTitleText("复制内容?")
					.show();
					return true;
				}
			});
		}else{
			imageListViewHolder.getTvDesAll().setVisibility(View.GONE);
		}
		// The mode is checked at click time, not when the listener is attached. Horizontal mode
		// opens the post detail, and vertical mode plays the video stored in the button's tag.
		imageListViewHolder.getBtnPlayVideo().setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!isVertical){
					Gson gson=new Gson();
					getContext().startActivity(new Intent(getContext(), PostDetailActivity.class).putExtra("data", gson.toJson(postItemData)));
				}else{
					// The tag is set in bindView only for video attachments, and only those rows
					// show this button.
					AttachmentData attachmentData=(AttachmentData) v.getTag();
					getContext().startActivity(new Intent(getContext(), MainVideoActivity.class).putExtra("title", attachmentData.getRdes()).putExtra("videoUrl", attachmentData.getAccess_path()));
				}
			}
		});
		return imageListViewHolder;
	}

	@Override
	protected void bindView(View convertView, ViewHolder holder,
			AttachmentData data, int position) {
		ImageListViewHolder imageListViewHolder=(ImageListViewHolder) holder;
		// Type 1 loads an image path chosen by isLimiting, type 3 loads getVmpic, and any other
		// type loads nothing into the image view.
		switch (data.getRtype()) {
		case 1:
			if(isLimiting){
				CommonUtils.displayImage(data.getLitimg(), imageListViewHolder.getIvMain(), null, null, null);
			}else{
				CommonUtils.displayImage(data.getAccess_path(), imageListViewHolder.getIvMain(), null, null, null);
			}
			break;
		case 3:
			CommonUtils.displayImage(data.getVmpic(), imageListViewHolder.getIvMain(), null, null, null);
			break;
		default:
			break;
		}
		if(!isVertical){
			// With a single row, position 0 is also the last, and this branch wins: the left
			// spacer is shown and the right one stays hidden.
			if(position==0){
				imageListViewHolder.getLeftView().setVisibility(View.VISIBLE);
				imageListViewHolder.getRightView().setVisibility(View.GONE);
			}else if(position==getCount()-1){
				imageListViewHolder.getRightView().setVisibility(View.VISIBLE);
				imageListViewHolder.getLeftView().setVisibility(View.GONE);
			}else{
				imageListViewHolder.getRightView().setVisibility(View.GONE);
				imageListViewHolder.getLeftView().setVisibility(View.GONE);
			}
			imageListViewHolder.getTvDes().setVisibility(View.GONE);
		}else{
			// Rows are recycled, so visibility is set on both paths; otherwise an empty
			// description could stay visible from an earlier row.
			imageListViewHolder.getTvDesAll().setText(data.getRdes());
			if(data.getRdes()==null||data.getRdes().equals("")){
				imageListViewHolder.getTvDesAll().setVisibility(View.GONE);
			}else{
				imageListViewHolder.getTvDesAll().setVisibility(View.VISIBLE);
			}
			Activity parent=(Activity) getContext();
			int width = parent.getWindowManager().getDefaultDisplay().getWidth()-getContext().getResources().getDimensionPixelSize(R.dimen.item_post_img_init_left_margin);
			// Fallback height uses the same 5/8 rule as horizontal rows and applies when the image
			// width is 0.
			int height =width/8*5;
			// keep the image's aspect ratio when its size is known
			if(data.getImgWidth()!=0){
				// Example: a width of 1040 with a 520×400 image gives a rate of 2.0 and a height
				// of 800.
				float rate= (float) width /data.getImgWidth();
				height= (int) (data.getImgHeight()*rate);
			}
			imageListViewHolder.getIvMain().setLayoutParams(new RelativeLayout.LayoutParams(width,height));
			
			
		}
		// The tag and visibility are reset on every bind so a recycled row never keeps another
		// attachment's button.
		if(data.getRtype()==AttachmentData.VIDEO){
			imageListViewHolder.getBtnPlayVideo().setTag(data);
			imageListViewHolder.getBtnPlayVideo().setVisibility(View.VISIBLE);
		}else{
			imageListViewHolder.getBtnPlayVideo().setVisibility(View.GONE);
		}
	}

	public boolean isVertical() {
		return isVertical;
	}

	public ImageListAdapter setVertical(boolean isVertical) {
		this.isVertical = isVertical;
		return this;
	}

	public PostItemData getPostItemData() {
		return postItemData;
	}

	public void setPostItemData(PostItemData postItemData) {
		this.postItemData = postItemData;
	}

	public boolean isLimiting() {
		return isLimiting;
	}

	public void setLimiting(boolean isLimiting) {
		this.isLimiting = isLimiting;
	}

	/**
	 * Caches the row's child views, found once in getViewHolder, so bindView does not search the
	 * layout again.
	 */
	class ImageListViewHolder extends ViewHolder{
		private ImageView ivMain;
		private TextView tvDes;
		private TextView tvDesAll;
		private View rightView;
		private View leftView;
		private Button btnPlayVideo;
		public View getLeftView() {
			return leftView;
		}
		public void setLeftView(View leftView) {
			this.leftView = leftView;
		}
		public ImageView getIvMain() {
			return ivMain;
		}
		public void setIvMain(ImageView ivMain) {
			this.ivMain = ivMain;
		}
		public View getRightView() {
			return rightView;
		}
		public void setRightView(View rightView) {
			this.rightView = rightView;
		}
		public TextView getTvDes() {
			return tvDes;
		}
		public void setTvDes(TextView tvDes) {
			this.tvDes = tvDes;
		}
		public TextView getTvDesAll() {
			return tvDesAll;
		}
		public void setTvDesAll(TextView tvDesAll) {
			this.tvDesAll = tvDesAll;
		}
		public Button getBtnPlayVideo() {
			return btnPlayVideo;
		}
		public void setBtnPlayVideo(Button btnPlayVideo) {
			this.btnPlayVideo = btnPlayVideo;
		}
		
	}
}
