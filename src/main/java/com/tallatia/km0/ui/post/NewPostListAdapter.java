/*
 * Lists a post's attachments, each row showing an image and an editable description. Because row
 * views are reused, bindView swaps the EditText's TextWatcher: the old watcher, kept in the view's
 * tag, is removed before a new one bound to the current item is added. Typing then writes into
 * that item's rdes. The image is shown only once the attachment has an access path; until then the
 * row's image is cleared.
 */
package com.tallatia.km0.ui.post;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.quadavex.mytools.utils.adapter.MyBaseListAdapter;
import com.tallatia.km0.R;
import com.tallatia.km0.data.AttachmentData;
import com.tallatia.km0.utils.CommonUtils;

import java.util.ArrayList;

public class NewPostListAdapter extends MyBaseListAdapter<AttachmentData>{

    public NewPostListAdapter(Context context, ArrayList<AttachmentData> datas, MyBaseListAdapterListener myBaseListAdapterListener) {
        super(context, datas, myBaseListAdapterListener);
    }

    @Override
    protected void setLayoutParams(View view) {

    }

    @Override
    protected int getLayout() {
        return R.layout.item_attachment;
    }

    @Override
    protected ViewHolder getViewHolder(View convertView) {
        NewPostListViewHolder newPostListViewHolder = new NewPostListViewHolder();
        // Looks up the image and description views of item_attachment once, so that binding can
        // reach them through the holder.
        newPostListViewHolder.setIvPic((ImageView)convertView.findViewById(R.id.icon_item_attachment));
        newPostListViewHolder.setEdContent((EditText)convertView.findViewById(R.id.ed_content_item_attachment));
        return newPostListViewHolder;
    }

    @Override
    protected void bindView(View view, ViewHolder viewHolder, AttachmentData item, int position) {
        NewPostListViewHolder newPostListViewHolder = (NewPostListViewHolder)viewHolder;

        // Clearing the image when there is no access path keeps a reused row from showing the
        // previous item's picture.
        if(item.getAccess_path()!=null) {
            CommonUtils.displayImage(item.getAccess_path(), newPostListViewHolder.getIvPic(), null, null, null);
        }else{
            newPostListViewHolder.getIvPic().setImageBitmap(null);
        }
        MyTextWhacher myTextWhacher = (MyTextWhacher)newPostListViewHolder.getEdContent().getTag();
        // Without this removal, a reused EditText would also keep writing into the item it showed
        // before.
        if(myTextWhacher != null)newPostListViewHolder.getEdContent().removeTextChangedListener(myTextWhacher);
        myTextWhacher = new MyTextWhacher(item);
        newPostListViewHolder.getEdContent().setTag(myTextWhacher);
        newPostListViewHolder.getEdContent().addTextChangedListener(myTextWhacher);
        // setText runs after the new watcher is attached, so the shown text is copied back into
        // this item. A null rdes shows as empty text and is stored back as "".
        newPostListViewHolder.getEdContent().setText(item.getRdes());
    }

    /**
     * Bound to a single attachment; each finished edit replaces that attachment's rdes with the
     * full current text.
     */
    class MyTextWhacher implements TextWatcher{
        private AttachmentData attachmentData;
        public MyTextWhacher(AttachmentData attachmentData) {
            this.attachmentData = attachmentData;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            attachmentData.setRdes(s.toString());
        }
    }
    /**
     * Holds the image and description views of one row view.
     */
    class NewPostListViewHolder extends ViewHolder{
        private ImageView ivPic;
        private EditText edContent;

        public ImageView getIvPic() {
            return ivPic;
        }

        public void setIvPic(ImageView ivPic) {
            this.ivPic = ivPic;
        }

        public EditText getEdContent() {
            return edContent;
        }

        public void setEdContent(EditText edContent) {
            this.edContent = edContent;
        }
    }

}
