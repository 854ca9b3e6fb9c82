/*
 * Shows attachment images as square grid cells, optionally with a delete button that removes the
 * tapped attachment and an upload label. Flags set through the setters decide how cells are built
 * and bound: itemWidth and isUpload are read when a cell's views are set up, and isLitimg and
 * isDeleteAvailable on each bind. Callers such as PostListSimpleAdapter set these flags right
 * after construction.
 */
package com.tallatia.km0.ui.common;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadavex.mytools.utils.adapter.MyBaseListAdapter;
import com.tallatia.km0.R;
import com.tallatia.km0.data.AttachmentData;
import com.tallatia.km0.utils.CommonUtils;

import java.util.ArrayList;

public class SelectImagesSimpleAdapter extends MyBaseListAdapter<AttachmentData> {
    /**
     * Cell side in pixels. It is zero until setItemWidth is called, which would make 0 x 0 cells,
     * so set it before the grid creates views.
     */
    private int itemWidth;
    private boolean isDeleteAvailable = false;
    /**
     * When true, cells load the litimg thumbnail URL instead of the full access_path.
     */
    private boolean isLitimg = false;
    /**
     * Read only in getViewHolder, so changing it later does not affect cells already built.
     */
    private boolean isUpload = false;

    public SelectImagesSimpleAdapter(Context context, ArrayList<AttachmentData> datas, MyBaseListAdapterListener myBaseListAdapterListener) {
        super(context, datas, myBaseListAdapterListener);
    }

    @Override
    protected void setLayoutParams(View convertView) {
        // Cells are square, with both width and height equal to itemWidth.
        convertView.setLayoutParams(new AbsListView.LayoutParams(itemWidth, itemWidth));
    }

    @Override
    protected int getLayout() {
        return R.layout.item_select_images_simple;
    }

    @Override
    protected ViewHolder getViewHolder(View convertView) {
        SelectImageViewHolder holder = new SelectImageViewHolder();
        holder.setIvMain((ImageView) convertView.findViewById(R.id.iv_main_item_select_image));
        holder.setBtnDelete((Button) convertView.findViewById(R.id.btn_delete_item_select_image));
        holder.setTvUpload((TextView) convertView.findViewById(R.id.tv_upload_item_attachment));
        holder.getBtnDelete().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is the attachment that bindView last put on this button, so removeData
                // drops the item the cell currently shows.
                AttachmentData data = (AttachmentData) v.getTag();
                removeData(data);
            }
        });
        if (isUpload)
            holder.getTvUpload().setVisibility(View.VISIBLE);
        else holder.getTvUpload().setVisibility(View.GONE);
        return holder;
    }

    @Override
    protected void bindView(View convertView, ViewHolder viewHolder, AttachmentData attachmentData, int position) {
        SelectImageViewHolder holder = (SelectImageViewHolder) viewHolder;
        // With no access path the image is cleared and the delete button hidden, also when the
        // cell showed a deletable image before.
        if (attachmentData.getAccess_path() != null) {
            // The null check is on access_path even when litimg is the URL loaded.
            if (isLitimg)
                CommonUtils.displayImage(attachmentData.getLitimg(), holder.getIvMain(), null, null, null);
            else
                CommonUtils.displayImage(attachmentData.getAccess_path(), holder.getIvMain(), null, null, null);
            // isDeleteAvailable is read on every bind, so toggling it shows or hides the delete
            // buttons the next time cells are bound.
            if (isDeleteAvailable) {
                holder.getBtnDelete().setVisibility(View.VISIBLE);
            } else
                holder.getBtnDelete().setVisibility(View.GONE);
        } else {
            holder.getIvMain().setImageBitmap(null);
            holder.getBtnDelete().setVisibility(View.GONE);
        }
        holder.getBtnDelete().setTag(attachmentData);
    }

    public int getItemWidth() {
        return itemWidth;
    }

    public void setItemWidth(int itemWidth) {
        this.itemWidth = itemWidth;
    }

    public boolean isDeleteAvailable() {
        return isDeleteAvailable;
    }

    public void setDeleteAvailable(boolean deleteAvailable) {
        isDeleteAvailable = deleteAvailable;
    }

    public boolean isLitimg() {
        return isLitimg;
    }

    public void setLitimg(boolean isLitimg) {
        this.isLitimg = isLitimg;
    }

    public boolean isUpload() {
        return isUpload;
    }

    public void setUpload(boolean upload) {
        isUpload = upload;
    }

    /**
     * Keeps the cell's image, delete button and upload label found once in getViewHolder.
     */
    class SelectImageViewHolder extends ViewHolder {
        private ImageView ivMain;
        private Button btnDelete;
        private TextView tvUpload;

        public ImageView getIvMain() {
            return ivMain;
        }

        public void setIvMain(ImageView ivMain) {
            this.ivMain = ivMain;
        }

        public Button getBtnDelete() {
            return btnDelete;
        }

        public void setBtnDelete(Button btnDelete) {
            this.btnDelete = btnDelete;
        }

        public TextView getTvUpload() {
            return tvUpload;
        }

        public void setTvUpload(TextView tvUpload) {
            this.tvUpload = tvUpload;
        }
    }
}
