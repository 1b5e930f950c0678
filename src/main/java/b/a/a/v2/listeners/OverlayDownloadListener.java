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
        // The flag is set first so that a later onFinish skips starting the preview.
        dialog.fail = true;
        dialog.showError(new Exception(messageStringId));
    }

    @Override
    public void onFinish() {
        // A finished download starts the preview only if no failure was reported.
        if (!dialog.fail) {
            dialog.startPreview();
        }
    }
}
