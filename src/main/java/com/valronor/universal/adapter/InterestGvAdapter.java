/*
 * Feeds a checkbox grid of sub-interests. Each cell's checked state is read from chooseList when
 * the cell is built, and a tap hands the item and its new state to the ItemCheckListener. The
 * adapter never edits chooseList itself. The listener must add or remove the item and call
 * notifyDataSetChanged so the cells redraw from the updated list.
 */
package com.valronor.universal.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import com.valronor.universal.R;
import com.valronor.universal.model.InterestBean;

import java.util.List;

/**
 * 兴趣领域选择格子：each cell is checked while the shared chooseList holds its item (SonBean
 * compares by id, so saved picks count too); a tap reports the new state to the listener.
 */
public class InterestGvAdapter extends BaseAdapter {
    private Context context;
    private List<InterestBean.SonBean> list;
    private List<InterestBean.SonBean> chooseList;
    private ItemCheckListener itemCheckListener;
    private LayoutInflater inflater;

    /**
     * Called once per tap on a cell; ischeck is the box's state after the tap.
     */
    public interface ItemCheckListener {
        void getCheckListener(InterestBean.SonBean sonBean, boolean ischeck);
    }

    public InterestGvAdapter(Context context, List<InterestBean.SonBean> list, ItemCheckListener itemCheckListener, List<InterestBean.SonBean> chooseList) {
        this.context = context;
        this.list = list;
        this.itemCheckListener = itemCheckListener;
        this.chooseList = chooseList;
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
        convertView = inflater.inflate(R.layout.item_interest_gv, parent, false);
        CheckBox checkBox = convertView.findViewById(R.id.item_interest_gv_cb);
        InterestBean.SonBean bean = list.get(position);
        checkBox.setText(bean.getTitle());
        checkBox.setChecked(chooseList.contains(bean));
        // CompoundButton toggles itself before running its click listener, so isChecked() here
        // already reports the state the tap produced.
        checkBox.setOnClickListener(v -> itemCheckListener.getCheckListener(bean, checkBox.isChecked()));
        return convertView;
    }
}
