/*
 * Shows disease-type titles as single-text rows and highlights one chosen row. The caller picks
 * the row through setSelectItem, and getView then paints that row white and every other row
 * transparent.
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
import com.valronor.universal.model.DiseaseTypeBean;

import java.util.List;

public class DiseaseLvAdapter extends BaseAdapter {
    private Context context;
    private List<DiseaseTypeBean> list;
    private LayoutInflater inflater;
    /**
     * Starts at -1, which matches no position, so no row is highlighted until setSelectItem is
     * called.
     */
    private int selectItem = -1;            //用于选中改变颜色

    public DiseaseLvAdapter(Context context, List<DiseaseTypeBean> list) {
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
        ViewHolder holder;

        // convertView is ignored and a fresh row is inflated on every call, so the stored holder
        // tag is never read back.
        convertView = inflater.inflate(R.layout.item_disease_lv, parent, false);
        holder = new ViewHolder();
        holder.tvTitle = convertView.findViewById(R.id.item_disease_lv_name);
        convertView.setTag(holder);

        DiseaseTypeBean bean = list.get(position);
        holder.tvTitle.setText(bean.getTitle());

        if (position == selectItem){
            convertView.setBackgroundColor(Color.WHITE);
        }else {
            convertView.setBackgroundColor(Color.TRANSPARENT);
        }


        return convertView;
    }

    /**
     * Only stores the index; the colours change once the list redraws, for example after
     * notifyDataSetChanged.
     */
    public void setSelectItem(int selectItem) {
        this.selectItem = selectItem;
    }

    class ViewHolder{
        TextView tvTitle;

    }
}
