/*
 * Draws a white outline over the fitted image to mark crop, a rectangle kept in the drawable's own
 * pixel coordinates. setModoAtual and updateCropArea reshape it: an empty rectangle is reset to
 * the whole image, then clipped to the image, fitted around its centre to the mode's ratio and
 * moved back inside. onDraw maps the rectangle through the image matrix and the padding so it
 * lines up with the scaled image.
 */
package br.com.eltara.views.image;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.talranix.eltara.core.beans.Projeto;

/**
 * Shows the project's image with a crop rectangle (in image pixels) held to the current mode's
 * proportion and to the image's bounds.
 */
public class CropImageView extends AppCompatImageView {

    private final RectF crop = new RectF();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Projeto.ProjectMode modoAtual = Projeto.ProjectMode.MODO_LIVRE;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(3f);
        borderPaint.setColor(Color.WHITE);
    }

    public RectF getCrop() {
        // Returns a copy, so callers can change the crop only through setCrop.
        return new RectF(crop);
    }

    public void setCrop(RectF rect) {
        // Stores the rectangle unchanged; it is not clamped until updateCropArea runs.
        crop.set(rect);
    }

    public Projeto.ProjectMode getModoAtual() {
        return modoAtual;
    }

    public void setModoAtual(Projeto.ProjectMode mode) {
        modoAtual = mode;
        updateCropArea();
    }

    /** Width / height the mode asks for; 0 for a free rectangle. */
    private float ratio(float imageW, float imageH) {
        switch (modoAtual) {
            case MODO_QUADRADO:
                return 1f;
            case MODO_ORIGINAL:
                // The caller has already checked that the height is positive.
                return imageW / imageH;
            case MODO_16_9:
                return 16f / 9f;
            case MODO_4_3:
                return 4f / 3f;
            default:
                return 0f;
        }
    }

    /** Clamps the rectangle to the image and fits it, centred, to the mode's proportion. */
    public void updateCropArea() {
        Drawable d = getDrawable();
        // Without a sized drawable the crop is left as it is and only a redraw is requested.
        if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            invalidate();
            return;
        }
        float w = d.getIntrinsicWidth();
        float h = d.getIntrinsicHeight();
        if (crop.width() <= 0 || crop.height() <= 0) {
            crop.set(0, 0, w, h);
        }
        // RectF.intersect leaves crop unchanged when it doesn't overlap the image.
        crop.intersect(0, 0, w, h);
        float r = ratio(w, h);
        if (r > 0) {
            float cx = crop.centerX();
            float cy = crop.centerY();
            float cw = crop.width();
            // The height follows the width first; if that is taller than the rectangle, the width
            // follows the height instead, so a 400x400 crop at 16:9 becomes 400x225.
            float ch = cw / r;
            if (ch > crop.height()) {
                ch = crop.height();
                cw = ch * r;
            }
            // Caps the size against the whole image as well.
            if (cw > w) {
                cw = w;
                ch = cw / r;
            }
            if (ch > h) {
                ch = h;
                cw = ch * r;
            }
            // Keeps the centre where it can but shifts the rectangle to stay inside the image:
            // centre 50 and width 200 on a 1000-wide image give left 0.
            float left = Math.max(0, Math.min(cx - cw / 2, w - cw));
            float top = Math.max(0, Math.min(cy - ch / 2, h - ch));
            crop.set(left, top, left + cw, top + ch);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getDrawable() == null) {
            return;
        }
        RectF onScreen = new RectF(crop);
        Matrix m = new Matrix(getImageMatrix());
        // The image matrix leaves out padding, so the padding is added to match where the view
        // draws the image.
        m.postTranslate(getPaddingLeft(), getPaddingTop());
        m.mapRect(onScreen);
        canvas.drawRect(onScreen, borderPaint);
    }
}
