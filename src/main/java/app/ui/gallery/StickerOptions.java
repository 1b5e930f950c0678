/*
 * Feeds a horizontal RecyclerView of layer thumbnails whose size, spacing and current selection
 * come from the shared ToolsHorizontalOverlay. Binding dims every thumbnail except the selected
 * one. Each view holder forwards taps and drag moves to tools.listener with positions and items
 * from the same list. That list is held by reference, so positions always index whatever order it
 * currently has.
 */
package app.ui.gallery;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.sticker.events.StickerItem;
import app.sticker.events.StickerTag;
import br.com.eltara.componentes.ui.ToolsHorizontalOverlay;
import sticker.v2.OnMovedListener;

/**
 * The tool strip's adapter: one square thumbnail per layer. A tap selects the layer (a tap on the
 * selected one brings it to the front), a drag reorders the layers.
 */
public class StickerOptions extends RecyclerView.Adapter<StickerOptions.OverlayViewHolder> {
    public final Context context;
    /**
     * Stored as given, not copied, so any position passed to the listener indexes this same list.
     */
    public List<StickerItem> items;
    public final ToolsHorizontalOverlay tools;
    public StickerTag listener;
    public boolean editable = true;

    public StickerOptions(Context context, List<StickerItem> items, ToolsHorizontalOverlay tools) {
        this.context = context;
        this.items = items;
        this.tools = tools;
    }

    @NonNull
    @Override
    public OverlayViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Views are built in code as tools.itemSize squares with tools.spacing on every side, so
        // changing those values affects only holders created afterwards.
        ImageView view = new ImageView(context);
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(tools.itemSize, tools.itemSize);
        params.setMargins(tools.spacing, tools.spacing, tools.spacing, tools.spacing);
        view.setLayoutParams(params);
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return new OverlayViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull OverlayViewHolder holder, int position) {
        StickerItem item = items.get(position);
        holder.image.setImageDrawable(item.drawable);
        // selected is recomputed on every bind by identity with tools.selectedItem, not by equals.
        item.selected = item == tools.selectedItem;
        // With nothing selected, all thumbnails are opaque. Once a layer is selected, only that
        // one stays at alpha 1 and the rest draw at 0.5.
        holder.image.setAlpha(item.selected || tools.selectedItem == null ? 1f : 0.5f);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class OverlayViewHolder extends RecyclerView.ViewHolder implements OnMovedListener, View.OnClickListener {
        public final ImageView image;

        public OverlayViewHolder(ImageView image) {
            super(image);
            this.image = image;
            image.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // NO_POSITION comes back while the item is being removed or the adapter is mid-update,
            // and the tap is then ignored, as it is when no listener is attached.
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION || tools.listener == null) {
                return;
            }
            StickerItem item = items.get(position);
            // A second tap on the layer that is already selected does not select it again; it asks
            // the listener to bring it to the front.
            if (item == tools.selectedItem) {
                tools.listener.moveToFront(position);
                return;
            }
            // The strip is given the item first, and only then does the listener get the position
            // and this holder.
            tools.setItemAtual(item);
            tools.listener.bind(position, this);
        }

        @Override
        public void onMoved(int from, int to) {
            // Both items are read from the list before the listener runs, so it receives them as
            // they stood before any swap.
            if (tools.listener != null && from != RecyclerView.NO_POSITION && to != RecyclerView.NO_POSITION) {
                tools.listener.swap(from, items.get(from), to, items.get(to));
            }
        }
    }
}
