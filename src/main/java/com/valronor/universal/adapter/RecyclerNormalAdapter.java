package com.valronor.universal.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.valronor.universal.R;
import com.valronor.universal.holder.RecyclerItemNormalHolder;
import com.valronor.universal.model.VideoModel;

import java.util.List;

/**
 * Home video feed: one RecyclerItemNormalHolder row per VideoModel (video or ad). The list is kept
 * by reference, since HomeFragment appends to and clears it in place. The context must be the
 * activity, because the holder casts it for its dialogs and shares.
 */
public class RecyclerNormalAdapter extends RecyclerView.Adapter<RecyclerItemNormalHolder> {
    private Context context;
    private List<VideoModel> list;
    private RecyclerItemNormalHolder.BackPlayListener backPlayListener;

    public RecyclerNormalAdapter(Context context, List<VideoModel> list, RecyclerItemNormalHolder.BackPlayListener backPlayListener) {
        this.context = context;
        this.list = list;
        this.backPlayListener = backPlayListener;
    }

    @NonNull
    @Override
    public RecyclerItemNormalHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates with the stored context rather than the parent's, and hands that same context
        // to the holder.
        View view = LayoutInflater.from(context).inflate(R.layout.item_video_list_normal, parent, false);
        return new RecyclerItemNormalHolder(context, view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerItemNormalHolder holder, int position) {
        // Holders are recycled, so position, model and listener are all passed again on every
        // bind.
        holder.onBind(position, list.get(position), backPlayListener);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}
