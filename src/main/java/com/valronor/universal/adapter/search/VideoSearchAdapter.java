/*
 * Turns video-collection search results into rows. getView inflates item_video_search and sets the
 * collection title. When the result carries a video, it also loads that video's cover through
 * Glide and shows the video's title. The list is held by reference and read directly.
 */
package com.valronor.universal.adapter.search;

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
import com.valronor.universal.model.search.VideoSearchBean;

import java.util.List;

/**
 * 视频集搜索结果: the collection's title with the cover and title of its video.
 */
public class VideoSearchAdapter extends BaseAdapter {
    private Context context;
    private List<VideoSearchBean> list;
    private LayoutInflater inflater;

    public VideoSearchAdapter(Context context, List<VideoSearchBean> list) {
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
        View view = inflater.inflate(R.layout.item_video_search, parent, false);
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.ivCover = view.findViewById(R.id.item_video_search_cover);
        viewHolder.tvTitle = view.findViewById(R.id.item_video_search_title);
        viewHolder.tvVideo = view.findViewById(R.id.item_video_search_video);
        view.setTag(viewHolder);

        VideoSearchBean bean = list.get(position);
        // The collection title is set before the null check, so it shows even when video is null.
        viewHolder.tvTitle.setText(bean.getTitle());
        // A result without a video skips both steps, so the cover and video text keep whatever the
        // freshly inflated layout defines. No stale content can appear because no view is reused.
        if (bean.getVideo() != null) {
            Glide.with(context).load(bean.getVideo().getCover_image()).transform(new GlideRoundTransform(context, 5)).into(viewHolder.ivCover);
            viewHolder.tvVideo.setText(bean.getVideo().getTitle());
        }
        return view;
    }

    class ViewHolder {
        ImageView ivCover;
        TextView tvTitle;
        TextView tvVideo;
    }
}
