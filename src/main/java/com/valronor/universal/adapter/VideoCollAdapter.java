/*
 * Shows the videos of one collection as a list, one row per video bean, each with a rounded cover
 * image and a title. The adapter only displays them: getView binds nothing but these two views and
 * sets no click handling, so any reaction to taps has to come from the list's owner.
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
import com.valronor.universal.model.VideoCollectionInfoBean;

import java.util.List;

/**
 * 视频合集里面视频的适配器
 */
public class VideoCollAdapter extends BaseAdapter {
    private Context context;
    /**
     * Kept as given; getCount and getItem read it directly, so changes to it appear after the
     * owner notifies the adapter.
     */
    private List<VideoCollectionInfoBean.ColleBean.VideoBean> list;
    private LayoutInflater inflater;

    public VideoCollAdapter(Context context, List<VideoCollectionInfoBean.ColleBean.VideoBean> list) {
        this.context = context;
        this.list = list;
        this.inflater = LayoutInflater.from(context);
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
        // The position doubles as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each call inflates a new row and ignores convertView, so no state carries over from an
        // earlier video.
        convertView= inflater.inflate(R.layout.item_video_coll,parent,false);
        final ViewHolder holder=new ViewHolder();
        holder.itemVideoCollImages=convertView.findViewById(R.id.item_video_coll_images);
        holder.itemVideoCollTitle=convertView.findViewById(R.id.item_video_coll_title);
        convertView.setTag(holder);
        final VideoCollectionInfoBean.ColleBean.VideoBean bean=list.get(position);

        // The cover is decoded as a bitmap, center-cropped and then passed through
        // GlideRoundTransform with the value 5 before it is shown.
        Glide.with(context)
                .asBitmap()
                .load(bean.getCover_image())
                .centerCrop()
                .transform(new GlideRoundTransform(context,5))
                .into(holder.itemVideoCollImages);

        holder.itemVideoCollTitle.setText(bean.getTitle());

        return convertView;
    }

    /**
     * Holds the cover and title views; it is stored as the row's tag but not read back in this
     * class.
     */
    class ViewHolder{
        ImageView itemVideoCollImages;
        TextView itemVideoCollTitle;
    }
}
