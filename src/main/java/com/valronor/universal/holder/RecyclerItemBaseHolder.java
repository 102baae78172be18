package com.valronor.universal.holder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Base of the video list's row holders.
 */
public class RecyclerItemBaseHolder extends RecyclerView.ViewHolder {

    /**
     * This adds nothing to ViewHolder. It exists so that row holders share one base type.
     */
    public RecyclerItemBaseHolder(View itemView) {
        super(itemView);
    }
}
