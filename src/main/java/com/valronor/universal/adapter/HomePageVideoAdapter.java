/*
 * Shows home-page videos as list rows, each with a rounded cover loaded from the video's own cover
 * URL, its title and its time. Each getView call inflates a new row, collects its three views in a
 * holder and binds the item at that position straight from the list, so nothing is cached between
 * calls.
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
import com.valronor.universal.model.HomePageBean;

import java.util.List;

public class HomePageVideoAdapter extends BaseAdapter {
    private Context context;
    private List<HomePageBean.VideoBean> list;
    private LayoutInflater inflater;

    public HomePageVideoAdapter(Context context, List<HomePageBean.VideoBean> list) {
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
        // The position doubles as the id, so ids shift when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = inflater.inflate(R.layout.item_homepage_video, parent, false);
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.ivImages = view.findViewById(R.id.item_homepage_video_cover);
        viewHolder.tvTitle = view.findViewById(R.id.item_homepage_video_title);
        viewHolder.tvTime = view.findViewById(R.id.item_homepage_video_time);
        view.setTag(viewHolder);

        HomePageBean.VideoBean videoBean = list.get(position);
        // Unlike the collection rows, the cover comes from each video's cover_image URL, rounded
        // by GlideRoundTransform with 10 as its argument.
        Glide.with(context).load(videoBean.getCover_image()).transform(new GlideRoundTransform(context,10)).into(viewHolder.ivImages);
        viewHolder.tvTitle.setText(videoBean.getTitle());
        // The time text is shown exactly as stored in the bean.
        viewHolder.tvTime.setText(videoBean.getTime());
        return view;
    }

    class ViewHolder {
        ImageView ivImages;
        TextView tvTime;
        TextView tvTitle;
    }
}
