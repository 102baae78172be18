/*
 * Binds collected-video beans to list rows, each showing a cover with rounded corners and a title.
 * getView reuses a recycled row when one is passed in, keeping its child views in a ViewHolder
 * stored as the row tag so findViewById runs once per inflated row.
 */
package com.valronor.universal.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valronor.universal.R;
import com.valronor.universal.costom.GlideRoundTransform;
import com.valronor.universal.model.CollVideoBean;

import java.util.List;

public class CollVideoAdapter extends BaseAdapter {
    private Context context;
    /**
     * Held by reference, so a caller that changes this list must call notifyDataSetChanged for the
     * rows to redraw.
     */
    private List<CollVideoBean> list;
    private LayoutInflater inflater;

    public CollVideoAdapter(Context context, List<CollVideoBean> list) {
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
        // The id is just the position, so ids shift when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_coll_video, parent, false);
            holder = new ViewHolder();
            holder.ivImages = convertView.findViewById(R.id.item_coll_video_cover);
            holder.tvVideoTitle = convertView.findViewById(R.id.item_coll_video_title);
            holder.tvTitle = convertView.findViewById(R.id.item_coll_video_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        CollVideoBean bean = list.get(position);
        // The 5 is passed on to GlideRoundTransform; loading into a reused ImageView makes Glide
        // replace any load still pending from that row's earlier item.
        Glide.with(context).load(bean.getCover_image())
                .transform(new GlideRoundTransform(context,5))
                .into(holder.ivImages);
        holder.tvVideoTitle.setText(bean.getTitle());

        return convertView;
    }

    class ViewHolder{
        ImageView ivImages;
        TextView tvTitle;
        TextView tvVideoTitle;

    }
}
