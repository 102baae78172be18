/*
 * Supplies one cell per DepartmentBean, showing its title. The count and items come directly from
 * the constructor's list, and an item id equals its position.
 */
package com.valronor.universal.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valronor.universal.R;
import com.valronor.universal.model.DepartmentBean;

import java.util.List;

/**
 * Department grid of the choose_department dialog: one title per cell.
 */
public class DepartmentAdapter extends BaseAdapter {
    private Context context;
    private List<DepartmentBean> list;
    private LayoutInflater inflater;

    public DepartmentAdapter(Context context, List<DepartmentBean> list) {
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
        // Positions stand in for ids, so a click listener gets the list index.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Every call inflates a new cell and ignores convertView, so no cells are reused. This
        // suits only short lists.
        convertView = inflater.inflate(R.layout.item_department, parent, false);
        TextView tvTitle = convertView.findViewById(R.id.item_department_title);
        tvTitle.setText(list.get(position).getTitle());
        return convertView;
    }
}
