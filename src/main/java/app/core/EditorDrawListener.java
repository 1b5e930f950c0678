package app.core;

import br.com.eltara.OverlayEditionActivity;
import sticker.v2.BaseStickerView;

/**
 * Keeps the overlay edition activity; declares no draw-output overrides here.
 */
public class EditorDrawListener implements BaseStickerView.DrawOutputListener {

    public final OverlayEditionActivity activity;

    public EditorDrawListener(OverlayEditionActivity overlayEditionActivity) {
        activity = overlayEditionActivity;
    }

    /**
     * Ends the erase session: the sticker stops sending its frames to the editor view.
     */
    public void finish() {
        activity.overlayView.setDrawOutputListener(null);
    }
}
