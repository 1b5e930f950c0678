/*
 * Zoomable image view where the user paints a translucent mask over a bitmap with a soft round
 * brush. It keeps three bitmaps: originalBitmap, a copy of the loaded image; drawBitmap, the mask
 * at the same size; and backupBitmap, a snapshot of the mask taken when a stroke starts. Each
 * refresh draws the original, then the mask at the preference alpha, then an optional brush
 * cursor, and hands the result to the zoom view. Touches are mapped to bitmap coordinates through
 * the inverted image matrix. One finger stamps circles and reports to the DrawListener, while a
 * second finger cancels the stroke and enables zoom. setImageBitmap must run before drawing,
 * because it creates the mask.
 */
package br.com.eltara.componentes;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BlurMaskFilter;
import android.graphics.BlurMaskFilter.Blur;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.FloatRange;
import androidx.annotation.Nullable;

import app.media.BitmapUtils;
import app.media.DisplayPrefs;
import app.ui.DrawerHoverListener;

import br.com.eltara.views.image.ZoomImageView;

public class DrawerView extends ZoomImageView implements View.OnTouchListener
{
    /**
     * Opacity of the mask in the composed image, from 0 to 1. The constructor replaces this value
     * with the stored preference divided by 255.
     */
    public float alpha = 0.70f;
    /**
     * Blur fraction from 0 to 1. The blur radius is radius × fraction × 0.5.
     */
    public float blurHardness = 0.5f;
    /**
     * Brush radius in bitmap pixels at zoom 1. setRadio keeps it in the range 1 to 100.
     */
    public int radius = 49;
    public int color= Color.RED;
    public float touchX;
    public float touchY;
    /**
     * True from a one-finger down until up or a second finger. While true, hover changes do not
     * redraw.
     */
    public boolean drawing = false;
    /**
     * Wall-clock start of the stroke, used to tell a tap from a stroke when a second finger lands.
     */
    public long touchStartTime;
    public boolean eraseMode = false;
    /**
     * When false, one-finger touches do not paint, but the zoom view still gets every event.
     */
    public boolean drawActive = true;

    public Paint bitmapPaint;
    public Paint brushPaint;
    /**
     * Paint for the cursor preview only. Its color is set on each cursor draw, and its transfer
     * mode stays the DST_ATOP set at construction.
     */
    public Paint brushPaintCopy;
    public Paint overlayPaint;
    public Paint strokePaint;

    public BlurMaskFilter blurFilter;

    public Bitmap backupBitmap;
    public Bitmap originalBitmap;
    public Bitmap drawBitmap;

    public DrawListener drawListener;

    // Stylus/mouse hover (DrawerHoverListener): the cursor is shown at the hovered pixel until one
    // second after the last hover movement.
    public boolean hoverDisabled = false;
    public boolean hovering = false;
    public Path hoverCursor = new Path();
    public float hoverX;
    public float hoverY;
    /**
     * One-shot timer of one second. When it finishes, hovering is turned off and the image is
     * redrawn without the cursor.
     */
    public CountDownTimer hoverTimer = new CountDownTimer(1000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            setHoverActive(DrawerView.this, false);
        }
    };

    /**
     * Static, so the hover listener and the timer can call it with the view. It is skipped during
     * a stroke or before an image is loaded. Otherwise the cursor position moves to the last hover
     * point, and the image is redrawn with or without the cursor.
     */
    public static void setHoverActive(DrawerView drawer, boolean active) {
        drawer.hovering = active;
        if (drawer.drawing || drawer.originalBitmap == null) {
            return;
        }
        drawer.touchX = drawer.hoverX;
        drawer.touchY = drawer.hoverY;
        drawer.refreshImage(active);
    }

    public interface DrawListener {
        void onDrawStart(float x, float y, Bitmap cursor);
        void onDrawMove(float x, float y, Bitmap cursor);
        void onDrawEnd(Bitmap drawed);
        void onTap();
        void onPointDown(float x, float y);
    }

    public DrawerView(final Context context, @Nullable final AttributeSet attrs)
    {
        super(context, attrs);

        bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        this.setFocusable(true);
        this.setFocusableInTouchMode(true);
        this.setOnTouchListener(this);

        overlayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        brushPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        brushPaint.setStyle(Paint.Style.FILL);
        brushPaint.setColor(color);
        // DST_ATOP keeps the mask's existing color where it is already painted and adds the brush
        // color only where the mask is empty, inside the brush coverage.
        brushPaint.setXfermode(new PorterDuffXfermode(Mode.DST_ATOP));
        brushPaintCopy = new Paint(brushPaint);
        // Must come after both brush paints exist, because it sets the mask filter on each.
        setBlurHardness(blurHardness);

        // For example, a stored value of 178 gives an alpha of about 0.70, and the paint alpha
        // goes back to 178.
        alpha = DisplayPrefs.getMaskAlpha(getContext()) / 255.0f;
        bitmapPaint.setAlpha((int)(alpha * 255));

        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // One-dp white outline drawn around the cursor circle.
        strokePaint.setStrokeWidth(BitmapUtils.dpToPx(getContext(), 1.0f));
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(Color.WHITE);

        setOnHoverListener(new DrawerHoverListener(this));
    }

    /**
     * Stamps the brush on the mask at the given point and refreshes the view with the cursor
     */
    public Bitmap stampCursor(final float x, final float y)
    {
        // Paints directly into the mask, so drawBitmap must exist.
        final Canvas canvas = new Canvas( drawBitmap );
        // Dividing by zoom keeps the brush the same size on screen. For example, radius 49 at zoom
        // 2 stamps 24.5 bitmap pixels.
        final float radius = (this.radius / this.getZoomScale());
        canvas.drawCircle(x, y, radius, brushPaint);
        return refreshImage(true);
    }

    public Bitmap createCursorBitmap(float scale)
    {
        Bitmap fingerBitmap = null;

        if (drawBitmap != null)
        {
            // The side is three radii, which leaves room for the blurred edge. For example, radius
            // 49 gives a 147-pixel square centered at 73,73.
            final int bitmapDimension = radius * 3;

            fingerBitmap = Bitmap.createBitmap(bitmapDimension, bitmapDimension, drawBitmap.getConfig());
            final Canvas fingerCanvas = new Canvas(fingerBitmap);

            // In erase mode the preview is green, because the CLEAR brush has no visible color.
            if (eraseMode) {
                brushPaintCopy.setColor(Color.GREEN);
            } else {
                brushPaintCopy.setColor(color);
            }

            fingerCanvas.drawCircle(bitmapDimension/2, bitmapDimension/2, radius * scale, brushPaintCopy);

            fingerCanvas.drawCircle(bitmapDimension/2, bitmapDimension/2, radius * scale, strokePaint);
        }

        return fingerBitmap;
    }

    public final Bitmap composeBitmap(boolean cursor)
    {
        // Builds on a bitmap created from the original, so the mask and cursor layers are added on
        // top of the unpainted image.
        final Bitmap finalBitmap = Bitmap.createBitmap(originalBitmap);
        final Canvas canvas = new Canvas(finalBitmap);

        // put draw
        canvas.drawBitmap(drawBitmap, 0.0f, 0.0f, bitmapPaint);

        // put finger draw only if need
        if (cursor)
        {
            // The same 1/zoom scale as stampCursor, so the preview circle matches the stamped
            // size.
            final Bitmap fingerBitmap = createCursorBitmap(1.0f / this.getZoomScale());

            final int dw = fingerBitmap.getWidth() / 2;
            final int dh = fingerBitmap.getHeight() / 2;

            // Offsets by half the cursor size so the circle is centered on touchX and touchY.
            canvas.drawBitmap(fingerBitmap, touchX - dw, touchY - dh, overlayPaint);
        }

        return finalBitmap;
    }

    /**
     * Get the mask bitmap being drawn
     * @return the drawed mask
     */
    public Bitmap getDraw() {
        return drawBitmap;
    }

    public final Bitmap refreshImage(boolean cursor)
    {
        final Bitmap bitmap = composeBitmap(cursor);
        // Uses the parent's setImageBitmap on purpose. This class's override would store the
        // composed image, mask included, as the new original.
        super.setImageBitmap(bitmap);
        return bitmap;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        // Pay attention that zoom image view must process touch event
        super.onTouchEvent(event);

        // zoom enabled on "ACTION_POINTER_DOWN" action
        // so, we cancel the bruch movement on it

        final int id = event.getActionIndex();
        final float[] point = new float[] { event.getX(id), event.getY(id) };

        final Matrix offset = new Matrix();
        // The inverted image matrix plus scroll maps screen points to bitmap pixels. With scale 2,
        // a translation of 100,0 and no scroll, the touch 300,50 becomes 100,25.
        getImageMatrix().invert(offset);
        offset.postTranslate(getScrollX(), getScrollY());
        offset.mapPoints(point);
        touchX = point[0];
        touchY = point[1];

        if (event.getPointerCount() == 1)
        {
            if (drawActive)
            {
                switch (event.getAction())
                {
                    case MotionEvent.ACTION_DOWN:

                        touchStartTime = System.currentTimeMillis();
                        // Snapshot of the mask for the restore that runs when a second finger
                        // lands quickly. It requires drawBitmap to exist.
                        backupBitmap = drawBitmap.copy(Config.ARGB_8888, true);
                        drawing = true;

                        final Bitmap cursor = stampCursor(touchX, touchY);

                        if (drawListener != null) {
                            drawListener.onDrawStart(touchX, touchY, cursor);
                        }

                        return true;

                    case MotionEvent.ACTION_MOVE:

                        if (drawing)
                        {
                            final Bitmap cursor2 = stampCursor(touchX, touchY);
                            // This call has no null check, so a listener must be set before a
                            // stroke moves.
                            drawListener.onDrawMove(touchX, touchY, cursor2);
                        }

                        return true;

                    case MotionEvent.ACTION_UP:

                        if (drawing)
                        {
                            drawing = false;
                            if (drawListener != null) {
                                drawListener.onDrawEnd(drawBitmap);
                            }
                        }

                        return true;
                }
            }
        }
        else
        {
            // 2 fingers down drawing canceled;
            if (drawing)
            {
                // drawing canceled resotre!
                drawing = false;
                // Holds seconds. For example, a second finger 300 ms after the down gives 0.3,
                // which is treated as a tap.
                final float touchTimeMs = (System.currentTimeMillis() - touchStartTime) / 1000.0f;
                if (touchTimeMs < 0.5f)
                {
                    // restore!
                    setDraw(backupBitmap);
                    backupBitmap = null;

                    if (drawListener != null) {
                        drawListener.onTap();
                    }
                }
                else
                {
                    // A longer stroke is kept and reported as finished.
                    if (drawListener != null) {
                        drawListener.onDrawEnd(drawBitmap);
                    }
                }
            }

            setZoomAtivado(true);
        }

        return false;
    }

    public void setBlurHardness(@FloatRange(from = 0.0, to = 1.0) float hardnessPerCent)
    {
        // The fraction is stored so setRadio can rebuild the blur when the radius changes.
        blurHardness = hardnessPerCent;

        if (hardnessPerCent > 0)
        {
            // For example, radius 49 at 0.5 gives a blur radius of 12.25.
            float hardness = radius * hardnessPerCent * 0.5f;

            Log.i("PARALLAX", "hardnessPerCent: " + hardnessPerCent + " hardness:" + hardness);

            blurFilter = new BlurMaskFilter(hardness, Blur.NORMAL);
            brushPaint.setMaskFilter(blurFilter);
            brushPaintCopy.setMaskFilter(blurFilter);
        }
        else
        {
            // Zero removes the blur, which gives a hard-edged brush.
            brushPaint.setMaskFilter(null);
            brushPaintCopy.setMaskFilter(null);
        }
    }

    public void setColor(@ColorInt int color)
    {
        this.color = color;
        // Only the stamping paint changes here. The cursor paint picks up the color when it is
        // drawn.
        this.brushPaint.setColor(color);
    }

    public void setDraw(Bitmap bitmap)
    {
        // if null = empty background
        if (bitmap == null && originalBitmap != null) {
            // A null argument means an empty mask the size of the original. With no original
            // loaded, null cannot be handled.
            bitmap = Bitmap.createBitmap(originalBitmap.getWidth(),
                    originalBitmap.getHeight(),
                    originalBitmap.getConfig());
        }

        // Works on a mutable copy, so the caller's bitmap is never painted.
        drawBitmap = bitmap.copy(bitmap.getConfig(), true);
        refreshImage( false );
    }

    public void setDrawActived(boolean active) {
        drawActive = active;
    }

    public void setDrawerListener(DrawListener listener) {
        this.drawListener = listener;
    }

    public void setEraseMode(boolean enabled)
    {
        this.eraseMode = enabled;

        if (enabled)
        {
            // CLEAR makes the mask transparent under the brush, which uncovers the image. The
            // brush color is ignored in this mode.
            final PorterDuffXfermode transparent = new PorterDuffXfermode(Mode.CLEAR);
            brushPaint.setXfermode(transparent);
        }
        else
        {
            final PorterDuffXfermode opaque = new PorterDuffXfermode(Mode.DST_ATOP);
            brushPaint.setXfermode(opaque);
        }
    }

    @Override
    public void setImageBitmap(Bitmap bitmap)
    {
        // Keeps a mutable copy as the unpainted base for every later composition.
        this.originalBitmap = bitmap.copy(bitmap.getConfig(), true);

        // The mask is created only on the first image. Later images keep the existing mask and its
        // size.
        if (this.drawBitmap == null) {
            this.drawBitmap = Bitmap.createBitmap(bitmap.getWidth(),
                    bitmap.getHeight(),
                    bitmap.getConfig());
        }

        Bitmap composed = composeBitmap(false);
        super.setImageBitmap(composed);
    }

    /**
     * One-shot timer of one second. When it finishes, it redraws with the cursor only if a stroke
     * is still in progress.
     */
    public CountDownTimer holdTimer = new CountDownTimer(1000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            refreshImage(drawing);
        }
    };

    public void setRadio(@FloatRange(from = 0.0, to = 1.0) float percentual)
    {
        // min -> max
        float newRadius = percentual * 99;

        this.radius = (int) newRadius + 1;

        // Rebuilds the blur, since the blur radius depends on the brush radius.
        setBlurHardness(this.blurHardness);
    }
}
