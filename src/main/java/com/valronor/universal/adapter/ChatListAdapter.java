/*
 * Turns a list of conversation beans into rows showing an avatar, a title, the last text and a
 * time. The count and items come straight from the list given to the constructor, and an item id
 * is its position. getView recycles row views and caches their child views in a ViewHolder
 * attached as the view's tag. Each call then fills the cached views from the bean at that
 * position.
 */
package com.valronor.universal.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valronor.universal.R;
import com.valronor.universal.model.ChatListBean;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

/**
 * 会话列表：avatar, name, last message and its time.
 */
public class ChatListAdapter extends BaseAdapter {
    private Context context;
    private List<ChatListBean> list;
    private LayoutInflater inflater;

    public ChatListAdapter(Context context, List<ChatListBean> list) {
        this.context = context;
        this.list = list;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the row position, since the beans carry no id used here.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated only when there is no recycled view. Otherwise the holder stored
        // in the tag avoids repeated findViewById calls.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_chat_list, parent, false);
            holder = new ViewHolder();
            holder.ivImages = convertView.findViewById(R.id.item_chat_list_images);
            holder.tvTitle = convertView.findViewById(R.id.item_chat_list_title);
            holder.tvText = convertView.findViewById(R.id.item_chat_list_text);
            holder.tvTime = convertView.findViewById(R.id.item_chat_list_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ChatListBean bean = list.get(position);
        // Glide loads the avatar URL with center crop and shows the launcher icon if the load
        // fails. Reusing a row starts a new load into the same view.
        Glide.with(context).load(bean.getImages()).error(R.mipmap.ic_launcher).centerCrop().into(holder.ivImages);
        holder.tvTitle.setText(bean.getTitle());
        holder.tvText.setText(bean.getText());
        holder.tvTime.setText(bean.getAddtime());
        return convertView;
    }

    /**
     * Caches one row's four child views, and is stored as that row's tag.
     */
    class ViewHolder {
        CircleImageView ivImages;
        TextView tvTitle;
        TextView tvText;
        TextView tvTime;
    }
}
