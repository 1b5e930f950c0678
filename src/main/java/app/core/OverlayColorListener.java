/*
 * Color-picked callback for QuataNix that keeps a reference to the overlay edition activity passed
 * in at construction.
 */
package app.core;

import br.com.eltara.OverlayEditionActivity;
import br.com.eltara.componentes.quatanix.QuataNix;

public class OverlayColorListener implements QuataNix.ColorPickedListener {

    public final OverlayEditionActivity activity;

    public OverlayColorListener(OverlayEditionActivity overlayEditionActivity) {
        activity = overlayEditionActivity;
    }
}
