/*
 * Adds nothing to StickersFragment: both constructors, including the one taking media types,
 * overlay data and a title listener, simply defer to it.
 */
package app.overlay.edit;

import app.model.MediaType;

import app.overlay.edit.browse.OverlayData;

import com.talranix.eltara.core.beans.Overlay;

public class OverlayTool extends StickersFragment {
    public OverlayTool() {
    }

    public OverlayTool(MediaType mediaType, Overlay.MediaType overlayMediaType, OverlayData overlay, ToolbarTitleListener hostNotifier) {
        super(mediaType, overlayMediaType, overlay, hostNotifier);
    }
}
