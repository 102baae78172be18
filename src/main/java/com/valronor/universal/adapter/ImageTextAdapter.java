/*
 * Binds the image-text feed list to list rows. getCount and getItem read straight from the shared
 * list, and getView builds a fresh row for each position. It loads the first image with rounded
 * corners through Glide and shows or hides the ad marker from the item type. Because the list is
 * held by reference, a caller that changes it in place only has to call notifyDataSetChanged for
 * the rows to follow.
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
import com.valronor.universal.model.ImageTextBean;

import java.util.List;

/**
 * Image-text feed: type "1" rows are articles, type "2" rows are ads (marked "广告"). Each row shows
 * the first image, the title and the time. The list is kept by reference, since ImageFragment
 * fills it in place.
 */
public class ImageTextAdapter extends BaseAdapter {
    private Context context;
    private List<ImageTextBean> list;
    private LayoutInflater inflater;

    public ImageTextAdapter(Context context, List<ImageTextBean> list) {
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
        // Ids are just positions, so an id moves to another item when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call instead of reusing convertView, so no image or
        // marker state from another item can carry into this one.
        convertView = inflater.inflate(R.layout.item_image_text, parent, false);
        ViewHolder holder = new ViewHolder();
        holder.ivCover = convertView.findViewById(R.id.item_image_text_cover);
        holder.tvTitle = convertView.findViewById(R.id.item_image_text_title);
        holder.tvTime = convertView.findViewById(R.id.item_image_text_time);
        holder.tvAd = convertView.findViewById(R.id.item_image_text_ad);
        convertView.setTag(holder);

        // The cover comes from images.get(0), so each item needs a non-empty images list; an empty
        // one throws IndexOutOfBoundsException.
        ImageTextBean bean = list.get(position);
        // 首图作封面（广告条目的 images 也带着它的图）
        Glide.with(context).load(bean.getImages().get(0)).transform(new GlideRoundTransform(context, 5)).into(holder.ivCover);
        holder.tvTitle.setText(bean.getTitle());
        holder.tvTime.setText(bean.getTime());
        // Only the exact string "2" shows the ad marker. Any other type, including null, hides it,
        // and "2".equals does not throw on a null type.
        holder.tvAd.setVisibility("2".equals(bean.getType()) ? View.VISIBLE : View.GONE);
        return convertView;
    }

    class ViewHolder {
        ImageView ivCover;
        TextView tvTitle;
        TextView tvTime;
        TextView tvAd;
    }
}
