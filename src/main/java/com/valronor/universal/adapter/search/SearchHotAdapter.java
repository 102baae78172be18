/*
 * Supplies hot-search tag cells. getView inflates the shared item_search_tag layout and sets the
 * item's title. The list is read on each call, so changes show after notifyDataSetChanged.
 */
package com.valronor.universal.adapter.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valronor.universal.R;
import com.valronor.universal.model.search.SearchHotBean;

import java.util.List;

/**
 * 热门搜索: one tag cell per item; the list is kept by reference.
 */
public class SearchHotAdapter extends BaseAdapter {
    private Context context;
    private List<SearchHotBean> list;
    private LayoutInflater inflater;

    public SearchHotAdapter(Context context, List<SearchHotBean> list) {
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
        // The id is the position, so ids shift when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast relies on item_search_tag having a TextView as its root view; any other root
        // throws ClassCastException.
        TextView view = (TextView) inflater.inflate(R.layout.item_search_tag, parent, false);
        view.setText(list.get(position).getTitle());
        return view;
    }
}
