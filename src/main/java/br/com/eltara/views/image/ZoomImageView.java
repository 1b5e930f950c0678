/*
 * Fits a drawable to the view, then applies a zoom and pan taken from pinch gestures. Touch events
 * go to a ScaleGestureDetector whose listener updates zoomScale, panX and panY, and each change
 * rebuilds the image matrix in updateMatrix. The matrix is also rebuilt when the drawable or the
 * view size changes, so zoom and pan last across both. A gesture only zooms while zoomAtivado is
 * true, and onTouchEvent turns it on as soon as a second finger touches.
 */
package br.com.eltara.views.image;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Image view that fits its image in the centre and, while zoom is enabled, lets two fingers
 * zoom and pan it. A second finger enables zoom by itself; the image matrix always maps image
 * pixels to view pixels, so subclasses invert it to find the touched pixel.
 */
public class ZoomImageView extends AppCompatImageView {

    public interface ZoomListener {
    }

    /**
     * Read by onScaleBegin; when false, the detector ignores the whole gesture.
     */
    public boolean zoomAtivado = false;
    /**
     * Kept in 1..8 by onScale, where 1 is the plain fit.
     */
    public float zoomScale = 1f;
    /**
     * View-pixel translation applied after the zoom, which scales about the view origin.
     */
    public float panX = 0f, panY = 0f;
    /**
     * Focus point of the previous scale event, so each step can follow the fingers.
     */
    public float lastFocusX, lastFocusY;
    public ZoomListener zoomListener;
    public final ScaleGestureDetector scaleDetector;

    public ZoomImageView(Context context) {
        this(context, null);
    }

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                lastFocusX = detector.getFocusX();
                lastFocusY = detector.getFocusY();
                // Returning false makes the detector skip onScale for this gesture.
                return zoomAtivado;
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Clamps the product, so a pinch past 8× or below 1× stops at that limit.
                float newScale = Math.max(1f, Math.min(8f, zoomScale * detector.getScaleFactor()));
                // Zooms about the focus point and follows the fingers' movement.
                float factor = newScale / zoomScale;
                // Keeps the image point that was under the old focus under the new focus. For
                // example, scale 1 to 2, lastFocusX 100, panX 0 and focusX 110 give factor 2 and
                // panX 110 - 100 × 2 = -90; content x 100 then maps to 100 × 2 - 90 = 110.
                panX = detector.getFocusX() - (lastFocusX - panX) * factor;
                panY = detector.getFocusY() - (lastFocusY - panY) * factor;
                lastFocusX = detector.getFocusX();
                lastFocusY = detector.getFocusY();
                zoomScale = newScale;
                updateMatrix();
                return true;
            }
        });
    }

    public void setZoomListener(ZoomListener listener) {
        this.zoomListener = listener;
    }

    public void setZoomAtivado(boolean enabled) {
        this.zoomAtivado = enabled;
    }

    public float getZoomScale() {
        return zoomScale;
    }

    /**
     * Returns to the plain fit but leaves zoomAtivado as it is.
     */
    public void resetZoom() {
        zoomScale = 1f;
        panX = 0f;
        panY = 0f;
        updateMatrix();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Turning zoom on before the detector sees the event lets this same two-finger gesture
        // start zooming.
        if (event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN) {
            setZoomAtivado(true);
        }
        scaleDetector.onTouchEvent(event);
        // Always consumes the event, so the view keeps getting the rest of the gesture.
        return true;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        updateMatrix();
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateMatrix();
    }

    /**
     * Fit-centre matrix, then the zoom and pan on top of it.
     */
    public void updateMatrix() {
        Drawable d = getDrawable();
        // Before layout or without a drawable there is no size to fit, so nothing changes;
        // onSizeChanged and setImageDrawable call this again later.
        if (d == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        Matrix m = new Matrix();
        m.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        // postScale and postTranslate apply after the fit, so zoom and pan work in view pixels.
        m.postScale(zoomScale, zoomScale);
        m.postTranslate(panX, panY);
        setImageMatrix(m);
    }
}
