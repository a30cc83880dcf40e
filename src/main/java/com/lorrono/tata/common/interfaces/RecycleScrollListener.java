package com.lorrono.tata.common.interfaces;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Reports each vertical scroll step of a RecyclerView with its pixel delta dy: scrollDown when the
 * content moves on (dy > 0), scrollUp when it moves back (dy < 0).
 */
public class RecycleScrollListener extends RecyclerView.OnScrollListener {
    private OnScrollDirectionListener onScrollDirectionListener;

    public interface OnScrollDirectionListener {
        void scrollUp(int dy);

        void scrollDown(int dy);
    }

    public void setOnScrollDirectionListener(OnScrollDirectionListener listener) {
        this.onScrollDirectionListener = listener;
    }

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        if (onScrollDirectionListener == null) {
            return;
        }
        if (dy > 0) {
            onScrollDirectionListener.scrollDown(dy);
        } else if (dy < 0) {
            onScrollDirectionListener.scrollUp(dy);
        }
    }
}
