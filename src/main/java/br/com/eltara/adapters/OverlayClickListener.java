/*
 * Click handler that finds the OverlayAdapter through the holder's parent RecyclerView and, when a
 * callback is set, asks that callback to pick the overlay media.
 */
package br.com.eltara.adapters;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The "add" tile of the device overlay list: asks the adapter's callback to pick the image or video
 * a new overlay is made from.
 */
public class OverlayClickListener implements View.OnClickListener {
    public final OverlayAdapter.OverlayViewHolder holder;

    public OverlayClickListener(OverlayAdapter.OverlayViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        // The adapter is read from the parent at click time, so the holder needs no adapter
        // reference of its own.
        OverlayAdapter adapter = (OverlayAdapter) ((RecyclerView) holder.itemView.getParent()).getAdapter();
        if (adapter.callback != null) {
            adapter.callback.pickOverlayMedia();
        }
    }
}
