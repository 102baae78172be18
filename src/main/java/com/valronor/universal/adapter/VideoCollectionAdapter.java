/*
 * Binds video-tab grid cells from a VideoCollectionBean list. getView inflates a new cell, loads
 * its cover with rounded corners through Glide, sets the title and shows the ad marker only for
 * type "2". The list is held by reference, so a caller that refills it must call
 * notifyDataSetChanged.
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
import com.valronor.universal.model.VideoCollectionBean;

import java.util.List;

/**
 * Video tab grid: type "1" cells are video collections, type "2" cells are image-text ads (marked
 * "广告"); each shows the cover and the title. The list is kept by reference, since VideoFragment
 * fills it in place.
 */
public class VideoCollectionAdapter extends BaseAdapter {
    private Context context;
    private List<VideoCollectionBean> list;
    private LayoutInflater inflater;

    public VideoCollectionAdapter(Context context, List<VideoCollectionBean> list) {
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored and replaced, so a reused cell never carries over the ad marker
        // or image of a previous item.
        convertView = inflater.inflate(R.layout.item_video_collection, parent, false);
        ViewHolder holder = new ViewHolder();
        holder.ivCover = convertView.findViewById(R.id.item_video_collection_cover);
        holder.tvTitle = convertView.findViewById(R.id.item_video_collection_title);
        holder.tvAd = convertView.findViewById(R.id.item_video_collection_ad);
        convertView.setTag(holder);

        VideoCollectionBean bean = list.get(position);
        Glide.with(context).load(bean.getCover_image()).transform(new GlideRoundTransform(context, 5)).into(holder.ivCover);
        holder.tvTitle.setText(bean.getTitle());
        // The comparison is on the string "2"; a null type or any other value hides the marker
        // without throwing.
        holder.tvAd.setVisibility("2".equals(bean.getType()) ? View.VISIBLE : View.GONE);
        return convertView;
    }

    /**
     * Holds the three bound views of one cell; it is attached as the cell's tag.
     */
    class ViewHolder {
        ImageView ivCover;
        TextView tvTitle;
        TextView tvAd;
    }
}
