/*
 * Relays overlay download progress to the dialog's progress bar. On failure it marks the dialog as
 * failed and shows the error.
 */
package b.a.a.v2.listeners;

import br.com.eltara.views.dialog.PreviewOverlayDialog;

import app.media.ImageListener;

public class OverlayDownloadListener implements ImageListener {

    public final PreviewOverlayDialog dialog;

    public OverlayDownloadListener(PreviewOverlayDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onProgress(int progress) {
        dialog.progressDownloadOverlay.setProgress(progress);
    }

    @Override
    public void onFailure(String messageStringId) {
        // The flag set here is what onFinish later checks to skip adding the overlay.
        dialog.failed = true;
        // The message string is wrapped as an Exception's message for showError.
        dialog.showError(new Exception(messageStringId));
    }

    @Override
    public void onFinish() {
        // A finished unpack adds the overlay only if no failure was reported.
        if (!dialog.failed) {
            dialog.addOverlay();
        }
    }
}
