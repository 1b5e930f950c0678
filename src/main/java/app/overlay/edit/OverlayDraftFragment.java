/*
 * Passes its media type, allowed overlay type, overlay data and title listener straight to
 * StickersFragment, and has the public no-argument constructor Android uses to re-create
 * fragments.
 */
package app.overlay.edit;

import app.overlay.edit.browse.OverlayData;
import app.model.MediaType;

import com.talranix.eltara.core.beans.Overlay;

public class OverlayDraftFragment extends StickersFragment {

    public OverlayDraftFragment() {}

    public OverlayDraftFragment(MediaType mediaType, Overlay.MediaType allowedType,
                                OverlayData overlayData,
                                ToolbarTitleListener listener) {
        super(mediaType, allowedType, overlayData, listener);
    }
}
