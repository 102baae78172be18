/*
 * Fills the recommended video-collection list. Each getView inflates a fresh row, loads the cover
 * through Glide as a bitmap, center-cropped and passed through GlideRoundTransform, then sets the
 * title. Items are read straight from the list given to the constructor, which is held by
 * reference.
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
 * 推荐视频集的适配器
 */
public class VideoCollRecommendAdapter extends BaseAdapter {
    private Context context;
    private List<VideoCollectionInfoBean.RecommendBean> list;
    private LayoutInflater inflater;

    public VideoCollRecommendAdapter(Context context, List<VideoCollectionInfoBean.RecommendBean> list) {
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
        // Positions double as ids, so they are not stable across list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // No view is reused; the layout is inflated for every position.
        convertView = inflater.inflate(R.layout.item_video_coll_recommend, parent, false);
        ImageView images = convertView.findViewById(R.id.item_video_coll_recommend_images);
        TextView title = convertView.findViewById(R.id.item_video_coll_recommend_title);
        VideoCollectionInfoBean.RecommendBean bean = list.get(position);
        // asBitmap makes Glide decode the cover as a still Bitmap, so an animated source shows
        // only its first frame.
        Glide.with(context)
                .asBitmap()
                .load(bean.getCover_image())
                .centerCrop()
                .transform(new GlideRoundTransform(context, 5))
                .into(images);
        title.setText(bean.getTitle());
        return convertView;
    }
}
