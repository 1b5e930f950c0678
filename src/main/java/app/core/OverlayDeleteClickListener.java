/*
 * Deletes the currently selected text overlay. It removes the stored text record, the item in the
 * tools list and the view in the holder, then updates tracking, controls and the delete button,
 * closes the delete dialog, and finally deletes the font file.
 */
package app.core;

import android.view.View;

import app.data.dao.TextProjectStore;
import br.com.eltara.OverlayTextActivity;
import br.com.eltara.componentes.ui.ToolsHorizontalOverlay;
import br.com.eltara.views.OverlayHolderView;

import com.talranix.eltara.core.beans.TextoProjeto;

import java.io.File;
import java.util.concurrent.CopyOnWriteArrayList;

public class OverlayDeleteClickListener implements View.OnClickListener {

    public final OverlayTextActivity activity;

    public OverlayDeleteClickListener(OverlayTextActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // This needs a current overlay whose holder is a TextoProjeto; its id and font are read
        // before the selection is cleared.
        TextoProjeto dtoHolder = (TextoProjeto) activity.overlayHolderView.getCurrentOverlayView().getDtoHolder();
        TextProjectStore store = TextProjectStore.getInstance();
        long textId = dtoHolder.id;
        // Remove the stored text entry
        synchronized (store) {
            // deleteByIds takes a list, so the single id is wrapped in a one-element list.
            CopyOnWriteArrayList<Long> ids = new CopyOnWriteArrayList<>();
            ids.add(Long.valueOf(textId));
            store.deleteByIds(ids);
        }
        ToolsHorizontalOverlay _itens = activity.overlayItensTools;
        // The current item must be removed before it is set to null; otherwise the removal would
        // have nothing to match.
        _itens.adapter.items.remove(_itens.getItemAtual());
        _itens.setItemAtual(null);
        _itens.adapter.notifyDataSetChanged();
        OverlayHolderView overlayHolderView = activity.overlayHolderView;
        overlayHolderView.removeOverlay(overlayHolderView.currentOverlayView, true);
        activity.overlayHolderView.setCurrentOverlayView(null);
        activity.trackTextEvent(dtoHolder, false);
        activity.setControlsVisible(false);
        activity.updateDeleteButton();
        activity.deleteDialog.dismiss();
        // The font file is deleted last and any failure is ignored, so the overlay stays deleted
        // even if the file cannot be removed.
        try {
            new File(dtoHolder.fontUri.getPath()).delete();
        } catch (Exception ignored) {
        }
    }
}
