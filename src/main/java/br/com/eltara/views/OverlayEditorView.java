/*
 * A zoomable image view for painting a mask over baseImage with touch, mouse or stylus. Two
 * bitmaps are kept in step: mask, which is opaque where painted, and resultBitmap, a tinted layer
 * with the painted areas cut out. applyBrush draws the pen circle, or a magic-wand edge bitmap,
 * into both. getCompleteImage then stacks baseImage, resultBitmap, the overlay image with the mask
 * cut out, and the cursor, and the result becomes the displayed image. onTouch saves the mask on a
 * single-finger down, paints on move, hands the mask to the listener on up, and rolls back when a
 * second finger lands. setMask or initCanvas has to run before painting does anything.
 */
package br.com.eltara.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;

import app.core.OverlayEditorCallback;

import br.com.eltara.free.R;
import br.com.eltara.views.image.ZoomImageView;

import app.media.BitmapUtils;
import app.media.VideoFileUtils;

/**
 * Essa view é uma subclasse de ZoomImageView que armazena uma máscara.
 */
public class OverlayEditorView extends ZoomImageView implements View.OnTouchListener,
        ZoomImageView.ZoomListener {
    public Context context;
    public Canvas maskCanvas;
    public Canvas resultCanvas;
    public Paint brushPaint, eraserPaint, clearPaint, overlayPaint, magicPaint,
            outlinePaint, previewPaint;
    public PointF brushPoint;
    /**
     * When true, strokes clear the mask and put the tint back instead of painting.
     */
    public boolean restoreMode = false;
    /**
     * True from a single-pointer down that starts a stroke until up or a second pointer;
     * applyBrush only paints while it is set.
     */
    public boolean isDrawing = false;
    /**
     * Snapshot taken on each down; a multi-touch interruption restores it.
     */
    public Bitmap mask, resultBitmap, baseImage, maskBackup;
    public Paint basePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public DrawListener drawListener;
    public Paint alphaPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Pen radius in screen pixels, derived from penSizeFraction by setPenSize; a smoothness of 0
     * means no blur.
     */
    public int penSize = 0;
    public float penSizeFraction = 20f / 100, penSmoothness = 0;
    public Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Matrix overlayMatrix;
    public Bitmap overlayImage;
    /**
     * Extra uniform scale applied after overlayMatrix when the overlay is drawn.
     */
    public float overlayScale = 1;
    public boolean magicWand = false;
    /**
     * When set, the overlay is drawn with alphaPaint at alpha 100 of 255.
     */
    public boolean transparentMask = false;
    public boolean hovering = false;
    /**
     * Source for edge detection; when null, baseImage is used.
     */
    public Bitmap magicImage = null;

    /**
     * One second after hoverTimer.start, onFinish clears hovering and redraws; getCompleteImage
     * then no longer draws the hover cursor.
     */
    public CountDownTimer hoverTimer = new CountDownTimer(1000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            hovering = false;
            applyBrush();
        }
    };

    public OverlayEditorView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
        setFocusable(true);
        setFocusableInTouchMode(true);

        // DST_OUT removes overlay pixels wherever the mask is opaque.
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        eraserPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        eraserPaint.setColor(Color.WHITE);
        eraserPaint.setAntiAlias(true);
        eraserPaint.setStyle(Paint.Style.FILL);
        // DST_OUT removes the tint from resultBitmap under the brush.
        eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));


        brushPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        brushPaint.setColor(Color.WHITE);
        brushPaint.setAntiAlias(true);
        brushPaint.setStyle(Paint.Style.FILL);
        // With an opaque white source, DST_ATOP gives the result the source's alpha, so painted
        // mask pixels become opaque white, with blurred edges when smoothness is set.
        brushPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP));

        outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        outlinePaint.setStrokeWidth(BitmapUtils.dpToPx(this.context, 1));
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setColor(Color.WHITE);

        previewPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        previewPaint.setStyle(Paint.Style.FILL);
        previewPaint.setStrokeJoin(Paint.Join.ROUND);
        previewPaint.setStrokeCap(Paint.Cap.ROUND);

        alphaPaint.setAlpha(100);

        overlayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        overlayPaint.setColor(VideoFileUtils.getColorCompat(this.context, R.color.mask_color_opacity));
        overlayPaint.setStyle(Paint.Style.FILL);
        // In restore mode, DST_ATOP paints the tint back into resultBitmap under the brush.
        overlayPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP));

        clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        clearPaint.setColor(Color.WHITE);
        clearPaint.setStyle(Paint.Style.FILL);
        // CLEAR makes the mask transparent under the brush in restore mode.
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        magicPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        magicPaint.setColor(Color.WHITE);
        // In restore mode with the wand, DST_OUT removes the edge bitmap's area from the mask.
        magicPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

        // Here the view has no size yet and baseImage is null, so every term is 0 and penSize
        // starts at 1.
        setPenSize(penSizeFraction);

        setOnTouchListener(this);
        setZoomListener(this);

        setOnHoverListener(new OnHoverListener() {
            @Override
            public boolean onHover(View v, MotionEvent event) {
                // Unless a hover is already showing the cursor, the separate brush preview is
                // hidden.
                if (!hovering) {
                    DrawListener dListener = drawListener;
                    if (dListener != null) {
                        ((OverlayEditorCallback) dListener).hideBrushPreview();
                    }
                }

                if (!isDrawing) {
                    int i = event.getActionIndex();
                    int toolType = event.getToolType(i);

                    // Finger hovers are ignored; only a mouse or stylus shows the cursor.
                    if (toolType == MotionEvent.TOOL_TYPE_MOUSE || toolType == MotionEvent.TOOL_TYPE_STYLUS) {
                        Log.i("STYLUS", "Distance: " + event.getSize());

                        float[] coords = new float[]{event.getX(i), event.getY(i)};
                        Matrix m = new Matrix();

                        // The view point is mapped into baseImage pixels through the inverse image
                        // matrix, then shifted by the scroll offset.
                        getImageMatrix().invert(m);
                        m.postTranslate(getScrollX(), getScrollY());
                        m.mapPoints(coords);
                        float x = coords[0];
                        float y = coords[1];
                        brushPoint = new PointF(x, y);
                        hovering = true;
                        // isDrawing is false here, so applyBrush paints nothing and only redraws
                        // with the hover cursor.
                        applyBrush();
                        hoverTimer.start();
                    }
                }

                return false;
            }
        });
    }

    /**
     * Rebuilds both layers from a mask: resultBitmap is a full tint with the mask's area cut out,
     * and mask becomes a mutable copy, so the bitmap passed in is never drawn into.
     */
    private void setMaskResult(@NonNull Bitmap bitmap) {
        resultBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        resultCanvas = new Canvas(resultBitmap);
        resultCanvas.drawColor(VideoFileUtils.getColorCompat(getContext(), R.color.mask_color_opacity));
        resultCanvas.drawBitmap(bitmap, 0, 0, eraserPaint);

        mask = bitmap.copy(bitmap.getConfig(), true);
        maskCanvas = new Canvas(mask);
    }

    /**
     * Desenha uma boliche do tamanho proporcional à View e usa o paint desejado para desenhar
     *
     * @param canvas         Canvas a ser desenhado
     * @param x              Coordenada x do centro da boliche
     * @param y              Coordenada y do centro da boliche
     * @param paintScalarKey Valor numérico (geralmente 1 para um canvas normal, ou o inverso do
     *                       zoomScale caso esteja em um canvas transformado pela Matrix do zoom)
     */
    public void drawBrushCursor(Canvas canvas, float x, float y, float paintScalarKey) {
        // The fill colour shows the mode, and a 1dp white outline is drawn over it.
        if (!restoreMode) {
            previewPaint.setColor(VideoFileUtils.getColorCompat(context, R.color.green_tool_color));
        } else {
            previewPaint.setColor(VideoFileUtils.getColorCompat(context, R.color.mask_color_opacity));
        }

        // With a scalar of 1/zoom on an image-space canvas, the cursor keeps the same size on
        // screen: penSize 40 at zoom 2 gives a radius of 20 image pixels.
        canvas.drawCircle(x, y, penSize * paintScalarKey, previewPaint);
        canvas.drawCircle(x, y, penSize * paintScalarKey, outlinePaint);
    }

    /**
     * Paints only when a stroke is in progress and both layers exist, but always recomposes and
     * displays the image; hover and the timer rely on that to show or hide the cursor.
     */
    public final Bitmap applyBrush() {
        if (brushPoint != null && isDrawing && mask != null && resultBitmap != null) {
            Bitmap maskEdges = null;

            if (magicWand) {
                // The edge bitmap is found around the touch point in image coordinates.
                maskEdges = BitmapUtils.detectEdges(magicImage == null ? baseImage : magicImage,
                        brushPoint.x, brushPoint.y, 15);
            }

            if (restoreMode) {
                if (!magicWand) {
                    // Dividing by the zoom keeps the brush penSize screen pixels wide: penSize 30
                    // at zoom 3 gives a radius of 10 image pixels.
                    maskCanvas.drawCircle(brushPoint.x, brushPoint.y, penSize / getZoomScale(), clearPaint);
                    // Mask and tint are updated in step under the same circle, so no full rebuild
                    // is needed.
                    resultCanvas.drawCircle(brushPoint.x, brushPoint.y, penSize / getZoomScale(), overlayPaint);
                } else {
                    // The edge bitmap is drawn at the origin, so it has to share the mask's pixel
                    // grid; setMaskResult then rebuilds the tint from the changed mask.
                    maskCanvas.drawBitmap(maskEdges, new Matrix(), magicPaint);
                    setMaskResult(mask);
                }
            } else {
                if (!magicWand) {
                    maskCanvas.drawCircle(brushPoint.x, brushPoint.y, penSize / getZoomScale(), brushPaint);
                    resultCanvas.drawCircle(brushPoint.x, brushPoint.y, penSize / getZoomScale(), eraserPaint);
                } else {
                    maskCanvas.drawBitmap(maskEdges, new Matrix(), basePaint);
                    setMaskResult(mask);
                }
            }
        }

        Bitmap combined = getCompleteImage();
        setImageBitmap(combined);

        return combined;
    }

    public void setImageForMagic(Bitmap bitmap) {
        magicImage = bitmap;
    }

    public void setMagicWand(boolean useWand) {
        magicWand = useWand;
    }

    public void setPenSize(float penSizeFraction) {
        // Worked example with a 2000x1000 image: max 2000, inset 10, upper limit 250, range 240;
        // fraction 0.2 gives 10 + 48 = 58. Fractions 0 to 1 span radii 10 to 250, and the radius
        // is at least 1.
        this.penSizeFraction = penSizeFraction;
        int width = getWidth(), height = getHeight();
        // The image's size is preferred over the view's, so the pen scales with the bitmap being
        // edited.
        if (baseImage != null) {
            width = baseImage.getWidth();
            height = baseImage.getHeight();
        }
        int max = Math.max(width, height);
        int inset = (int) (max * 0.01f / 2);
        max = (int) (max * 0.25f / 2);
        max = (max - inset);
        max = Math.max(1, (int) (inset + (max * penSizeFraction)));
        penSize = max;
        // The blur radius depends on penSize, so the filter is rebuilt.
        setPenSmoothness(penSmoothness);
    }

    public void setPenSmoothness(float penSmoothness) {
        BlurMaskFilter blurMaskFilter = null;
        if (penSmoothness != 0)
            blurMaskFilter = new BlurMaskFilter(penSize * 0.5f * penSmoothness, BlurMaskFilter.Blur.NORMAL);
        this.penSmoothness = penSmoothness;
        brushPaint.setMaskFilter(blurMaskFilter);
        eraserPaint.setMaskFilter(blurMaskFilter);
        clearPaint.setMaskFilter(blurMaskFilter);
        overlayPaint.setMaskFilter(blurMaskFilter);
        // The preview paint gets the same filter, so the cursor shows the stroke's softness.
        previewPaint.setMaskFilter(blurMaskFilter);
    }

    public void setRestore(boolean restore) {
        restoreMode = restore;
    }

    public void setTransparentMask(boolean transparentMask) {
        this.transparentMask = transparentMask;
    }

    public void setMask(@NonNull Bitmap maskBitmap) {
        setMaskResult(maskBitmap);
        // Redraws, so a new mask shows at once.
        applyBrush();
    }

    /** Starts the editor on baseImage with an empty (fully transparent) mask of the same size. */
    public void initCanvas() {
        // baseImage has to be assigned before this call.
        setMask(Bitmap.createBitmap(baseImage.getWidth(), baseImage.getHeight(), Bitmap.Config.ARGB_8888));
    }

    public Bitmap getBitmap() {
        return resultBitmap;
    }

    public Bitmap getBrushPreview() {
        // The cursor is centred on a bitmap the size of resultBitmap, with a radius of penSize
        // image pixels.
        Bitmap result = Bitmap.createBitmap(resultBitmap.getWidth(), resultBitmap.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas temp = new Canvas(result);
        drawBrushCursor(temp, result.getWidth() / 2, result.getHeight() / 2, 1);
        return result;
    }

    public Bitmap getCompleteImage() {
        // Locked on this view so only one thread composes at a time.
        synchronized (this) {
            // Without baseImage the result is resultBitmap itself, not a new bitmap.
            if (baseImage != null) {
                Bitmap result = Bitmap.createBitmap(baseImage.getWidth(), baseImage.getHeight(),
                        Bitmap.Config.ARGB_8888);
                Canvas temp = new Canvas(result);

                temp.drawBitmap(baseImage, 0, 0, basePaint);
                if (resultBitmap != null)
                    temp.drawBitmap(resultBitmap, 0, 0, basePaint);

                if (overlayImage != null) {
                    Bitmap overlayResult = Bitmap.createBitmap(baseImage.getWidth(), baseImage.getHeight(),
                            Bitmap.Config.ARGB_8888);
                    Canvas overlayCanvas = new Canvas(overlayResult);

                    // A copy is used so overlayScale is added after the stored transform without
                    // changing overlayMatrix; postScale scales about the origin.
                    Matrix overlayMatrixCopy = new Matrix(overlayMatrix);
                    overlayMatrixCopy.postScale(overlayScale, overlayScale);
                    overlayCanvas.drawBitmap(overlayImage, overlayMatrixCopy,
                            transparentMask ? alphaPaint : basePaint);
                    overlayCanvas.drawBitmap(mask, 0, 0, maskPaint);

                    temp.drawBitmap(overlayResult, 0, 0, basePaint);
                }

                // The cursor is left out in wand mode; 1/zoom keeps it at the brush's on-screen
                // size.
                if (brushPoint != null && (isDrawing || hovering) && !magicWand)
                    drawBrushCursor(temp, brushPoint.x, brushPoint.y, 1 / getZoomScale());

                return result;
            } else {
                return resultBitmap;
            }
        }
    }

    public Bitmap getImageForMagic() {
        return magicImage;
    }

    public Bitmap getMask() {
        return mask;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int i = event.getActionIndex();
        float[] coords = new float[]{event.getX(i), event.getY(i)};
        Matrix m = new Matrix();

        getImageMatrix().invert(m);
        m.postTranslate(getScrollX(), getScrollY());
        m.mapPoints(coords);
        float x = coords[0];
        float y = coords[1];

        // With one pointer, getAction equals the masked action; a second pointer's down arrives as
        // a multi-pointer event and goes to the else branch.
        if (event.getPointerCount() == 1) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Wand taps outside the image end without painting, and returning false leaves
                    // the gesture unconsumed.
                    if (magicWand && (x > baseImage.getWidth() || x < 0
                            || y > baseImage.getHeight() || y < 0)) {
                        isDrawing = false;
                        return false;
                    }

                    if (drawListener != null) {
                        OverlayEditorCallback editorCallback = (OverlayEditorCallback) drawListener;
                        editorCallback.activity.overlayHolderView.getCurrentOverlayView();
                        Bitmap initialMask = editorCallback.activity.overlayEditorView.getMask();
                        // The callback gets an immutable copy of the mask as it was before this
                        // stroke.
                        editorCallback.maskBitmap = initialMask.copy(initialMask.getConfig(), false);
                    }

                    // Saved before painting so a later multi-touch can undo the whole stroke.
                    maskBackup = mask.copy(Bitmap.Config.ARGB_8888, true);
                    brushPoint = new PointF(x, y);
                    isDrawing = true;
                    // A wand edit happens once, on down.
                    Bitmap combined = applyBrush();

                    // OPERAÇÕES COM A LUPA -------------------------
                    if (!magicWand)
                        ((OverlayEditorCallback) drawListener).updateLupa(x, y, combined);
                    return true;
                case MotionEvent.ACTION_MOVE:
                    // Dragging paints only in brush mode.
                    if (isDrawing && !magicWand) {
                        brushPoint = new PointF(x, y);
                        combined = applyBrush();
                        // Operações com a lupa
                        ((OverlayEditorCallback) drawListener).updateLupa(x, y, combined);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (isDrawing) {
                        // Clearing brushPoint before the final applyBrush redraws the image
                        // without the cursor.
                        brushPoint = null;
                        isDrawing = false;

                        if (drawListener != null) {
                            ((OverlayEditorCallback) drawListener).hideBrushPreview();
                        }

                        if (drawListener != null) {
                            ((OverlayEditorCallback) drawListener).applyMask(mask);
                        }
                    }
                    applyBrush();

                    break;
                default:
                    return false;
            }
        } else {
            // A second finger means a zoom gesture: the stroke is cancelled.
            brushPoint = null;

            // Desabilita o pincel se estiver desenhando e desfaz as últimas operações
            if (isDrawing) {
                isDrawing = false;
                // Both layers are rebuilt from the snapshot so the tint matches the restored mask.
                setMaskResult(maskBackup);
                applyBrush();
                maskBackup = null;

                if (drawListener != null) {
                    ((OverlayEditorCallback) drawListener).applyMask(mask);
                }
            }
            if (drawListener != null) {
                ((OverlayEditorCallback) drawListener).hideBrushPreview();
            }

            // Habilita o zoom novamente
            setZoomAtivado(true);
        }

        // Moves and ups are consumed; other single-pointer actions already returned false.
        return true;
    }

    public void setDrawListener(DrawListener drawListener) {
        this.drawListener = drawListener;
    }

    /**
     * This view casts the listener to OverlayEditorCallback, so only that type works here.
     */
    public interface DrawListener {
        void hideBrushPreview();

        void applyMask(Bitmap newMask);

        void updateLupa(float usedX, float usedY, Bitmap mBitmap);
    }
}
