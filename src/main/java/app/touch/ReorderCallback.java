/*
 * Supplies ItemTouchHelper with the gesture rules for the StickerOptions list. A long-press drag
 * reorders entries in the adapter's items list, and in a non-grid layout a sideways swipe fades
 * and slides the item. Each drag step swaps the dragged item with its target and tells the dragged
 * view holder through OnMovedListener. clearView restores full opacity after a gesture.
 */
package app.touch;

import android.graphics.Canvas;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import sticker.v2.OnMovedListener;
import app.ui.gallery.StickerOptions;

import java.util.Collections;

/**
 * Drag-to-reorder and swipe callback for the sticker strip (StickerOptions).
 */
public class ReorderCallback extends ItemTouchHelper.Callback {
    public final StickerOptions adapter;

    public ReorderCallback(StickerOptions adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);

        // Resets the alpha that onChildDraw lowers during a swipe, so a view returning to the list
        // is fully visible.
        viewHolder.itemView.setAlpha(1);

        if (viewHolder instanceof OnMovedListener) {
            OnMovedListener listener = (OnMovedListener)viewHolder;
        }
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Grid layouts allow dragging in all four directions and no swipe; other layouts allow
        // horizontal drag plus a swipe toward start or end.
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
            return ItemTouchHelper.Callback.makeMovementFlags(dragFlags, 0);
        } else {
            final int dragFlags = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
            final int swipeFlags = ItemTouchHelper.START | ItemTouchHelper.END;
            return ItemTouchHelper.Callback.makeMovementFlags(dragFlags, swipeFlags);
        }
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        // Items of different view types never swap places.
        if (source.getItemViewType() != target.getItemViewType()) {
            return false;
        }

        int from = source.getAdapterPosition();
        int to = target.getAdapterPosition();
        StickerOptions listAdapter = adapter;
        // The backing list changes first and notifyItemMoved then animates the move, so data and
        // display stay in the same order.
        Collections.swap(listAdapter.items, from, to);
        listAdapter.notifyItemMoved(from, to);

        // The source holder must implement OnMovedListener, since this cast is unchecked.
        OnMovedListener listener = (OnMovedListener)source;
        listener.onMoved(source.getAdapterPosition(),target.getAdapterPosition());

        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

    }

    @Override
    public boolean isLongPressDragEnabled() {
        return true; // Arraste por toque longo
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return true; // Deslize
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            // Opacity falls with distance: on a 400 px wide item, a dX of -100 gives 1 - 100 / 400
            // = 0.75, and a full-width swipe gives 0.
            float alpha = 1 - Math.abs(dX) / viewHolder.itemView.getWidth();
            viewHolder.itemView.setAlpha(alpha);
            viewHolder.itemView.setTranslationX(dX);
        } else {
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }
    }
}
