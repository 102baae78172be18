/*
 * Binds chat messages to RecyclerView rows whose single layout holds both a left and a right
 * bubble. onCreateViewHolder inflates item_msg and caches its eight views in ViewHolder.
 * onBindViewHolder picks the side from the message type and fills that side's text, time and
 * avatar. The caller owns mMsgList and must notify the adapter after appending, since getItemCount
 * reads the list directly.
 */
package com.valronor.universal.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.valronor.universal.R;
import com.valronor.universal.model.Msg;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

/**
 * 聊天消息：type 1 (sent) shows on the right, type 0 (received) on the left, each with avatar and
 * time. The list is held by reference; the activity appends and notifies.
 */
public class MsgAdapter extends RecyclerView.Adapter<MsgAdapter.ViewHolder> {

    private List<Msg> mMsgList;

    /**
     * Looks up every view once per inflated row, so rebinding only sets values.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout leftLayout;
        LinearLayout rightLayout;
        CircleImageView leftImages;
        CircleImageView rightImages;
        TextView leftMsg;
        TextView rightMsg;
        TextView leftTime;
        TextView rightTime;

        public ViewHolder(View view) {
            super(view);
            leftLayout = view.findViewById(R.id.msg_left_layout);
            rightLayout = view.findViewById(R.id.msg_right_layout);
            leftImages = view.findViewById(R.id.msg_left_images);
            rightImages = view.findViewById(R.id.msg_right_images);
            leftMsg = view.findViewById(R.id.msg_left_text);
            rightMsg = view.findViewById(R.id.msg_right_text);
            leftTime = view.findViewById(R.id.msg_left_time);
            rightTime = view.findViewById(R.id.msg_right_time);
        }
    }

    public MsgAdapter(List<Msg> msgList) {
        mMsgList = msgList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_msg, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Msg msg = mMsgList.get(position);
        // Any type other than 1 falls to the received branch, not only 0.
        if (msg.getType() == 1) {
            // 自己发送的消息，显示在右边
            holder.rightLayout.setVisibility(View.VISIBLE);
            // A recycled holder may arrive with the other side visible, so each branch sets both
            // layouts' visibility. Dropping either call can show two bubbles for one message.
            holder.leftLayout.setVisibility(View.GONE);
            holder.rightMsg.setText(msg.getContent());
            holder.rightTime.setText(msg.getTime());
            // Glide.with(itemView) ties the load to the row's view. If the avatar fails to load,
            // the launcher icon is shown instead.
            Glide.with(holder.itemView).load(msg.getImages()).error(R.mipmap.ic_launcher).centerCrop().into(holder.rightImages);
        } else {
            // 收到的消息，显示在左边
            holder.leftLayout.setVisibility(View.VISIBLE);
            holder.rightLayout.setVisibility(View.GONE);
            holder.leftMsg.setText(msg.getContent());
            holder.leftTime.setText(msg.getTime());
            Glide.with(holder.itemView).load(msg.getImages()).error(R.mipmap.ic_launcher).centerCrop().into(holder.leftImages);
        }
    }

    @Override
    public int getItemCount() {
        return mMsgList.size();
    }
}
