/*
 * Supplies member-benefit grid cells from a VipRightsBean list. Each getView inflates
 * item_vip_rights, sets the icon from a drawable resource id and fills in the title and subtitle
 * text.
 */
package com.valronor.universal.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valronor.universal.R;
import com.valronor.universal.model.VipRightsBean;

import java.util.List;

/**
 * 会员权益: grid cells with the benefit's icon, title and subtitle.
 */
public class VipRightsAdapter extends BaseAdapter {
    private Context context;
    private List<VipRightsBean> list;
    private LayoutInflater inflater;

    public VipRightsAdapter(Context context, List<VipRightsBean> list) {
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
        // A new cell is inflated on each call and convertView is left aside, so every cell starts
        // from the layout's defaults.
        View view = inflater.inflate(R.layout.item_vip_rights, parent, false);
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.ivImages = view.findViewById(R.id.item_vip_rights_image);
        viewHolder.tvTitle = view.findViewById(R.id.item_vip_rights_title);
        viewHolder.tvText = view.findViewById(R.id.item_vip_rights_text);
        view.setTag(viewHolder);

        VipRightsBean bean = list.get(position);
        // getImages supplies a resource id, so the icon is set directly with setImageResource from
        // app resources rather than loaded through Glide.
        viewHolder.ivImages.setImageResource(bean.getImages());
        viewHolder.tvTitle.setText(bean.getTitle());
        viewHolder.tvText.setText(bean.getText());
        return view;
    }

    /**
     * Holds the icon, title and subtitle views of one cell, stored as its tag.
     */
    class ViewHolder {
        ImageView ivImages;
        TextView tvTitle;
        TextView tvText;
    }
}
