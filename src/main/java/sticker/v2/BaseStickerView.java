/*
 * Draws one sticker (a still image, a text bitmap or a run of video frames) placed by a center, a
 * scale and a rotation, which getStickerMatrix turns into a matrix. Subclasses supply pixels only
 * through decodeFrame, and fitBitmap sizes the sticker once from the first frame it gets.
 * startAnimation drives a looping CountDownTimer: each tick decodes, flips, caches, filters and
 * fits a frame, then asks for a redraw. onDraw either paints the bitmap, an optional DST_OUT mask
 * and a dashed outline, or hands the bitmap and matrix to an overlay editor view. Locks on this
 * and on frameCache guard the state shared by the timer and the UI.
 */
package sticker.v2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.CountDownTimer;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.core.EditorDrawListener;
import app.sticker.model.Sticker;
import app.sticker.model.StickerContent;

import br.com.eltara.views.OverlayEditorView;

import com.talranix.eltara.core.beans.IBean;

import app.preview.MotionHelper;
import app.preview.BitmapCache;
import app.media.BitmapUtils;
import android.text.TextUtils;

public abstract class BaseStickerView extends View implements StickerView {

    public boolean flipHorizontal = false;
    public boolean flipVertical = false;
    public float imageScale = 1.0F;
    /**
     * Offset that onDraw adds after the sticker matrix, in unscaled units; the setters below keep
     * it here and do not pass it to View's own translation.
     */
    public float translationX = 0.0F;
    public float translationY = 0.0F;
    /**
     * Reused on each draw: a copy of the sticker matrix, then the translation and, when no
     * listener is set, viewScale.
     */
    public final Matrix drawMatrix = new Matrix();
    public DrawOutputListener drawOutputListener;
    public IBean dtoHolder;
    public boolean inEdit = true;
    /**
     * Scale bounds, recomputed by fitBitmap from the first fitted frame and the screen width.
     */
    public float minScale = 0.5F;
    public float maxScale = 1.2F;
    /**
     * Zoom of the whole editing surface: it divides the initial scale and the stroke width, and it
     * scales the drawing in onDraw.
     */
    public float viewScale = 1.0F;

    public CountDownTimer animationTimer;
    /**
     * With DST_OUT set in the constructor, whatever is drawn with this paint erases the
     * destination where the drawn pixels are opaque.
     */
    public Paint clearPaint;
    public Paint alphaPaint;
    public DisplayMetrics displayMetrics;
    public Paint bitmapPaint;
    public Paint strokePaint;
    public Path outlinePath;
    public Paint filterPaint;
    /**
     * Alpha from 0 to 255, passed to bitmapPaint on each draw.
     */
    public int currentAlpha;
    /**
     * Sticker center in the space of getStickerMatrix, before the translation and viewScale that
     * onDraw adds.
     */
    public float xCenter;
    public float yCenter;
    public float currentScale;
    public float currentRotation;
    /**
     * Pixel size of the first frame fitted; it stays fixed until setImageBitmap clears fitted.
     */
    public float overlayWidth;
    public float overlayHeight;
    /**
     * Display width in pixels; fitBitmap measures both portrait and landscape frames against it.
     */
    public int screenWidth;
    public Matrix stickerMatrix;
    @Nullable
    public Bitmap bitmap;
    public boolean fitted;
    /**
     * Holds frames that are decoded and already flipped, keyed by frame; it is also the lock
     * shared by onTick, applyFlip and stop.
     */
    public BitmapCache frameCache;
    public Sticker config;
    @Nullable
    public Bitmap pendingFrame;

    public BaseStickerView(Context context, Sticker config) {
        super(context);
        this.clearPaint = new Paint();
        this.outlinePath = new Path();
        this.filterPaint = new Paint();
        this.currentAlpha = 255;
        this.xCenter = 0.0F;
        this.yCenter = 0.0F;
        this.currentScale = 1.0F;
        this.currentRotation = 0.0F;
        this.overlayWidth = 0.0F;
        this.overlayHeight = 0.0F;
        this.stickerMatrix = new Matrix();
        this.fitted = false;
        this.config = config;
        // With a software layer the view draws into its own offscreen bitmap (1 is
        // View.LAYER_TYPE_SOFTWARE), which keeps the DST_OUT mask from erasing what lies beneath
        // it.
        this.setLayerType(1, null);
        this.setWillNotDraw(false);
        this.frameCache = new BitmapCache();
        this.displayMetrics = this.getResources().getDisplayMetrics();
        this.bitmapPaint = new Paint();
        this.clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        this.alphaPaint = new Paint();
        this.alphaPaint.setAlpha(255);
        this.strokePaint = new Paint();
        this.strokePaint.setColor(-1);
        this.strokePaint.setStyle(Paint.Style.STROKE);
        this.strokePaint.setAntiAlias(true);
        this.strokePaint.setStrokeWidth(4.0F);
        // Dashes 12 px long with 12 px gaps, starting at phase 1.
        DashPathEffect dashPathEffect = new DashPathEffect(new float[]{12.0F, 12.0F}, 1.0F);
        this.strokePaint.setPathEffect(dashPathEffect);
        // This must be set before setImageBitmap below, because fitBitmap reads it.
        this.screenWidth = this.displayMetrics.widthPixels;

        // Runs the subclass's decodeFrame from inside the base constructor, before any subclass
        // field initializer or constructor body has run, so an implementation can rely only on
        // config at this point.
        Bitmap frame = this.decodeFrame(0);
        Bitmap filteredFrame = this.applyFilter(frame);

        // A null frame leaves fitted false, so nothing is drawn until a later fitBitmap.
        this.setImageBitmap(filteredFrame);

    }

    @Override
    public void startAnimation(float speedFactor) {
        // config.rotation serves as frames per second, with 20 when it is zero. Example: 20 fps
        // and speedFactor 1 give frameDelay 50 ms; a duration of 0 becomes 2000 ms, so duration1
        // is 2000 and totalFrames is 40. speedFactor must be non-zero, or the delays become
        // infinite.
        float fps = this.config.rotation == 0.0F ? 20 : this.config.rotation;
        final float frameDelay = 1000.0F / (fps * speedFactor);
        final int duration = this.config.duration == 0 ? 2000 : this.config.duration;
        final float duration1 = (float)duration / speedFactor;
        final float totalFrames = fps * speedFactor * duration1 / 1000.0F;


        // Cancel any earlier timer so that only one loop ticks into this view.
        if(this.animationTimer != null) {
            this.animationTimer.cancel();
        }

        loadPendingFrame();

        // Records the fitted width and the current scale on config, which
        // MotionHelper.computeMotion receives on locked ticks.
        this.config.size =  this.overlayWidth;
        this.config.globalScale = this.currentScale;

        // Counts down duration1 ms in steps of frameDelay; the int casts truncate, so a delay of
        // 50.6 ms becomes 50.
        this.animationTimer = new CountDownTimer((int)duration1, (int)frameDelay) {
            @Override
            public void onFinish() {
                    // Restarting on finish keeps the animation looping until stop or a new
                    // startAnimation cancels it.
                    animationTimer.start();
            }

            @Override
            public void onTick(long millisUntilFinished) {
                // Holding frameCache keeps applyFlip and stop from evicting the cache or changing
                // the flip state in the middle of a tick.
                synchronized (BaseStickerView.this.frameCache) {
                    // Elapsed time divided by the frame period: with duration1 2000 and frameDelay
                    // 50, 1000 ms left gives frame 20.
                    int currentFrame = (int) ((duration1 - millisUntilFinished) / frameDelay); // frame de agora, cerca de

                    Log.i("OVERLAY", "frameAtual: " + currentFrame);
                    // Cache key built from config.identifierId and the frame index.
                    String key = BaseStickerView.this.config.identifierId + currentFrame;
                    Bitmap frameBitmap = BaseStickerView.this.frameCache.getBitmap(key);

                    if (frameBitmap == null) {
                        frameBitmap = BaseStickerView.this.decodeFrame(currentFrame);
                        if (frameBitmap == null) {
                            // A frame that fails to decode skips this tick, and the previous
                            // bitmap stays on screen.
                            return;
                        }

                        // Frames are cached after flipping, which is why applyFlip evicts the
                        // cache.
                        if (BaseStickerView.this.flipVertical || BaseStickerView.this.flipHorizontal) {
                            frameBitmap = BitmapUtils.flipBitmap(frameBitmap, BaseStickerView.this.flipHorizontal, BaseStickerView.this.flipVertical);
                        }

                        BaseStickerView.this.frameCache.cache.put(key, frameBitmap);
                    }

                    if (BaseStickerView.this.config.locked) {
                        // For a locked sticker, MotionHelper updates config for this frame out of
                        // totalFrames.
                        MotionHelper.computeMotion(currentFrame, (int) totalFrames, BaseStickerView.this.config);
                    }

                    // The filter runs after the cache lookup, so each tick with an active filter
                    // builds a new bitmap.
                    frameBitmap = BaseStickerView.this.applyFilter(frameBitmap);

                    // After the first fit this only swaps the bitmap; the sizes and scale bounds
                    // stay as they were.
                    BaseStickerView.this.fitBitmap(frameBitmap);
                    // postInvalidate schedules the redraw from whatever thread the tick runs on.
                    BaseStickerView.this.postInvalidate();
                }
            }
        };
        this.animationTimer.start();
    }

    public void setPlaying(boolean isPlaying) {
    }

    @Override
    public boolean isInEdit() {
        return this.inEdit;
    }

    @Override
    public void setTransform(float x, float y, float scale, float rotation) {
        this.xCenter = x;
        this.yCenter = y;
        this.currentScale = scale;
        this.currentRotation = rotation;
        Log.i("Zoe", "X: " + this.xCenter + " Y:" + this.yCenter);
        this.invalidate();
    }

    @Override
    public boolean containsPoint(PointF point) {
        // Maps the local corners (0,0), (w,0), (0,h) and (w,h) through the affine part of the
        // matrix (values 0 to 5) and ignores the perspective entries. The point must be in that
        // same space, before the translation and viewScale that onDraw adds.
        float[] matrixValues = new float[9];
        getStickerMatrix().getValues(matrixValues);

        float vertice1X = matrixValues[0] * 0 + matrixValues[1] * 0 + matrixValues[2];
        float vertice1Y = matrixValues[3] * 0 + matrixValues[4] * 0 + matrixValues[5];

        float vertice2X = matrixValues[0] * this.overlayWidth + matrixValues[1] * 0 + matrixValues[2];
        float vertice2Y = matrixValues[3] * this.overlayWidth + matrixValues[4] * 0 + matrixValues[5];

        float vertice3X = matrixValues[0] * 0 + matrixValues[1] * this.overlayHeight + matrixValues[2];
        float vertice3Y = matrixValues[3] * 0 + matrixValues[4] * this.overlayHeight + matrixValues[5];

        float vertice4X = matrixValues[0] * this.overlayWidth + matrixValues[1] * this.overlayHeight + matrixValues[2];
        float vertice4Y = matrixValues[3] * this.overlayWidth + matrixValues[4] * this.overlayHeight + matrixValues[5];

        // The corners are reordered as 1, 2, 4, 3 so that neighbouring entries walk around the
        // outline.
        float[] vetorX = new float[]{vertice1X, vertice2X, vertice4X, vertice3X};
        float[] vetorY = new float[]{vertice1Y, vertice2Y, vertice4Y, vertice3Y};

        float pointX = point.x;
        float pointY = point.y;

        // the point is inside when the four triangles it forms with the corners add up to the area of the sticker (Heron's formula)
        final double d12 = Math.hypot(vetorX[0] - vetorX[1], vetorY[0] - vetorY[1]);
        final double d23 = Math.hypot(vetorX[1] - vetorX[2], vetorY[1] - vetorY[2]);
        final double d34 = Math.hypot(vetorX[3] - vetorX[2], vetorY[3] - vetorY[2]);
        final double d41 = Math.hypot(vetorX[0] - vetorX[3], vetorY[0] - vetorY[3]);

        final double d1x = Math.hypot(pointX - vetorX[0], pointY - vetorY[0]);
        final double d2x = Math.hypot(pointX - vetorX[1], pointY - vetorY[1]);
        final double d3x = Math.hypot(pointX - vetorX[2], pointY - vetorY[2]);
        final double d4x = Math.hypot(pointX - vetorX[3], pointY - vetorY[3]);

        final double s1 = (d12 + d1x + d2x) / 2.0;
        final double s2 = (d23 + d2x + d3x) / 2.0;
        final double s3 = (d34 + d3x + d4x) / 2.0;
        final double s4 = (d41 + d4x + d1x) / 2.0;

        final double t1 = Math.sqrt(s1 * (s1 - d12) * (s1 - d1x) * (s1 - d2x));
        final double t2 = Math.sqrt(s2 * (s2 - d23) * (s2 - d2x) * (s2 - d3x));
        final double t3 = Math.sqrt(s3 * (s3 - d34) * (s3 - d3x) * (s3 - d4x));
        final double t4 = Math.sqrt(s4 * (s4 - d41) * (s4 - d4x) * (s4 - d1x));
        final double areaTri = t1 + t2 + t3 + t4;

        // The product of two sides equals the area only while the mapped shape stays a rectangle;
        // the 0.5 tolerance is in squared units of that space.
        final double areaRect = d12 * d23;
        double delta = Math.abs(areaRect - areaTri);

        // A point on an edge can make a Heron product slightly negative; sqrt then gives NaN and
        // the comparison returns false.
        return delta < 0.5;
    }

    /**
     * Acts only when config.layer is non-zero and config.pivot is positive: it draws the frame
     * through a color filter built from those two values into a new bitmap of the same size and
     * config. In every other case it returns the same instance unchanged.
     */
    public final Bitmap applyFilter(Bitmap frameBitmap) {
        if(this.config.layer != 0 && this.config.pivot > 0) {
            filterPaint.setColorFilter(BitmapUtils.createColorFilter(this.config.layer, this.config.pivot, 1.0F));
            Bitmap newBitmap = Bitmap.createBitmap(frameBitmap.getWidth(), frameBitmap.getHeight(), frameBitmap.getConfig());
            Canvas canvas = new Canvas(newBitmap);
            canvas.drawBitmap(frameBitmap, 0.0F, 0.0F, filterPaint);
            return newBitmap;
        }
        return frameBitmap;
    }


    public final void drawPendingFrame(@NonNull Canvas canvas) {
        synchronized (this) {
            // the mask frame is drawn once with DST_OUT, cutting it out of the sticker, and then dropped
            String file = config.getText();
            // With a non-empty path and no mask loaded, the file is read again; because the mask
            // is cleared after each use, every draw reloads it.
            if (!TextUtils.isEmpty(file) && pendingFrame == null) {
                loadPendingFrame();
            }

            if (pendingFrame != null) {
                Matrix matrix = new Matrix();
                // Scales the mask evenly to the canvas width, and its height follows the mask's
                // own aspect ratio; for example, a mask 540 px wide on a canvas 1080 px wide is
                // drawn at 2x.
                float scale = canvas.getWidth() / (float) pendingFrame.getWidth();
                matrix.preScale(scale, scale);
                canvas.drawBitmap(pendingFrame, matrix, clearPaint);
            }

            pendingFrame = null;
        }
    }

    /**
     * Decodes the file named by config text and keeps an immutable ARGB_8888 copy; an empty path
     * or a failed decode leaves pendingFrame as it was.
     */
    public final void loadPendingFrame() {
        String file = config.getText();
        if (!TextUtils.isEmpty(file)) {
            Bitmap frameDiminuto = BitmapFactory.decodeFile(file);
            if (frameDiminuto != null) {
                pendingFrame = frameDiminuto.copy(Bitmap.Config.ARGB_8888, false);
            }
        }
    }

    @Override
    public void finalize() throws Throwable {
        if(this.animationTimer != null) {
            this.animationTimer.cancel();
        }
        super.finalize();
    }


    /**
     * The parameters arrive as vertical then horizontal, while flipBitmap takes horizontal then
     * vertical.
     */
    public void applyFlip(boolean flipVertical, boolean flipHorizontal) {
        boolean changeFlipHorizontal = false;
        boolean changeFlipVertical = false;
        synchronized (this.frameCache) {
            // Only the axes whose state differs are toggled. Flipping the current bitmap along
            // those axes alone brings it to the requested state, because a second flip on an axis
            // undoes the first.
            if(this.flipVertical != flipVertical) {
                this.setFlipVertical(!this.flipVertical);
                changeFlipVertical = true;
            }

            if(this.flipHorizontal != flipHorizontal) {
                this.setFlipHorizontal(!this.flipHorizontal);
                changeFlipHorizontal = true;
            }

            if(changeFlipHorizontal || changeFlipVertical) {
                this.bitmap = BitmapUtils.flipBitmap(this.bitmap, changeFlipHorizontal, changeFlipVertical);
                this.postInvalidate();
            }
            // Cached frames carry the old flip, so they are dropped even when nothing changed.
            this.frameCache.cache.evictAll();
        }
    }

    @Nullable
    public Bitmap getBitmap() {
        return this.bitmap;
    }

    @Override
    public Sticker getConfig() {
        return this.config;
    }

    @Override
    public int getCurrentAlpha() {
        return this.currentAlpha;
    }

    @Override
    public float getCurrentRotation() {
        return this.currentRotation;
    }

    @Override
    public float getCurrentScale() {
        return this.currentScale;
    }

    public DrawOutputListener getDrawOutputListener() {
        return this.drawOutputListener;
    }

    @Override
    public IBean getDtoHolder() {
        return this.dtoHolder;
    }

    public float getImageScale() {
        return this.imageScale;
    }

    public float getMaxScale() {
        return this.maxScale;
    }

    public float getMinScale() {
        return this.minScale;
    }

    @Override
    public float getOverlayHeight() {
        return this.overlayHeight;
    }

    @Override
    public float getOverlayWidth() {
        return this.overlayWidth;
    }

    /**
     * Axis-aligned bounds of the scaled sticker rotated about its center. Since cos(90° - r)
     * equals sin r, the width is |sin r|·H + |cos r|·W and the height is |sin r|·W + |cos r|·H.
     * Example: 100x50 at scale 1, rotation 90 and center (200,200) gives left 175, top 150, right
     * 225, bottom 250. The config offsets and the overlay scale from getStickerMatrix are not part
     * of this box.
     */
    @Override
    public RectF getRect() {
        float scale = this.getCurrentScale();
        float mRectWidth = this.overlayWidth;
        float mRectHeight = this.overlayHeight;
        float finalW = mRectWidth * scale;
        float finalH = mRectHeight * scale;

        float centerX = this.getXCenter();
        float centerY = this.getYCenter();
        float rotation = 360.0F - this.getCurrentRotation();

        double rad = Math.toRadians((double)(90.0F - rotation));
        double rotationRad = Math.toRadians((double)rotation);
        double rWidth = Math.abs(Math.sin(rotationRad) * (double)finalH) + Math.abs(Math.cos(rotationRad) * (double)finalW);
        double rHeight = Math.abs(Math.cos(rad) * (double)finalW) + Math.abs(Math.cos(rotationRad) * (double)finalH);
        float left = (float)((double)centerX - rWidth / 2.0D);
        float top = (float)((double)centerY - rHeight / 2.0D);
        return new RectF(left, top, (float)((double)left + rWidth), (float)((double)top + rHeight));
    }

    @NonNull
    public synchronized Matrix getStickerMatrix() {
        // Returns the single shared stickerMatrix, rebuilt on every call; a caller that keeps it
        // must copy it, as onDraw does into drawMatrix.
        synchronized(this.stickerMatrix) {
            float finalW = this.overlayWidth * this.currentScale;
            float finalH = this.overlayHeight * this.currentScale;
            float left = this.xCenter - finalW / 2.0F;
            float top = this.yCenter - finalH / 2.0F;

            // A local point p maps to rotate(translate(scale(p))). Because preScale applies first,
            // scaling happens about the local origin; the translation then moves the top-left to
            // left/top shifted by config width/height, and the rotation turns about the shifted
            // center.
            this.stickerMatrix.reset();
            this.stickerMatrix.preTranslate(left + this.config.getWidth(), top + this.config.getHeight());
            this.stickerMatrix.postRotate(this.currentRotation + this.config.getRotate(), this.xCenter + this.config.getWidth(), this.yCenter + this.config.getHeight());
            this.stickerMatrix.preScale(this.currentScale, this.currentScale);

            // Overlay stickers get an extra even scale of currentScale·pivotX + 1 about the
            // unshifted center; for example, scale 1 with pivotX 0.2 enlarges by 1.2.
            if(this.config.hasOverlay()) {
                this.stickerMatrix.postScale(this.currentScale * this.config.getPivotX() + 1.0F, this.currentScale * this.config.getPivotX() + 1.0F, this.xCenter, this.yCenter);
            }


            return this.stickerMatrix;
        }
    }

    @Nullable
    public StickerContent.StickerType getType() {
        return this.config == null ? null : this.config.getType();
    }

    public float getViewScale() {
        return this.viewScale;
    }

    @Override
    public float getXCenter() {
        return this.xCenter;
    }

    @Override
    public float getYCenter() {
        return this.yCenter;
    }

    @Override
    public boolean isEnabled() {
        // A view without a parent reports itself as disabled.
        View parent = (View) this.getParent();
        return parent != null && parent.isEnabled() && super.isEnabled();
    }


    /**
     * Only the first call after fitted is cleared measures the bitmap; later calls just swap the
     * bitmap that is drawn.
     */
    public void fitBitmap(Bitmap toFit) {
        synchronized (this) {
            this.bitmap = toFit;
            if (!this.fitted) {
                this.overlayWidth = toFit.getWidth();
                this.overlayHeight = toFit.getHeight();
                // The bounds compare the longer side with the screen width. minScale shrinks that
                // side to an eighth of the screen width, and maxScale grows it to the full width;
                // each is 1 when the side is already below that eighth or above the width.
                // Example: screen 1080 and a 400x300 bitmap: integer division gives 1080/8 = 135,
                // so minScale is 0.3375 and maxScale is 2.7.
                if (this.overlayWidth >= this.overlayHeight) {
                    if (this.overlayWidth < this.screenWidth / 8) {
                        this.minScale = 1.0F;
                    } else {
                        this.minScale = this.screenWidth / 8 * 1.0F / this.overlayWidth;
                    }

                    if (this.overlayWidth > this.screenWidth) {
                        this.maxScale = 1.0F;
                    } else {
                        this.maxScale = this.screenWidth * 1.0F / this.overlayWidth;
                    }
                } else {
                    if (this.overlayHeight < this.screenWidth / 8) {
                        this.minScale = 1.0F;
                    } else {
                        this.minScale = this.screenWidth / 8 * 1.0F / this.overlayHeight;
                    }

                    if (this.overlayHeight > this.screenWidth) {
                        this.maxScale = 1.0F;
                    } else {
                        this.maxScale = this.screenWidth * 1.0F / this.overlayHeight;
                    }
                }

                // The midpoint of the bounds: 1.51875 in the example above.
                final float initialScale = (this.minScale + this.maxScale) / 2.0F;
                // Outside edit mode, the sticker is centered in the view at the mid scale; both
                // values are divided by viewScale, and the center also has the translation that
                // onDraw adds later taken off. In edit mode the center, scale and rotation keep
                // their current values.
                if (!this.inEdit) {
                    this.currentScale = initialScale / this.viewScale;
                    this.xCenter = (float) (this.getWidth() / 2) / this.viewScale - this.translationX;
                    this.yCenter = (float) (this.getHeight() / 2) / this.viewScale - this.translationY;
                    this.currentRotation = 360.0F;
                }

                this.fitted = true;
                this.postInvalidate();
            }
        }
    }

    /**
     * Returns the bitmap for a frame index, or null to skip that frame; it is called from the base
     * constructor with index 0 and from each timer tick.
     */
    public abstract Bitmap decodeFrame(int frameIndex);

    @Override
    public void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);

        float mySS = this.viewScale;
        float x = this.translationX;
        float y = this.translationY;

        // Nothing is drawn until fitBitmap has run.
        if (this.fitted) {
            synchronized (this) {



                // The corners come from the sticker matrix alone; the outline gets its translation
                // and viewScale through the canvas instead.
                Matrix matrix = this.getStickerMatrix();
                float[] matrixValues = new float[9];

                matrix.getValues(matrixValues);
                final float vertice1X = matrixValues[0] * 0 + matrixValues[1] * 0 + matrixValues[2];
                final float vertice1Y = matrixValues[3] * 0 + matrixValues[4] * 0 + matrixValues[5];

                final float vertice2X = matrixValues[0] * this.overlayWidth + matrixValues[1] * 0 + matrixValues[2];
                final float vertice2Y = matrixValues[3] * this.overlayWidth + matrixValues[4] * 0 + matrixValues[5];

                final float vertice3X = matrixValues[0] * 0 + matrixValues[1] * this.overlayHeight + matrixValues[2];
                final float vertice3Y = matrixValues[3] * 0 + matrixValues[4] * this.overlayHeight + matrixValues[5];

                final float vertice4X = matrixValues[0] * this.overlayWidth + matrixValues[1] * this.overlayHeight + matrixValues[2];
                final float vertice4Y = matrixValues[3] * this.overlayWidth + matrixValues[4] * this.overlayHeight + matrixValues[5];

                if (this.bitmap != null && !this.bitmap.isRecycled()) {
                    float size = this.config.size;


                    // drawMatrix applies the translation and then viewScale after the sticker
                    // matrix. This is the same order as canvas.scale followed by canvas.translate
                    // for the outline, so the bitmap and the outline line up.
                    this.drawMatrix.set(matrix);

                    this.drawMatrix.postTranslate(x, y);
                    this.bitmapPaint.setAntiAlias(true);
                    this.bitmapPaint.setAlpha(this.getCurrentAlpha());

                    if(this.drawOutputListener == null) {
                        this.drawMatrix.postScale(mySS, mySS);
                        canvas.save();
                        // setMatrix replaces the canvas matrix entirely, so any transform the
                        // canvas carried is dropped until restore.
                        canvas.setMatrix(this.drawMatrix);
                        canvas.drawBitmap(this.bitmap, 0.0F, 0.0F, this.bitmapPaint);
                        canvas.restore();
                        // The mask is drawn after the bitmap so that DST_OUT erases from it.
                        drawPendingFrame(canvas);
                    }
                    else {
                        Bitmap outputBitmap = this.bitmap;
                        Matrix outputMatrix = this.drawMatrix;
                        // The listener must be an EditorDrawListener. The overlay view receives
                        // this bitmap and the shared drawMatrix object, which in this branch has
                        // no viewScale, and is then asked to apply its brush.
                        OverlayEditorView overlayEditorView = ((EditorDrawListener) this.drawOutputListener).activity.overlayEditorView;
                        synchronized (overlayEditorView) {
                            overlayEditorView.overlayImage = outputBitmap;
                            overlayEditorView.overlayMatrix = outputMatrix;
                        }
                        overlayEditorView.applyBrush();
                    }

                    if (this.inEdit) {
                        // Dividing by viewScale keeps the outline about one density-pixel wide
                        // after canvas.scale.
                        this.strokePaint.setStrokeWidth(this.displayMetrics.density / mySS);
                        if (this.drawOutputListener == null) {

                            if(config.flipped) {
                                drawPendingFrame(canvas);
                            }

                            canvas.save();
                            canvas.scale(mySS, mySS);
                            canvas.translate(x, y);
                            this.outlinePath.reset();
                            this.outlinePath.moveTo(vertice1X, vertice1Y);
                            this.outlinePath.lineTo(vertice2X, vertice2Y);
                            this.outlinePath.lineTo(vertice4X, vertice4Y);
                            this.outlinePath.lineTo(vertice3X, vertice3Y);
                            this.outlinePath.lineTo(vertice1X, vertice1Y);
                            canvas.drawPath(this.outlinePath, this.strokePaint);
                            canvas.restore();
                        }
                    }
                }
            }
        }

    }

    public void setConfig(Sticker config) {
        this.config = config;
    }

    @Override
    public void setCurrentAlpha(int alpha) {
        this.currentAlpha = alpha;
    }

    public void setCurrentScale(float currentScale) {
        this.currentScale = currentScale;
    }

    public void setDrawOutputListener(DrawOutputListener drawOutputListener) {
        synchronized (this) {
            this.drawOutputListener = drawOutputListener;
        }
    }

    @Override
    public void setDtoHolder(IBean dtoHolder) {
        this.dtoHolder = dtoHolder;
    }

    public void setFlipHorizontal(boolean flipHorizontal) {
        this.flipHorizontal = flipHorizontal;
    }

    public void setFlipVertical(boolean flipVertical) {
        this.flipVertical = flipVertical;
    }

    /**
     * Clearing fitted makes fitBitmap measure the bounds again from this bitmap; null leaves the
     * view unfitted and blank.
     */
    public synchronized void setImageBitmap(@Nullable Bitmap bitmap) {
        this.fitted = false;
        if(bitmap != null) {
            this.fitBitmap(bitmap);
            this.postInvalidate();
        }
    }

    @Override
    public void setInEdit(boolean inEdit) {
        this.inEdit = inEdit;
        this.invalidate();
    }

    /**
     * The mask path is stored as config text, which drawPendingFrame and loadPendingFrame read.
     */
    @Override
    public void setMask(@Nullable String text) {
        synchronized (this) {
            this.config.setText(text);
        }
        this.invalidate();
    }

    /**
     * Stores the offset that onDraw uses without calling View.setTranslationX, so the view's own
     * position does not change.
     */
    @Override
    public void setTranslationX(float translationX) {
        this.translationX = translationX;
        this.postInvalidate();
    }

    @Override
    public void setTranslationY(float translationY) {
        this.translationY = translationY;
        this.postInvalidate();
    }

    @Override
    public void setViewScale(float viewScale) {
        this.viewScale = viewScale;
        this.postInvalidate();
    }

    @Override
    public void stop() {

        // The frameCache lock means no tick runs while the timer, the cache and the mask are
        // cleared; a later startAnimation loads the mask again and refills the cache.
        synchronized (this.frameCache) {
            if (this.animationTimer != null) {
                this.animationTimer.cancel();
            }

            this.setPlaying(false);

            this.frameCache.cache.evictAll();
            this.pendingFrame = null;
        }


    }

    /**
     * Has no methods: onDraw only tests it for null and casts it to EditorDrawListener.
     */
    public interface DrawOutputListener {
    }
}
