/*
 * Binds a list of users into selectable rows for building a group chat. Each row shows the user's
 * name, their portrait or a default shape, and a check or uncheck icon taken from the item's
 * select flag. The adapter only reads the list it was given. A tap just reports the row's position
 * to the ItemClickCallback, so the holder of the shared list must change the flag and refresh the
 * adapter before the icon changes.
 */
package com.valvonix.cppcc.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.valvonix.cppcc.R;
import com.valvonix.cppcc.bean.UserListBean;
import com.valvonix.cppcc.callback.ItemClickCallback;
import com.valvonix.cppcc.view.CircularImage;

import java.util.ArrayList;

/**
 * @name 创建群聊时选择成员的列表
 */
public class AddGroupAdapter extends RecyclerView.Adapter {

    private View view = null;
    private Context mContext = null;
    /**
     * Held by reference, not copied, so changes the caller makes to this list appear after the
     * caller notifies the adapter.
     */
    private ArrayList<UserListBean.DataBean> mData = null;
    /**
     * Optional; while it is null, taps on rows do nothing.
     */
    private ItemClickCallback itemClickCallback = null;

    public AddGroupAdapter(Context mContext, ArrayList<UserListBean.DataBean> mData) {
        this.mContext = mContext;
        this.mData = mData;
    }

    public void setItemClickCallback(ItemClickCallback itemClickCallback) {
        this.itemClickCallback = itemClickCallback;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_add_group_layout, parent, false);
        return new AddGroupAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof AddGroupAdapter.ViewHolder) {
            AddGroupAdapter.ViewHolder viewHolder = (AddGroupAdapter.ViewHolder) holder;
            // Skips binding when the list is missing, is too short for this position, or holds
            // null there; the recycled row then keeps its old contents.
            if (viewHolder == null ||
                    mData == null ||
                    mData.size() <= position ||
                    mData.get(position) == null)
                return;
            UserListBean.DataBean mItemData = mData.get(position);
            //设置用户名
            viewHolder.name.setText(mItemData.getName());
            // A null or empty portrait URL loads the default shape drawable instead, so every
            // bound row gets an image request.
            if (!TextUtils.isEmpty(mItemData.getPortrait()))
                Picasso.with(mContext).load(mItemData.getPortrait()).into(viewHolder.imgPic);
            else
                Picasso.with(mContext).load(R.drawable.shape_user_default_pic).into(viewHolder.imgPic);

            if (mItemData.isSelect())
                viewHolder.selectPic.setImageDrawable(ContextCompat.getDrawable(mContext, R.mipmap.check));
            else
                viewHolder.selectPic.setImageDrawable(ContextCompat.getDrawable(mContext, R.mipmap.uncheck));

            viewHolder.rl_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reports only the bound position, so the receiver must index the same list to
                    // find the tapped user.
                    if (itemClickCallback != null) {
                        itemClickCallback.onItemClickCallback(position);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        ImageView selectPic;
        CircularImage imgPic;
        RelativeLayout rl_view;

        public ViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.username);
            selectPic = view.findViewById(R.id.img_select);
            imgPic = view.findViewById(R.id.pic_img);
            rl_view = view.findViewById(R.id.rl_view);
        }
    }
}
