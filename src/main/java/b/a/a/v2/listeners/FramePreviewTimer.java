/*
 * Countdown that steps the overlay preview through video frames. On each tick it works out which
 * frame the elapsed time falls on, then takes that frame from the dialog's image cache or extracts
 * it from the source file and caches it. The frame is then shown in the overlay view. When the
 * countdown ends, control passes to PreviewOverlayDialog.startFrameAnimation.
 */
package b.a.a.v2.listeners;

import android.graphics.Bitmap;
import android.os.CountDownTimer;
import android.util.Log;

import app.media.VideoFileUtils;

import br.com.eltara.views.dialog.PreviewOverlayDialog;

import java.io.File;

public class FramePreviewTimer extends CountDownTimer {
    public final PreviewOverlayDialog dialog;
    public final int totalDuration;
    public final long frameInterval;
    public final File sourceFile;

    public FramePreviewTimer(PreviewOverlayDialog dialog, long millisUntilFinished, long countDownInterval, int totalDuration, long frameInterval, File sourceFile) {
        super(millisUntilFinished, countDownInterval);
        this.dialog = dialog;
        this.totalDuration = totalDuration;
        this.frameInterval = frameInterval;
        this.sourceFile = sourceFile;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // The frame index is the elapsed time divided by the frame interval, truncated. With
        // totalDuration 3000, 2500 ms left and a 100 ms interval, this gives 500 / 100 = frame 5.
        // The result is only right if totalDuration matches the countdown's starting length.
        int loopFrame = (int) ((float) (totalDuration - millisUntilFinished) / (float) frameInterval);
        Log.i("PreviewOverlay", "Frame: " + loopFrame);


        // Frames are cached per overlay code and frame index
        String cacheKey = dialog.overlayDTO.getCode() + "PreviewF" + loopFrame;
        Bitmap tempBitmap = dialog.imageCache.getBitmap(cacheKey);
        if (tempBitmap == null) {
            tempBitmap = VideoFileUtils.getScaledFrame(loopFrame, sourceFile);
            // If no frame can be extracted, the preview dialog is dismissed and this tick shows
            // nothing.
            if (tempBitmap == null) {
                dialog.dismiss();
                return;
            }
            dialog.imageCache.cache.put(cacheKey, tempBitmap);
        }
        dialog.imageViewOverlay.setImageBitmap(tempBitmap);
    }

    @Override
    public void onFinish() {
        PreviewOverlayDialog.startFrameAnimation(dialog);
    }
}
