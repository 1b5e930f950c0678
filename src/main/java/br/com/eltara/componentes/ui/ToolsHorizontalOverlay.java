/*
 * Shows a horizontal, drag-reorderable list of sticker items, with an optional extra button beside
 * it. The constructor inflates the layout and lets XML attributes override the default spacing,
 * item size, extra-button visibility and wrap-content flag. It then connects the RecyclerView to a
 * reverse-ordered horizontal LinearLayoutManager, a StickerOptions adapter that receives this
 * view, and an ItemTouchHelper driven by ReorderCallback. The selection and the editable flag are
 * stored here, and their setters push each change to the adapter.
 */
package br.com.eltara.componentes.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.core.AudioPlayerAttrs;
import app.ui.gallery.StickerOptions;
import app.sticker.events.StickerItem;
import app.sticker.events.StickerListener;
import app.sticker.events.StickerTag;
import app.touch.ReorderCallback;

import br.com.eltara.free.R;

import com.talranix.eltara.core.beans.Overlay;

import java.util.LinkedList;
import java.util.List;

public class ToolsHorizontalOverlay extends LinearLayout implements StickerTag {


    public final float density;
    public int spacing;
    public int itemSize;
    public StickerItem selectedItem;

    public Overlay.MediaType overlayType;

    public RecyclerView recyclerView;

    public ImageButton extraButton;

    public boolean showExtraButton = false;

    public boolean wrapContent = false;

    public LinearLayoutManager layoutManager;

    public ItemTouchHelper touchHelper;

    public StickerOptions adapter;

    public StickerListener listener;

    public boolean editable = true;

    public ToolsHorizontalOverlay(Context context, @Nullable AttributeSet set) {
        super(context, set);
        density = getContext().getResources().getDisplayMetrics().density;
        // Converts dp to pixels and rounds to the nearest pixel. At density 1.5, 5 dp gives
        // (int)(7.5 + 0.5) = 8 px, and 50 dp on the next line gives 75 px. XML attributes may
        // replace both defaults.
        spacing = (int) (5 * density + 0.5f);
        itemSize = (int) (50 * density + 0.5f);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        setOrientation(LinearLayout.HORIZONTAL);

        inflater.inflate(R.layout.tools_horizontal_overlay, this);

        extraButton = findViewById(R.id.btExtraButton);

        if (set != null) {
            // Attributes are read by their position in the styled-attribute array, and the
            // dp-derived values are the fallbacks. Without an AttributeSet this block is skipped,
            // so showExtraButton keeps its field default of false and the button is removed
            // further down.
            TypedArray typedArray = context.obtainStyledAttributes(set, AudioPlayerAttrs.attrsThird, 0, 0);

            try {
                // Set vars the xml
                showExtraButton = (typedArray.getBoolean(4, true));
                wrapContent = (typedArray.getBoolean(0, false));
                spacing = (typedArray.getInteger(2, spacing));
                itemSize = (typedArray.getDimensionPixelSize(3, itemSize));

            } finally {
                // Recycling inside finally releases the TypedArray even when one of the reads
                // throws.
                typedArray.recycle();
            }
        }

        // reverseLayout is true, so the first item sits at the right end and the list grows toward
        // the left.
        layoutManager = new LinearLayoutManager(context, HORIZONTAL, true);

        recyclerView = findViewById(R.id.toolsHorizontalOverlay);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new StickerOptions(getContext(), new LinkedList<>(), this);
        adapter.listener = this;
        // Copies the flag as it stands at construction; later changes reach the adapter only
        // through setEditable.
        adapter.editable = editable;
        recyclerView.setAdapter(adapter);

        // The cast requires the inflated layout to place the button inside a RelativeLayout.
        // Removing the view frees its space instead of only hiding it.
        if (!showExtraButton) {
            ((RelativeLayout) extraButton.getParent()).removeView(extraButton);
        }

        ReorderCallback touchCallback = new ReorderCallback(adapter);
        touchHelper = new ItemTouchHelper(touchCallback);
        touchHelper.attachToRecyclerView(recyclerView);
    }

    public StickerItem getItemAtual() {
        return selectedItem;
    }

    /**
     * notifyDataSetChanged rebinds every row so the new selection is redrawn; passing null clears
     * the selection.
     */
    public void setItemAtual(@Nullable StickerItem tag) {
        selectedItem = tag;
        this.adapter.notifyDataSetChanged();
    }

    public StickerOptions getAdapter() {
        return adapter;
    }

    /**
     * Returns the adapter's own list reference, so edits made through it change the adapter's data
     * directly.
     */
    public List<StickerItem> getmToolItens() {
        return adapter.items;
    }

    public RecyclerView getListaRecycleView() {
        return recyclerView;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
        adapter.editable = editable;
    }

    public void setListener(StickerListener listener) {
        this.listener = listener;
    }

    public void setOverlayTypeEnum(Overlay.MediaType overlayType) {
        this.overlayType = overlayType;
    }

    public Overlay.MediaType getOverlayTypeEnum() {
        return this.overlayType;
    }
}
