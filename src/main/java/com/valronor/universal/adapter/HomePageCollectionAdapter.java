/*
 * Shows home-page collection entries as list rows, each with a rounded cover image, the linked
 * video's title and the entry's own title. Each getView call inflates a new row, collects its
 * three views in a holder and binds the item at that position straight from the list.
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

public class HomePageCollectionAdapter extends BaseAdapter {
    private Context context;
    private List<HomePageBean.CollectionBean> list;
    private LayoutInflater inflater;

    public HomePageCollectionAdapter(Context context, List<HomePageBean.CollectionBean> list) {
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
        // The position doubles as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = inflater.inflate(R.layout.item_homepage_collection, parent, false);
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.ivImages = view.findViewById(R.id.item_homepage_collection_cover);
        viewHolder.tvTitle = view.findViewById(R.id.item_homepage_collection_title);
        viewHolder.tvTime = view.findViewById(R.id.item_homepage_collection_time);
        view.setTag(viewHolder);

        HomePageBean.CollectionBean collectionBean = list.get(position);
        // Every row shows the same bundled cover image rather than an image from the item, rounded
        // by GlideRoundTransform with 10 as its argument.
        Glide.with(context).load(R.mipmap.fengmian).transform(new GlideRoundTransform(context,10)).into(viewHolder.ivImages);
        // The title view gets the nested video's title, so an entry whose video is null throws
        // here; the time view gets the collection's own title instead of a time.
        viewHolder.tvTitle.setText(collectionBean.getVideo().getTitle());
        viewHolder.tvTime.setText(collectionBean.getTitle());
        return view;
    }

    class ViewHolder {
        ImageView ivImages;
        TextView tvTime;
        TextView tvTitle;
    }
}
