/*
 * Lists cached video files from a DownloadInfo list, one row per item showing its name and
 * address. Rows are built fresh on each getView call.
 */
package com.valronor.universal.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valronor.universal.DownloadInfo;
import com.valronor.universal.R;

import java.util.List;

/**
 * 已缓存视频文件的适配器
 */
public class LocalVideoAdapter extends BaseAdapter {
    private Context context;
    private List<DownloadInfo> list;
    private LayoutInflater inflater;

    /**
     * Takes the list before the context, unlike the other adapters here. The list is held by
     * reference, so in-place changes show after notifyDataSetChanged.
     */
    public LocalVideoAdapter(List<DownloadInfo> list, Context context) {
        this.context = context;
        this.list = list;
        this.inflater = LayoutInflater.from(context);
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
        // Each call inflates a new row and ignores convertView.
        convertView = inflater.inflate(R.layout.item_local_video, parent, false);
        DownloadInfo info = list.get(position);
        ((TextView) convertView.findViewById(R.id.item_local_video_name)).setText(info.getName());
        ((TextView) convertView.findViewById(R.id.item_local_video_address)).setText(info.getAddress());
        return convertView;
    }
}
