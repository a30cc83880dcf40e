/*
 * Holds a RecyclerView row and lets the row reach back to the adapter that is showing it.
 */
package com.lorrono.tata.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Holder base that keeps the adapter it belongs to.
 */
public class RecyclerItemBaseHolder extends RecyclerView.ViewHolder {
    /**
     * Null until setRecyclerBaseAdapter is called; the holder never sets it itself.
     */
    private RecyclerView.Adapter recyclerBaseAdapter;

    public RecyclerItemBaseHolder(View itemView) {
        super(itemView);
    }

    public RecyclerView.Adapter getRecyclerBaseAdapter() {
        return recyclerBaseAdapter;
    }

    public void setRecyclerBaseAdapter(RecyclerView.Adapter recyclerBaseAdapter) {
        this.recyclerBaseAdapter = recyclerBaseAdapter;
    }
}
