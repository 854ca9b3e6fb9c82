/*
 * Grid adapter for the image picker that lays each image out as a square cell and marks the picked
 * ones. Selection state comes from the MyBaseSelectListAdapter base class through isSelect, which
 * bindView reads to show or hide the marker. Thumbnails are loaded from each item's upload_path by
 * ImageInternalFetcher. Each view holder remembers the item it last showed, so rebinding the same
 * item skips the reload.
 */
package com.tallatia.km0.ui.post;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.quadavex.mytools.utils.DisplayUtils;
import com.quadavex.mytools.utils.adapter.MyBaseListAdapter;
import com.quadavex.mytools.utils.adapter.MyBaseSelectListAdapter;
import com.giljulio.imagepicker.utils.ImageInternalFetcher;
import com.tallatia.km0.R;
import com.tallatia.km0.data.AttachmentData;

import java.util.ArrayList;

/**
 * 多选图片列表adapter
 * 
 */
public class SelectImagesAdapter extends MyBaseSelectListAdapter<AttachmentData> {

	private ImageInternalFetcher mImageFetcher;

	public SelectImagesAdapter(Context context, ArrayList<AttachmentData> datas, MyBaseListAdapterListener myBaseListAdapterListener) {
		super(context, datas, myBaseListAdapterListener);
		mImageFetcher = new ImageInternalFetcher(context, 500);
	}

	@Override
	protected void setLayoutParams(View convertView) {

		// The context is cast to Activity, so this adapter must be built with an Activity;
		// SelectImageActivity passes itself.
		int w = ((Activity) getContext()).getWindowManager().getDefaultDisplay().getWidth();

		w = w - DisplayUtils.dp2px(2, getContext());

		// Three equal square cells per row. For example, with a 1080 px width and dp2px returning
		// 6, each cell is (1080 - 6) / 3 = 358 px, and integer division drops any remainder.
		w = w / 3;

		AbsListView.LayoutParams params = new AbsListView.LayoutParams(w, w);

		convertView.setLayoutParams(params);
	}

	@Override
	protected int getLayout() {
		return R.layout.item_select_images;
	}

	@Override
	protected ViewHolder getViewHolder(View convertView) {
		SelectImageViewHolder selectImageViewHolder = new SelectImageViewHolder();
		selectImageViewHolder.setIvMain((ImageView) convertView.findViewById(R.id.iv_main_item_select_image));
		selectImageViewHolder.setIvSelected((ImageView) convertView.findViewById(R.id.iv_select_item_select_image));
		return selectImageViewHolder;
	}

	@Override
	protected void bindView(View convertView, ViewHolder viewHolder, AttachmentData item, int position) {
		SelectImageViewHolder selectImageViewHolder = (SelectImageViewHolder)viewHolder;
		// The image is fetched again only when this view last showed a different item, or none, so
		// refreshes after a selection toggle do not reload the image.
		if (selectImageViewHolder.getAttachmentData() == null || !selectImageViewHolder.getAttachmentData().equals(item)) {
			mImageFetcher.loadImage(Uri.parse(item.getUpload_path()), selectImageViewHolder.getIvMain());
		}
		selectImageViewHolder.setAttachmentData(item);
		// Both branches are needed because recycled views keep the marker visibility from their
		// previous item.
		if(isSelect(item)) selectImageViewHolder.getIvSelected().setVisibility(View.VISIBLE);
		else  selectImageViewHolder.getIvSelected().setVisibility(View.GONE);
	}

	class SelectImageViewHolder extends ViewHolder {
		private ImageView ivMain;
		private ImageView ivSelected;
		/**
		 * The item last bound to this view, compared in bindView to decide whether the image must
		 * be reloaded.
		 */
		private AttachmentData attachmentData;

		public ImageView getIvMain() {
			return ivMain;
		}

		public void setIvMain(ImageView ivMain) {
			this.ivMain = ivMain;
		}

		public ImageView getIvSelected() {
			return ivSelected;
		}

		public void setIvSelected(ImageView ivSelected) {
			this.ivSelected = ivSelected;
		}

		public AttachmentData getAttachmentData() {
			return attachmentData;
		}

		public void setAttachmentData(AttachmentData attachmentData) {
			this.attachmentData = attachmentData;
		}

	}
}
