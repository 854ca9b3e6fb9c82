/*
 * Shows a list of posts as rows with the author's avatar, name, relative time, text, an image
 * grid, location, and like, comment and delete buttons. getViewHolder finds the row views and
 * attaches every listener once; those listeners read the post from the view tags that bindView
 * writes, so each action works on the post last bound to that row. Actions either go through
 * CommonUtils (like, delete) or start PhotoActivity, PostDetailActivity or UserInfoActivity with
 * posts or attachments as Gson JSON. The context must be an Activity, because bindView and the
 * comment handler cast it.
 */
package com.tallatia.km0.ui.common;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quadavex.mytools.utils.DisplayUtils;
import com.quadavex.mytools.utils.RelativeDateFormat;
import com.quadavex.mytools.utils.adapter.MyBaseListAdapter;
import com.quadavex.mytools.widget.dialog.NormalDialog;
import com.google.gson.Gson;
import com.tallatia.km0.R;
import com.tallatia.km0.data.PostItemData;
import com.tallatia.km0.data.UserData;
import com.tallatia.km0.main.MainApp;
import com.tallatia.km0.ui.post.PostDetailActivity;
import com.tallatia.km0.ui.user.UserInfoActivity;
import com.tallatia.km0.utils.CommonUtils;

import java.util.ArrayList;

/**
 * Implements OnLongClickListener so that one adapter instance serves as the long-press handler for
 * every row's text.
 */
public class PostListSimpleAdapter extends MyBaseListAdapter<PostItemData> implements View.OnLongClickListener {

    public PostListSimpleAdapter(Context context, ArrayList<PostItemData> datas, MyBaseListAdapterListener myBaseListAdapterListener) {
        super(context, datas, myBaseListAdapterListener);
    }

    @Override
    protected void setLayoutParams(View convertView) {

    }

    @Override
    protected int getLayout() {
        return R.layout.item_post_simple;
    }

    @Override
    protected ViewHolder getViewHolder(View convertView) {
        PostListSimpleViewHolder holder = new PostListSimpleViewHolder();
        holder.setIvHead((ImageView) convertView.findViewById(R.id.iv_head_item_post_simple));
        holder.setTvName((TextView) convertView.findViewById(R.id.tv_user_name_item_post_simple));
        holder.setTvTime((TextView) convertView.findViewById(R.id.tv_time_item_post_simple));
        holder.setTvContent((TextView) convertView.findViewById(R.id.tv_content_item_post_simple));
        // A long press on the post text opens the copy dialog in onLongClick, with this adapter as
        // the listener.
        holder.getTvContent().setOnLongClickListener(this);
        holder.getTvContent().setOnClickListener(rowClickListener);
        holder.setGvContent((GridView) convertView.findViewById(R.id.gallery_grid_item_post_simple));
        holder.setBtnPositon((Button) convertView.findViewById(R.id.btn_position_item_post_simple));

        holder.setBtnLike((Button) convertView.findViewById(R.id.btn_like_item_post_simple));
        holder.setBtnComment((Button) convertView.findViewById(R.id.btn_comment_item_post_simple));
        holder.setBtnDelete((Button) convertView.findViewById(R.id.btn_delete_item_post_simple));
        holder.getGvContent().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The grid's adapter is the SelectImagesSimpleAdapter installed in bindView, so
                // the cast holds. The whole attachment list goes as JSON together with the tapped
                // index, so the photo screen knows which image was chosen.
                SelectImagesSimpleAdapter adapter = (SelectImagesSimpleAdapter) parent.getAdapter();
                Gson gson = new Gson();
                getContext().startActivity(new Intent(getContext(), PhotoActivity.class).putExtra("data", gson.toJson(adapter.getDatas())).putExtra("index", position));
            }
        });
        holder.getBtnLike().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final PostItemData data = (PostItemData) v.getTag();
                // favor_if 0 means not yet liked. Any other value only shows a toast saying the
                // post was already liked, so no second like is sent from here.
                if (data.isFavor_if() == 0)
                    CommonUtils.like(data, getContext());
                else Toast.makeText(getContext(), "你已经点过赞了", Toast.LENGTH_SHORT).show();
            }
        });
        holder.getBtnComment().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Gson gson = new Gson();
                // The Activity cast throws if the adapter was built with a non-Activity context.
                // The post goes as JSON with isComment set to true.
                getContext().startActivity(new Intent((Activity) getContext(), PostDetailActivity.class).putExtra("data", gson.toJson(v.getTag())).putExtra("isComment", true));
            }
        });
        holder.getBtnDelete().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is {post, dialog}, and bindView resets the dialog slot to null. A tap
                // while the stored dialog is still showing does nothing, so repeated taps do not
                // stack dialogs.
                Object[] tag = (Object[]) v.getTag();
                NormalDialog dialog = (NormalDialog) tag[1];
                if (dialog == null || !dialog.isShowing()) {
                    // The dialog's data is the whole tag array, which is why ok() reads the post
                    // from index 0.
                    dialog = new NormalDialog(getContext(), v.getTag()) {
                        @Override
                        protected void initDataShow() {

                        }

                        @Override
                        protected void initContent(View layContent) {

                        }
                    }.setNormalDialogListener(new NormalDialog.NormalDialogListener() {
                        @Override
                        public boolean ok(Object data) {
                            CommonUtils.deletePost((PostItemData) ((Object[]) data)[0], getContext());
                            return true;
                        }

                        @Override
                        public boolean cancel(Object data) {
                            return true;
                        }
                    }).setBtnOkText("确定").setBtnCancelText("取消").setTitleText("确定删除帖子?");
                    dialog.show();
                    // Writes the new dialog back into the tag so the isShowing check above sees it
                    // on the next tap.
                    v.setTag(new Object[]{tag[0], dialog});
                }
            }
        });
        holder.getIvHead().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PostItemData data = (PostItemData) v.getTag();
                getContext().startActivity(new Intent(getContext(), UserInfoActivity.class).putExtra("uid", String.valueOf(data.getUid())));
            }
        });
        return holder;
    }

    @Override
    protected void bindView(View convertView, ViewHolder viewHolder, PostItemData postItemData, int position) {
        PostListSimpleViewHolder holder = (PostListSimpleViewHolder) viewHolder;
        // Reuses a SelectImagesSimpleAdapter found in the grid's tag. Without one, it builds a new
        // adapter that shows thumbnails, with a cell width of one third of the grid width.
        SelectImagesSimpleAdapter adapter = (SelectImagesSimpleAdapter) holder.getGvContent().getTag();
        Activity activity = (Activity) getContext();
        // Grid width is the screen width minus DisplayUtils.dp2px(90). If that returns 270, a
        // 1080px screen gives 810px and cells of 810 / 3 = 270px.
        int width = activity.getWindowManager().getDefaultDisplay().getWidth() - DisplayUtils.dp2px(90, getContext());
        if (adapter == null) {
            adapter = new SelectImagesSimpleAdapter(getContext(), postItemData.getAttatchs(), new MyBaseListAdapterListener() {
                @Override
                public void watchItemSize(int listsize) {

                }
            });
            adapter.setLitimg(true);
            adapter.setItemWidth(width / 3);
            holder.getGvContent().setAdapter(adapter);
        } else {
            adapter.upDateData(postItemData.getAttatchs());
        }
        // Row count is the attachment count divided by three, rounded up, and each row is one cell
        // width tall. With width 810, 4 attachments give 270 * 2 = 540, and 0 attachments give a
        // height of 0.
        int gridHeight;
        if (postItemData.getAttatchs().size() % 3 == 0) {
            gridHeight = width / 3 * (postItemData.getAttatchs().size() / 3);
        } else {
            gridHeight = width / 3 * (postItemData.getAttatchs().size() / 3 + 1);
        }
        holder.getGvContent().getLayoutParams().height = gridHeight;
        CommonUtils.displayImage(postItemData.getHead_icon(), holder.getIvHead(), null, null, null);
        holder.getBtnComment().setText(String.valueOf(postItemData.getCommenttimes()));
        holder.getBtnLike().setText(String.valueOf(postItemData.getFavortimes()));
        holder.getTvName().setText(postItemData.getNickname());
        holder.getTvTime().setText(RelativeDateFormat.format(postItemData.getCtime()));
        holder.getTvContent().setText(postItemData.getContent());
        holder.getBtnPositon().setText(postItemData.getAddress());

        // The delete button shows only when the logged-in user's uid equals the post's uid; with
        // no user data it stays hidden.
        UserData userData = MainApp.getInstance().getUserData(true);
        if (userData != null && userData.getUid() == postItemData.getUid())
            holder.getBtnDelete().setVisibility(View.VISIBLE);
        else holder.getBtnDelete().setVisibility(View.GONE);
        // Each bind writes a fresh {post, null} tag, dropping any dialog kept from the post this
        // row showed before.
        holder.getBtnDelete().setTag(new Object[]{postItemData, null});
        holder.getBtnLike().setTag(postItemData);
        holder.getBtnComment().setTag(postItemData);
        holder.getIvHead().setTag(postItemData);
        // favor_if 1 shows the blue icon and every other value the gray one, while the like
        // handler treats only 0 as not yet liked.
        if (postItemData.isFavor_if() == 1)
            holder.getBtnLike().setCompoundDrawablesWithIntrinsicBounds(getContext().getResources().getDrawable(R.drawable.icon_like_blue), null, null, null);
        else
            holder.getBtnLike().setCompoundDrawablesWithIntrinsicBounds(getContext().getResources().getDrawable(R.drawable.icon_like_gray), null, null, null);
        // TextUtils.isEmpty is true for both null and empty addresses, so either case hides the
        // location button.
        if (TextUtils.isEmpty(postItemData.getAddress()))
            holder.getBtnPositon().setVisibility(View.GONE);
        else
            holder.getBtnPositon().setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onLongClick(View v) {
        // The text is captured as the dialog data at the moment of the long press, so ok() copies
        // that string even if the row is rebound later.
        new NormalDialog(getContext(), ((TextView) v).getText().toString()) {
            @Override
            protected void initDataShow() {

            }

            @Override
            protected void initContent(View layContent) {

            }
        }.setNormalDialogListener(new NormalDialog.NormalDialogListener() {

            @Override
            public boolean ok(Object data) {
                // Copies through the android.content ClipboardManager.setText and then confirms
                // with a toast.
                ClipboardManager cmb = (ClipboardManager) getContext().getSystemService(
                        Context.CLIPBOARD_SERVICE);
                cmb.setText((String) data);
                Toast.makeText(getContext(), "文本已复制", Toast.LENGTH_SHORT).show();
                return true;
            }

            @Override
            public boolean cancel(Object data) {
                return true;
            }
        }).setBtnOkText("确定").setBtnCancelText("取消").setTitleText("复制内容?").show();
        // Returning true consumes the long press, so the text's click listener does not also fire
        // for the same touch.
        return true;
    }

    /**
     * Keeps the row views found once in getViewHolder, so bindView and the listeners use them
     * without further lookups.
     */
    class PostListSimpleViewHolder extends ViewHolder {
        private ImageView ivHead;
        private TextView tvName, tvTime, tvContent;
        private GridView gvContent;
        private Button btnPositon, btnLike, btnComment, btnDelete;

        public ImageView getIvHead() {
            return ivHead;
        }

        public void setIvHead(ImageView ivHead) {
            this.ivHead = ivHead;
        }

        public TextView getTvName() {
            return tvName;
        }

        public void setTvName(TextView tvName) {
            this.tvName = tvName;
        }

        public TextView getTvTime() {
            return tvTime;
        }

        public void setTvTime(TextView tvTime) {
            this.tvTime = tvTime;
        }

        public TextView getTvContent() {
            return tvContent;
        }

        public void setTvContent(TextView tvContent) {
            this.tvContent = tvContent;
        }

        public GridView getGvContent() {
            return gvContent;
        }

        public void setGvContent(GridView gvContent) {
            this.gvContent = gvContent;
        }

        public Button getBtnPositon() {
            return btnPositon;
        }

        public void setBtnPositon(Button btnPositon) {
            this.btnPositon = btnPositon;
        }

        public Button getBtnLike() {
            return btnLike;
        }

        public void setBtnLike(Button btnLike) {
            this.btnLike = btnLike;
        }

        public Button getBtnComment() {
            return btnComment;
        }

        public void setBtnComment(Button btnComment) {
            this.btnComment = btnComment;
        }

        public Button getBtnDelete() {
            return btnDelete;
        }

        public void setBtnDelete(Button btnDelete) {
            this.btnDelete = btnDelete;
        }
    }
}
