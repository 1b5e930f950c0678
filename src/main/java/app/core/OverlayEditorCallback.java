/*
 * Drawing callback that links the overlay editor view to the edition activity. applyMask saves a
 * copy of a finished mask, sets it on the current overlay and records it for undo. updateLupa
 * moves the magnifier away from the touch and sets its zoom from the erase size.
 */
package app.core;

import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.RelativeLayout;

import br.com.eltara.OverlayEditionActivity;
import br.com.eltara.views.OverlayEditorView;

public class OverlayEditorCallback implements OverlayEditorView.DrawListener {

    public Bitmap maskBitmap;
    public final OverlayEditionActivity activity;

    public OverlayEditorCallback(OverlayEditionActivity overlayEditionActivity) {
        activity = overlayEditionActivity;
    }

    @Override
    public void hideBrushPreview() {
        if (activity.brushRepresentation.getVisibility() == View.VISIBLE) {
            activity.brushRepresentation.setVisibility(View.GONE);
        }
        activity.lupaImageView.setVisibility(View.GONE);
    }

    @Override
    public void applyMask(final Bitmap newMask) {
        if (activity.overlayHolderView.getCurrentOverlayView() != null) {
            // A mutable copy with the same config is kept, so the mask that is saved and recorded
            // stays separate from newMask.
            Bitmap cloneMask = newMask.copy(newMask.getConfig(), true);
            Uri maskUri = activity.saveMaskToUri(cloneMask);
            // If saving fails, no mask, undo entry or menu update is applied.
            if (maskUri != null) {
                activity.overlayHolderView.getCurrentOverlayView().setMask(maskUri.getPath());
                activity.applyVelocity(activity.overlayView, activity.overlayProjeto.zoom);
                activity.undoRedoHistory.pushImages(maskBitmap, cloneMask, true);
                activity.updateUndoRedoMenu(activity.optionsMenu);
            }
        }
    }

    @Override
    public void updateLupa(float usedX, float usedY, Bitmap mBitmap) {
        boolean useTopLeftCorner = false;
        // Only a touch in the upper half of the background image moves the magnifier. For example,
        // with the image at y 100 and height 800, a touch at y 300 is above 500.
        if (usedY < activity.imageBackgroundOverlay.getY() + activity.imageBackgroundOverlay.getHeight() / 2.0) {
            if (usedX > (activity.imageBackgroundOverlay.getWidth() / 2.0)) {
                // A touch right of half the width, such as x 700 on an image 1000 wide, puts the
                // magnifier on the left.
                useTopLeftCorner = true;
            }
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) activity.lupaImageView.getLayoutParams();
            if (useTopLeftCorner) {
                // getLeft above 0 means the magnifier is not at the left edge yet, so the params
                // change only when the side actually switches.
                if (activity.lupaImageView.getLeft() > 0) {
                    layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    activity.lupaImageView.setLayoutParams(layoutParams);
                }
            } else {
                if (activity.lupaImageView.getLeft() <= 0) {
                    layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    activity.lupaImageView.setLayoutParams(layoutParams);
                }
            }
        }
        activity.lupaImageView.touchX = usedX;
        activity.lupaImageView.touchY = usedY;
        float maxBrushValue = activity.seekBarEraseSize.getMax();
        // Progress 50 of 100 gives 0.25. At zoom 2 the factor is 0.5, so the magnifier zooms 1.5;
        // at full erase size it reaches half the zoom.
        float progressSensibleValue = (activity.seekBarEraseSize.getProgress() / maxBrushValue) * 0.5f;
        float scaleFactor = activity.overlayEditorView.getZoomScale() * progressSensibleValue;
        activity.lupaImageView.setMagnifier(mBitmap, activity.overlayEditorView.getZoomScale() - scaleFactor);
        activity.lupaImageView.setVisibility(View.VISIBLE);
        if (activity.brushRepresentation.getVisibility() == View.VISIBLE) {
            activity.brushRepresentation.setVisibility(View.GONE);
        }
    }
}
