/*
 * Supplies search-history tag cells. getView inflates item_search_tag and puts the item's desc
 * text on it, while getCount and getItem read the shared list directly.
 */
package com.valronor.universal.adapter.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valronor.universal.R;
import com.valronor.universal.model.search.SearchHistoryBean;

import java.util.List;

/**
 * 搜索历史: one tag cell per item; the list is kept by reference.
 */
public class SearchHistoryAdapter extends BaseAdapter {
    private Context context;
    private List<SearchHistoryBean> list;
    private LayoutInflater inflater;

    public SearchHistoryAdapter(Context context, List<SearchHistoryBean> list) {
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
        // The layout's root must itself be a TextView, otherwise this cast throws
        // ClassCastException. A new view is made on every call.
        TextView view = (TextView) inflater.inflate(R.layout.item_search_tag, parent, false);
        // History items show getDesc, while the hot and label tag adapters show getTitle.
        view.setText(list.get(position).getDesc());
        return view;
    }
}
