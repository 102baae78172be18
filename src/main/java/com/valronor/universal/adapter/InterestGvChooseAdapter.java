/*
 * Lists the chosen sub-interests as removable cells. getView shows each item's title and wires its
 * delete control to ItemDeleteListener with that row's item. The list is held by reference and
 * never changed here. The listener has to remove the item from the shared list and call
 * notifyDataSetChanged for the cell to disappear.
 */
package com.valronor.universal.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valronor.universal.R;
import com.valronor.universal.model.InterestBean;

import java.util.List;

/**
 * 已选兴趣领域：the shared chooseList, each cell with a delete control that reports its item.
 */
public class InterestGvChooseAdapter extends BaseAdapter {
    private Context context;
    private List<InterestBean.SonBean> list;
    private ItemDeleteListener itemDeleteListener;
    private LayoutInflater inflater;

    public interface ItemDeleteListener {
        void getDeleteListener(InterestBean.SonBean sonBean);
    }

    public InterestGvChooseAdapter(Context context, List<InterestBean.SonBean> list, ItemDeleteListener itemDeleteListener) {
        this.context = context;
        this.list = list;
        this.itemDeleteListener = itemDeleteListener;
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
        convertView = inflater.inflate(R.layout.item_interest_gv_choose, parent, false);
        TextView tvTitle = convertView.findViewById(R.id.item_interest_choose_title);
        TextView tvDelete = convertView.findViewById(R.id.item_interest_choose_delete);
        InterestBean.SonBean bean = list.get(position);
        tvTitle.setText(bean.getTitle());
        // The lambda captures this row's bean, so the report names the item the cell was built
        // for, even if positions shift before the tap.
        tvDelete.setOnClickListener(v -> itemDeleteListener.getDeleteListener(bean));
        return convertView;
    }
}
