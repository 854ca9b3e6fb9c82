/*
 * List adapter for the folder panel, binding each folder key to a single TextView in item_folder.
 * It shows only the text after the last File.separator.
 */
package com.tallatia.km0.ui.post;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.quadavex.mytools.utils.adapter.MyBaseListAdapter;
import com.tallatia.km0.R;

import java.io.File;
import java.util.ArrayList;

public class SelectImageFolderAdapter extends MyBaseListAdapter<String> {

	public SelectImageFolderAdapter(Context context, ArrayList<String> datas, MyBaseListAdapterListener myBaseListAdapterListener) {
		super(context, datas, myBaseListAdapterListener);
	}

	@Override
	protected void setLayoutParams(View convertView) {
		
	}

	@Override
	protected int getLayout() {
		return R.layout.item_folder;
	}

	@Override
	protected ViewHolder getViewHolder(View convertView) {
		SelectImageFolderViewHolder selectImageFolderViewHolder = new SelectImageFolderViewHolder();
		selectImageFolderViewHolder.setTvName((TextView)convertView.findViewById(R.id.tv_name_item_folder));
		return selectImageFolderViewHolder;
	}

	@Override
	protected void bindView(View convertView, ViewHolder viewHolder, String item, int position) {
		SelectImageFolderViewHolder selectImageFolderViewHolder = (SelectImageFolderViewHolder) viewHolder;
		// split always returns at least one element, so for "a/b" the row shows "b", and a name
		// without a separator is shown whole.
		String[] paths = item.split(File.separator);
		selectImageFolderViewHolder.getTvName().setText(paths[paths.length-1]);
	}

	class SelectImageFolderViewHolder extends ViewHolder {
		private TextView tvName;

		public TextView getTvName() {
			return tvName;
		}

		public void setTvName(TextView tvName) {
			this.tvName = tvName;
		}

		
	}

}
