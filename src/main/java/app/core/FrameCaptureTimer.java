/*
 * Works as a repeating CountDownTimer. Each onTick maps the elapsed time to a frame and a phase t.
 * It reads the activity's current motion values, so edits show on the next tick, and redraws into
 * the shared canvas. onFinish starts the same timer again for an endless loop. The bitmaps, canvas
 * and paint all come from the caller and are reused on every tick.
 */
package app.core;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.CountDownTimer;

import app.preview.TransformConfig;
import br.com.eltara.CameraFXActivity;

/**
 * Plays the camera motion preview: on each tick it draws the blurred copy, then the source moved
 * by the screen's current motion values, and shows the frame; at the end it starts over.
 */
public class FrameCaptureTimer extends CountDownTimer {

    private final CameraFXActivity activity;
    private final float duration;
    private final float frameDelay;
    private final Bitmap source;
    private final float frameCount;
    private final Canvas canvas;
    private final Bitmap sampleBitmap;
    private final Paint paint;
    private final Bitmap outputBitmap;

    public FrameCaptureTimer(CameraFXActivity activity, int millisInFuture, int interval, float duration,
                             float frameDelay, Bitmap source, float frameCount, Canvas canvas,
                             Bitmap sampleBitmap, Paint paint, Bitmap outputBitmap) {
        super(millisInFuture, interval);
        this.activity = activity;
        this.duration = duration;
        this.frameDelay = frameDelay;
        this.source = source;
        this.frameCount = frameCount;
        this.canvas = canvas;
        this.sampleBitmap = sampleBitmap;
        this.paint = paint;
        this.outputBitmap = outputBitmap;
    }

    /** One back-and-forth of an effect whose period is the given share of the clip. */
    private static float wave(float t, float period) {
        // A period that is zero, negative, infinite or NaN turns the effect off instead of
        // dividing by it.
        if (period <= 0 || Float.isInfinite(period) || Float.isNaN(period)) {
            return 0f;
        }
        // A period of 0.5 gives two full swings per clip, and a period of 1 gives one.
        return (float) Math.sin(2 * Math.PI * t / period);
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Elapsed milliseconds over frameDelay give the frame, wrapped at frameCount: duration
        // 3000, 2000 left, a delay of 40 and 30 frames give frame 25 and t = 25/30. Math.max keeps
        // a zero count from dividing by zero.
        float frame = ((duration - millisUntilFinished) / frameDelay) % Math.max(frameCount, 1f);
        float t = frame / Math.max(frameCount, 1f);
        TransformConfig m = activity.motionValues;
        float w = source.getWidth();
        float h = source.getHeight();

        Matrix matrix = new Matrix();
        // Scale swings around 1 + baseScale, with amplitude getPivotY and period getPivotZ.
        float scale = 1f + m.baseScale + m.getPivotY() * wave(t, m.getPivotZ());
        // Scale and rotation both pivot on the source's centre, so the image grows and turns in
        // place.
        matrix.postScale(scale, scale, w / 2, h / 2);
        matrix.postRotate(m.getSkewX() * wave(t, m.getSkewY()), w / 2, h / 2);
        // The horizontal shift adds two swings, each a share of the width; the second takes a
        // quarter of getScaleY as its period.
        float dx = w * m.getZoom() * wave(t, m.getAlpha()) + w * m.getScaleX() * wave(t, m.getScaleY() / 4);
        float dy = h * m.getDepth() * wave(t, m.getOpacity());
        matrix.postTranslate(dx, dy);

        // The blurred copy is drawn first and covers the previous frame; the moved source goes on
        // top.
        canvas.drawBitmap(sampleBitmap, 0, 0, paint);
        canvas.drawBitmap(source, matrix, paint);
        activity.imageCameraFX.setImageBitmap(outputBitmap);
    }

    @Override
    public void onFinish() {
        // Restarting from onFinish makes the preview loop until cancel is called.
        start();
    }
}
