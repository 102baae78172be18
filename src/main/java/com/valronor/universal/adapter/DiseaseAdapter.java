/*
 * Supplies one grid cell per DiseaseTypeBean, showing its title. Count, item and id all come from
 * the list passed in, with each id equal to the cell's position.
 */
package com.valronor.universal.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valronor.universal.R;
import com.valronor.universal.model.DiseaseTypeBean;

import java.util.List;

/**
 * Tab picker grid of the layout_video_popup: one cell per tab (关注, 推荐, then the diseases), so a
 * cell position is a tab position.
 */
public class DiseaseAdapter extends BaseAdapter {
    private Context context;
    private List<DiseaseTypeBean> list;
    private LayoutInflater inflater;

    public DiseaseAdapter(Context context, List<DiseaseTypeBean> list) {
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
        // Returning the position keeps the id equal to the index in list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each call inflates a new cell and leaves convertView unused, so cells are rebuilt on
        // every pass.
        convertView = inflater.inflate(R.layout.item_disease, parent, false);
        TextView tvTitle = convertView.findViewById(R.id.item_disease_title);
        tvTitle.setText(list.get(position).getTitle());
        return convertView;
    }
}
