/*
 * Backs the first-level interest menu. Each row shows a category title, and the row whose position
 * equals selectItem gets a white background while all others are transparent.
 */
package com.valronor.universal.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valronor.universal.R;
import com.valronor.universal.model.InterestBean;

import java.util.List;

/**
 * 兴趣领域一级菜单；the selected row is drawn white.
 */
public class InterestLv1Adapter extends BaseAdapter {
    private Context context;
    private List<InterestBean> list;
    private LayoutInflater inflater;
    /**
     * -1 matches no position, so no row is highlighted until setSelectItem is called.
     */
    private int selectItem = -1;            //用于选中改变颜色

    public InterestLv1Adapter(Context context, List<InterestBean> list) {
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
        convertView = inflater.inflate(R.layout.item_interest_lv1, parent, false);
        TextView tvTitle = convertView.findViewById(R.id.item_interest_lv1_name);
        tvTitle.setText(list.get(position).getTitle());
        if (position == selectItem){
            convertView.setBackgroundColor(Color.WHITE);
        }else {
            convertView.setBackgroundColor(Color.TRANSPARENT);
        }
        return convertView;
    }

    /**
     * Only stores the position; the caller must call notifyDataSetChanged so rows are rebuilt with
     * the new highlight. For example, after setSelectItem(2) and a refresh, only the third row is
     * white.
     */
    public void setSelectItem(int selectItem) {
        this.selectItem = selectItem;
    }
}
