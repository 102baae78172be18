/*
 * Turns video search results into list rows. Each getView inflates item_home_search, loads the
 * cover through Glide with a rounded transform, and sets title and time from the HomeSearchBean at
 * that position. The list is held by reference, so a caller that swaps its contents must call
 * notifyDataSetChanged.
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
import com.valronor.universal.model.search.HomeSearchBean;

import java.util.List;

/**
 * 视频搜索结果: cover, title and time of each video found.
 */
public class HomeSearchAdapter extends BaseAdapter {
    private Context context;
    private List<HomeSearchBean> list;
    private LayoutInflater inflater;

    public HomeSearchAdapter(Context context, List<HomeSearchBean> list) {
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
        // Every call builds a new row instead of reusing convertView, so nothing from another
        // result can stay in its views.
        View view = inflater.inflate(R.layout.item_home_search, parent, false);
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.ivCover = view.findViewById(R.id.item_home_search_cover);
        viewHolder.tvTitle = view.findViewById(R.id.item_home_search_title);
        viewHolder.tvTime = view.findViewById(R.id.item_home_search_time);
        view.setTag(viewHolder);

        HomeSearchBean bean = list.get(position);
        // Glide.with(context) ties the load to that context's lifecycle. The argument 5 to
        // GlideRoundTransform is the same one every cover loader in these adapters passes.
        Glide.with(context).load(bean.getCover_image()).transform(new GlideRoundTransform(context, 5)).into(viewHolder.ivCover);
        viewHolder.tvTitle.setText(bean.getTitle());
        viewHolder.tvTime.setText(bean.getTime());
        return view;
    }

    class ViewHolder {
        ImageView ivCover;
        TextView tvTitle;
        TextView tvTime;
    }
}
