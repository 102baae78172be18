/*
 * Shows home-page journ entries as list rows, each with a rounded first image, a title and a time.
 * Each getView call inflates a new row, collects its views in a holder and binds the item at that
 * position, reading the list directly. The image list of every item must hold at least one entry.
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

public class HomePageJournAdapter extends BaseAdapter {
    private Context context;
    private List<HomePageBean.JournBean> list;
    private LayoutInflater inflater;

    public HomePageJournAdapter(Context context, List<HomePageBean.JournBean> list) {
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
        // The position doubles as the id, so ids shift when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is not reused, so the holder is
        // filled again for each position.
        View view = inflater.inflate(R.layout.item_homepage_journ, parent, false);
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.ivImages = view.findViewById(R.id.item_homepage_journ_cover);
        viewHolder.tvTitle = view.findViewById(R.id.item_homepage_journ_title);
        viewHolder.tvTime = view.findViewById(R.id.item_homepage_journ_time);
        view.setTag(viewHolder);

        HomePageBean.JournBean journBean = list.get(position);
        // Only the first image is used; an empty image list throws IndexOutOfBoundsException.
        Glide.with(context).load(journBean.getImages().get(0)).transform(new GlideRoundTransform(context,10)).into(viewHolder.ivImages);
        // Title and time are shown exactly as stored in the bean, with no formatting here.
        viewHolder.tvTitle.setText(journBean.getTitle());
        viewHolder.tvTime.setText(journBean.getTime());
        return view;
    }

    class ViewHolder {
        ImageView ivImages;
        TextView tvTime;
        TextView tvTitle;
    }
}
