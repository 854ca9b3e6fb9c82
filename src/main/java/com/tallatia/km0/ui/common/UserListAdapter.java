/*
 * Lists users in a follow relationship with name, follow counts, avatar and a follow/unfollow
 * button. Each row's user id is attent_uid, or attented_uid when attent_uid is -1; bindView and
 * both click handlers repeat this fallback. The button is hidden on the logged-in user's own row;
 * on other rows its label and action follow attent_if, and the follow calls go through
 * CommonUtils. Tapping the avatar opens UserInfoActivity for that id.
 */
package com.tallatia.km0.ui.common;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadavex.mytools.utils.adapter.MyBaseListAdapter;
import com.tallatia.km0.R;
import com.tallatia.km0.data.AttentionUserData;
import com.tallatia.km0.data.UserData;
import com.tallatia.km0.main.MainApp;
import com.tallatia.km0.ui.user.UserInfoActivity;
import com.tallatia.km0.utils.CommonUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class UserListAdapter extends MyBaseListAdapter<AttentionUserData> {

    public UserListAdapter(Context context, ArrayList<AttentionUserData> datas, MyBaseListAdapterListener myBaseListAdapterListener) {
        super(context, datas, myBaseListAdapterListener);
    }

    @Override
    protected void setLayoutParams(View convertView) {
    }

    @Override
    protected int getLayout() {
        return R.layout.item_users;
    }

    @Override
    protected ViewHolder getViewHolder(View convertView) {
        UserViewHolder holder = new UserViewHolder();
        holder.setTvName((TextView) convertView.findViewById(R.id.tv_name_item_users));
        holder.setTvContent((TextView) convertView.findViewById(R.id.tv_content_item_users));
        holder.setBtnCancelAttention((Button) convertView.findViewById(R.id.btn_cancel_item_users));
        holder.setIvHead((ImageView) convertView.findViewById(R.id.iv_head_item_users));
        return holder;
    }

    @Override
    protected void bindView(View convertView, ViewHolder viewHolder, AttentionUserData attentionUserData, int position) {
        UserViewHolder holder = (UserViewHolder) viewHolder;
        holder.getTvName().setText(attentionUserData.getNickname());
        UserData userData = MainApp.getInstance().getUserData(true);
        int uid = attentionUserData.getAttent_uid();
        // -1 marks an unset attent_uid. For example, attent_uid -1 with attented_uid 42 resolves
        // to 42.
        if (uid == -1) uid = attentionUserData.getAttented_uid();
        // The logged-in user gets no follow button on their own row.
        if (userData != null && userData.getUid() == uid)
            holder.getBtnCancelAttention().setVisibility(View.GONE);
        else {
            holder.getBtnCancelAttention().setVisibility(View.VISIBLE);
            // The tag is set only when the button is shown, and the click handler reads the user
            // from it.
            holder.getBtnCancelAttention().setTag(attentionUserData);
            // attent_if 1 means already followed and shows the unfollow label; any other value
            // shows the follow label.
            if (attentionUserData.isAttent_if() == 1) {
                holder.getBtnCancelAttention().setText("取消关注");
            } else holder.getBtnCancelAttention().setText("关注");
        }
        //关注或取消关注
        holder.getBtnCancelAttention().setOnClickListener(new View.OnClickListener() {
            // The listener is replaced on every bind; it reads the user from the tag rather than
            // from a captured variable.
            @Override
            public void onClick(View v) {
                AttentionUserData data = (AttentionUserData) v.getTag();
                int uid = data.getAttent_uid();
                if (uid == -1) uid = data.getAttented_uid();
                // No call is made when both ids are -1.
                if (uid != -1) {
                    // Chooses cancelAttention or attention by the same attent_if rule that picks
                    // the label.
                    if (data.isAttent_if() == 1) {
                        CommonUtils.cancelAttention(String.valueOf(uid), getContext());
                    } else CommonUtils.attention(String.valueOf(uid), getContext());
                }

            }
        });
        //点击头像打开用户信息
        holder.getIvHead().setTag(attentionUserData);
        // Uses the same id fallback without the -1 guard, so when both ids are -1 the string "-1"
        // is passed as the uid extra.
        holder.getIvHead().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AttentionUserData data = (AttentionUserData) v.getTag();
                String uid ;
                if (data.getAttent_uid() == -1) uid = String.valueOf(data.getAttented_uid());
                else uid = String.valueOf(data.getAttent_uid());
                getContext().startActivity(new Intent(getContext(), UserInfoActivity.class).putExtra("uid", uid));
            }
        });

        // R.string.user_attention is used as a format string, filled with other_attent and then
        // self_attent.
        holder.getTvContent().setText(String.format(getContext().getString(R.string.user_attention), attentionUserData.getOther_attent(), attentionUserData.getSelf_attent()));

        // Loads the avatar through the Universal Image Loader singleton directly rather than
        // through CommonUtils.displayImage.
        ImageLoader.getInstance().displayImage(attentionUserData.getHead_icon(), holder.getIvHead());
    }

    /**
     * Keeps the row's name, counts text, follow button and avatar found once in getViewHolder.
     */
    class UserViewHolder extends ViewHolder {
        private TextView tvName;
        private TextView tvContent;
        private Button btnCancelAttention;
        private ImageView ivHead;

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

        public Button getBtnCancelAttention() {
            return btnCancelAttention;
        }

        public void setBtnCancelAttention(Button btnCancelAttention) {
            this.btnCancelAttention = btnCancelAttention;
        }

        public ImageView getIvHead() {
            return ivHead;
        }

        public void setIvHead(ImageView ivHead) {
            this.ivHead = ivHead;
        }
    }
}
