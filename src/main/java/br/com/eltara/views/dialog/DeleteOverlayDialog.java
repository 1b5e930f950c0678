/*
 * Shows a full-screen confirmation popup for deleting one overlay from a project, with a looping
 * preview of the overlay's frames while it is open. The caller sets overlayProjeto before calling
 * loadDefaultImage. That method runs a CountDownTimer whose ticks turn elapsed time into a frame
 * index, decode that frame from the overlay's main zip and reuse decoded bitmaps through
 * bitmapCache. When the timer finishes it starts itself again, until dismiss cancels it; onStop
 * then empties the cache.
 */
package br.com.eltara.views.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.CountDownTimer;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.eltara.free.R;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.talranix.eltara.core.beans.Overlay;
import com.talranix.eltara.core.beans.OverlayProjeto;

import app.media.VideoFileUtils;
import app.preview.BitmapCache;

import java.io.File;

public class DeleteOverlayDialog extends Dialog {

    public Activity activity;
    /**
     * Must be set before loadDefaultImage or a delete click, since both read it straight away.
     */
    public OverlayProjeto overlayProjeto;
    /**
     * Must be an OverlayActivity, because the delete click handler casts it to that type.
     */
    public DeleteListener listener;
    /**
     * Only one timer runs at a time: loadDefaultImage cancels the previous one before replacing
     * it, and dismiss cancels the current one.
     */
    public CountDownTimer timer;
    public BitmapCache bitmapCache;

    @BindView(R.id.overlay_name_code)
    public TextView overlayIdLabel;

    @BindView(R.id.overlay_image_del_popup)
    public ImageView imageViewOverlay;

    @BindView(R.id.delete_btn_popup_img_overlay)
    public Button btnConfirmDelete;


    public interface DeleteListener {
    }

    public DeleteOverlayDialog(Activity parent, DeleteListener deleteListener) {

        super(parent);

        this.activity = parent;
        this.listener = deleteListener;

        // Back and outside touches cannot close it, so the popup goes away only through dismiss,
        // which the buttons and a failed frame load call.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        setContentView(R.layout.overlay_delete_popup);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // Binding must follow setContentView so the annotated views exist in the decor view; the
        // enable call below relies on it.
        ButterKnife.bind(this, getWindow().getDecorView());

        btnConfirmDelete.setEnabled(true);

        bitmapCache = new BitmapCache();
    }

    // Loops through the overlay's frames, caching each decoded frame, and restarts when finished
    public final void loadDefaultImage() {

        Overlay overlay = overlayProjeto.overlay;
        final File zipHoles = overlay.getFile(getContext(), Overlay.FileKind.ZIP_MAIN);
        final int frameCount = overlay.frameCount;
        // Milliseconds per frame, truncated: at 30 fps, 1000/30 gives 33, so 60 frames span 1980
        // ms.
        final long frameDelay = (long) (1000.0f / overlay.frameRate);

        if (timer != null) timer.cancel();

        timer = new CountDownTimer(frameCount * frameDelay, frameDelay) {
            @Override
            public void onTick(long millisUntilFinished) {

                // With 50 frames at 25 fps the delay is 40 ms and the timer spans 2000 ms, so a
                // tick with 1960 ms remaining gives (2000 - 1960) / 40 = frame 1.
                int frameIndex = (int) ((float) (frameCount * frameDelay - millisUntilFinished) / frameDelay);
                String k = overlay.name + "PreviewDelete" + frameIndex;
                Bitmap bitmap = bitmapCache.getBitmap(k);
                if (bitmap == null) {
                    bitmap = VideoFileUtils.getScaledFrame(frameIndex, zipHoles);
                    // A frame that cannot be decoded ends the preview by closing the whole dialog.
                    if (bitmap == null) {
                        dismiss();
                        return;
                    }
                    bitmapCache.cache.put(k, bitmap);
                }

                imageViewOverlay.setImageBitmap(bitmap);
            }

            @Override
            public void onFinish() {
                // Starting a new timer here is what makes the preview loop.
                loadDefaultImage();
            }

        }.start();
    }

    @Override
    public void dismiss() {
        // Cancelling first stops later ticks from setting bitmaps or restarting the loop after the
        // dialog is gone.
        if (timer != null) timer.cancel();
        super.dismiss();
    }

    @Override
    public void onStop() {
        // Decoded frames are dropped when the dialog stops, so a later preview decodes them again.
        bitmapCache.cache.evictAll();
        super.onStop();
    }
}
