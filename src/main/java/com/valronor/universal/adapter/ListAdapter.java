/*
 * Shows the download manager's task list with a progress bar, a percent label and a delete button
 * per task. The constructor takes a snapshot from manager.getAllTask() and registers a download
 * listener. On each callback, or after a delete tap, the list is fetched again and
 * notifyDataSetChanged redraws the rows. Tasks leaving the list are reported to OnDeleteListener,
 * both from the delete button and when a callback reports a task that is no longer downloading.
 */
package com.valronor.universal.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valronor.universal.R;
import com.valronor.universal.download.DownLoadManager;
import com.valronor.universal.download.TaskInfo;

import java.util.List;

/**
 * 缓存任务列表: the download manager's tasks with their progress and a delete button. The list
 * follows the manager (it is the manager's listener).
 */
public class ListAdapter extends BaseAdapter {

    /**
     * A task left the list: deleted, or finished (its file is then in the cache folder).
     */
    public interface OnDeleteListener {
        void onDelete(TaskInfo taskInfo);
    }

    private Context context;
    private DownLoadManager manager;
    private OnDeleteListener onDeleteListener;
    private List<TaskInfo> list;
    private LayoutInflater inflater;

    public ListAdapter(Context context, DownLoadManager manager, OnDeleteListener onDeleteListener) {
        this.context = context;
        this.manager = manager;
        this.onDeleteListener = onDeleteListener;
        this.inflater = LayoutInflater.from(context);
        this.list = manager.getAllTask();
        manager.setDownLoadListener(taskInfo -> {
            list = manager.getAllTask();
            notifyDataSetChanged();
            // A task whose callback says it is no longer downloading goes to onDeleteListener, the
            // same path a delete tap takes.
            if (!taskInfo.isOnDownloading()) {
                onDeleteListener.onDelete(taskInfo);
            }
        });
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
        convertView = inflater.inflate(R.layout.item_download_task, parent, false);
        // getProgress feeds both the bar and the label; for example, 42 sets the bar to 42 and
        // shows "42%".
        TaskInfo taskInfo = list.get(position);
        ((TextView) convertView.findViewById(R.id.item_download_name)).setText(taskInfo.getFileName());
        ((ProgressBar) convertView.findViewById(R.id.item_download_progress)).setProgress(taskInfo.getProgress());
        ((TextView) convertView.findViewById(R.id.item_download_percent)).setText(taskInfo.getProgress() + "%");
        // The click re-reads the list after deleteTask, so the removed task drops out before
        // notifyDataSetChanged. Only then is the listener told.
        convertView.findViewById(R.id.item_download_delete).setOnClickListener(v -> {
            manager.deleteTask(taskInfo.getTaskID());
            list = manager.getAllTask();
            notifyDataSetChanged();
            onDeleteListener.onDelete(taskInfo);
        });
        return convertView;
    }
}
