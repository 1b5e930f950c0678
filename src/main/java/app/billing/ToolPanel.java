/*
 * Holds the editor's tool panel as one shared instance. It binds the host activity's tool buttons,
 * seek bars and sub-tool panels, tracks which tool mode is active, and turns touches into mask
 * edits and mesh-point selections. getInstance must run first: it rebinds the activity and project
 * and reruns initViews, which builds a fresh Brush and drops any current mask. Touch code calls
 * addToMask or removeFromMask for the mask tools and addStrokePoint and resetStroke for selection,
 * all reading the preview bitmap and mesh held by PreviewController.instance. Clicks go through
 * onClick, and preview work reaches the host activity through listener cast to
 * ActivityToolCallback, so listener must be set before tools are used.
 */
package app.billing;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.ColorInt;
import androidx.core.content.res.ResourcesCompat;

import app.core.SpeedCommitTask;
import app.core.SpeedPreviewTask;
import app.media.BitmapUtils;
import app.media.DisplayPrefs;
import app.media.VideoFileUtils;
import app.preview.PreviewController;
import app.segment.render.SegmentationRenderer;
import parallax.view.ParallaxManager;
import app.touch.ItemSwipeListener;
import app.ui2.AppUtils;

import br.com.eltara.AudioActivity;
import br.com.eltara.CameraFXActivity;
import br.com.eltara.ColorAdjustActivity;
import br.com.eltara.CropActivity;
import br.com.eltara.JavaActivity;
import br.com.eltara.ActivityToolCallback;
import br.com.eltara.OverlayActivity;
import br.com.eltara.OverlayTextActivity;
import br.com.eltara.ParallaxEffectActivity;
import br.com.eltara.SkyActivity;
import br.com.eltara.TutorialActivity;
import br.com.eltara.componentes.audio.AudioPlayer;
import br.com.eltara.componentes.audio.AudioSelectToolView;
import br.com.eltara.free.R;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.talranix.eltara.core.beans.Audio;
import com.talranix.eltara.core.beans.Ponto;
import com.talranix.eltara.core.beans.Projeto;

import java.text.NumberFormat;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Acts as the click listener for every top-level tool button, the delete button and the tutorial
 * button. Sub-tool buttons get their own anonymous listeners in initViews.
 */
public class ToolPanel implements View.OnClickListener {

    //singleton
    public static ToolPanel instance;

    /**
     * Rebound on every getInstance call. Brush and initViews read it, so it must be set before
     * either runs.
     */
    public Activity activity;

    /**
     * May be null. The magic-mask paths then skip the segmentation and AI render steps and detect
     * edges on the raw preview bitmap.
     */
    public Projeto project;
    //panel buttons
    public ImageButton motionButton, stabilizeButton, sequenceButton, selectButton, maskButton,
            audioButton, cropButton, overlayButton, skyButton, parallaxButton, cameraFxButton,
            textButton, colorAdjustButton;
    //pen thumb
    public Paint strokePaint, circlePaint, fillPaint;
    /**
     * Replaced by a new Brush on each initViews call, which also drops the mask bitmap it held.
     */
    public Brush brush;


    /**
     * Inner (non-static) class so its constructor can read the enclosing panel's activity for the
     * mask alpha and color preferences. It owns the mask bitmap and its canvas, plus the paints
     * used to draw into them.
     */
    public class Brush {
        /* Brush softness */
        public float softness;

        /**
         * Built once from the initial softness of 0.1. Mask edits replace erasePaint's filter
         * through createBlurFilter, which scales the radius with pen size and preview scale.
         */
        public BlurMaskFilter blurFilter;
        /**
         * DST_IN keeps the destination only where this paint's source is opaque.
         */
        public Paint maskPaint;
        /**
         * One paint is reused for both adding and removing. Callers switch its xfermode between
         * null, DST_IN, DST_OUT and CLEAR before each draw, so its state after any mask edit
         * depends on the last step run. The red color matters only for its opacity in the mask.
         */
        public Paint erasePaint;
        /**
         * Stays null until the first addToMask call or a setMaskBitmap call. It is sized to the
         * preview bitmap, so brush coordinates must be in preview-bitmap pixels.
         */
        public Bitmap maskBitmap;

        /**
         * Always bound to the current maskBitmap. setMaskBitmap and addToMask create them
         * together.
         */
        public Canvas maskCanvas;


        public Brush(){
            softness   = 0.1f;
            blurFilter = new BlurMaskFilter(softness, BlurMaskFilter.Blur.NORMAL);
            maskPaint  = new Paint(Paint.ANTI_ALIAS_FLAG);
            maskPaint.setAntiAlias(true);
            maskPaint.setStyle(Paint.Style.FILL);
            // Reads activity through the outer instance, so activity must already be set when a
            // Brush is built.
            maskPaint.setAlpha(DisplayPrefs.getMaskAlpha(ToolPanel.this.activity));
            maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            maskPaint.setMaskFilter(blurFilter);

            erasePaint  = new Paint(Paint.ANTI_ALIAS_FLAG);
            erasePaint.setStyle(Paint.Style.FILL);
            erasePaint.setColor(Color.RED);
            erasePaint.setMaskFilter(blurFilter);
        }

        /**
         * Radius is penSize × softness × 0.5 ÷ previewScale. For example, penSize 20, softness 0.1
         * and scale 1 give 1.0, and scale 2 halves that to 0.5, so the blur stays the same on
         * screen. Zero softness returns null, which clears the paint's mask filter and gives a
         * hard edge.
         */
        public BlurMaskFilter createBlurFilter(float previewScale){
            if (softness == 0f) {
                return null;
            }

            // Reads penSize from the static instance, not from the enclosing panel. This is the
            // same object once getInstance has run.
            return new BlurMaskFilter(1f / previewScale * instance.penSize * softness * 0.5f, BlurMaskFilter.Blur.NORMAL);
        }

        /**
         * Read each time it is used, so a color preference change shows up on the next pen preview
         * without rebuilding the brush.
         */
        @ColorInt
        public int getPenColor() {
            return DisplayPrefs.getMaskColor(ToolPanel.this.activity);
        }
    }


    /**
     * Static accessor for other classes. It returns null when getInstance has not run yet or when
     * no mask exists.
     */
    public static Bitmap getMaskBitmap() {
        Bitmap mask = null;
        if (instance != null) {
            mask = instance.brush.maskBitmap;
        }
        return mask;
    }


    //limits and defaults
    public final static int minSequenceSize    = Math.round(24f * 1);
    /**
     * Sizes in pixels: the minimum is 24, the maximum rounds 240.00024 to 240, and the default is
     * 64. The sequence seek bar offset is value + 24, so its 216-step range maps back onto
     * 24..240.
     */
    public final static int maxSequenceSize    = Math.round(24f * 10.00001f);
    public final static int defaultSequenceSize= Math.round(64f);
    /**
     * Static and shared by all paints drawn in the pen preview, including the thumb outline and
     * the pen preview bitmap size.
     */
    public static float penStrokeWidth = 4f;

    /**
     * Creates the panel on first use and then always reuses it. Each call rebinds the views of the
     * given activity and restores the highlight of the last selected button, so a recreated
     * activity shows the same tool as active.
     */
    public static ToolPanel getInstance(Activity activity, Projeto project) {
        if (instance == null) {
            instance = new ToolPanel();
        }
        instance.activity = activity;
        instance.project = project;
        instance.initViews();
        // WITHOUT means no tool is selected, so there is no button to highlight. selectedButtonId
        // would be -1 there.
        if (instance.mode != ToolMode.WITHOUT) {
            instance.highlightButton(instance.selectedButtonId);
        }
        return instance;
    }

    /**
     * WITHOUT is the idle state. MASK and ERASE share the mask sub-tool and differ only in whether
     * strokes add to or remove from the mask.
     */
    public enum ToolMode {WITHOUT, MOTION, STABILIZE, MASK, ERASE, SELECT, SEQUENCE, AUDIO}

    public ToolMode mode = ToolMode.WITHOUT;

    /**
     * -1 marks no highlighted button. resetButtonHighlight relies on that value to skip its
     * lookup.
     */
    public int selectedButtonId = -1;

    /**
     * Only setToolsEnabled changes it. Turning tools back on from disabled is when the sub-tools
     * are closed.
     */
    public boolean toolsEnabled = true;

    //true while the animation preview is playing
    public boolean previewVisible = false;

    /**
     * Created with the Looper of the thread that builds the panel. The tutorial auto-hide runs on
     * that thread.
     */
    public Handler handler = new Handler();

    // Brush stroke size and softness, default values
    public int penSize = 20;
    /**
     * Range 0..1, taken as progress ÷ 100 from the softness seek bar and copied into
     * brush.softness when the mask tool starts.
     */
    public float penSoftness = 0.1f;

    //active sequence size
    public int sequenceSize = defaultSequenceSize;

    // In milliseconds
    public int playbackSpeed = 10000;

    //keeps track of selection strokes
    public List<Ponto> strokePoints = new CopyOnWriteArrayList<>();
    /**
     * strokeStart and strokeEnd are set once, by the first addStrokePoint call after a reset.
     * strokePoints collects the later far-away points. The copy-on-write list lets the mesh loop
     * iterate a snapshot while touch events keep adding.
     */
    public Ponto strokeStart;
    public Ponto strokeEnd;
    /**
     * Set by addStrokePoint. resetStroke does not clear it.
     */
    public boolean strokeDrawn = false;

    public boolean drawing = false;

    //touch coordinates
    public float touchX, touchY;

    /**
     * Mirrored into PreviewController.overlaysVisible by setOverlaysVisible whenever a preview
     * exists.
     */
    public boolean overlaysVisible = true;
    public boolean previewAudioMuted = false;
    /**
     * Switches both mask edit methods from a round brush to the edge-detected region around the
     * touch point.
     */
    public boolean magicMaskEnabled = false;

    public ImageButton viewOverlaysButton, muteAudioButton;
    public SeekBar sequenceSizeSeekBar, penSizeSeekBar, penSoftnessSeekBar, tempoSeekBar;
    public RelativeLayout sequenceSubTool, maskSubTool;
    public ImageButton eraserButton, magicMaskButton;
    public RelativeLayout previewSpeedSubTool;
    public AudioSelectToolView audioSelectView;

    //tutorial
    public FloatingActionButton tutorialButton, deleteButton;

    /**
     * Set from outside after getInstance. Many paths cast it to ActivityToolCallback to reach the
     * host JavaActivity, so it must be that type.
     */
    public ItemSwipeListener listener;

    /**
     * Holds the last posted hide task so showTutorialButton can cancel it before posting a new
     * one.
     */
    public Runnable hideTutorialTask;
    /**
     * Static, so it holds no hidden outer reference. The panel is passed in through the toolPanel
     * field, which must be set before the task is posted.
     */
    private static class TutorialHideTask implements Runnable {
        ToolPanel toolPanel;
        @Override
        public void run() {
            toolPanel.tutorialButton.hide();
        }
    }

    /**
     * Adds the area under the brush (or the magic mask region) to the mask
     * @return a bitmap with only the newly added area
     */
    public Bitmap addToMask(float x, float y, float previewScale) {
        // Touch position is stored for other code that draws the brush cursor.
        this.touchX = x;
        this.touchY = y;
        // The mask is created lazily at the size of the current preview bitmap, so
        // PreviewController.instance and its bitmap must exist on the first stroke.
        if (brush.maskBitmap == null) {
            brush.maskBitmap = Bitmap.createBitmap(PreviewController.instance.bitmap.getWidth(),
                    PreviewController.instance.bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            brush.maskCanvas = new Canvas(brush.maskBitmap);
        }
        // A fresh transparent bitmap each call. It ends up holding only the pixels this stroke
        // adds that were not already in the mask.
        Bitmap strokeBitmap = Bitmap.createBitmap(brush.maskBitmap.getWidth(), brush.maskBitmap.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas strokeCanvas = new Canvas(strokeBitmap);
        if (magicMaskEnabled) {
            // Edge detection runs on a version of the preview matching the project's look. The AI
            // render, when available, and the segment drawing are each scaled back to the preview
            // size, so the click point (x, y) keeps the same pixel.
            Bitmap source = PreviewController.instance.bitmap;
            if (project != null) {
                ParallaxManager renderer = new ParallaxManager(activity, project);
                if (renderer.hasAiModel(activity, true)) {
                    source = Bitmap.createScaledBitmap(renderer.renderPreview(activity, true, 0f, true, true),
                            source.getWidth(), source.getHeight(), true);
                }
                source = Bitmap.createScaledBitmap(new SegmentationRenderer(activity, project).drawSegments(source),
                        source.getWidth(), source.getHeight(), true);
            }
            // The result is drawn at the origin with an identity matrix, so it must be the same
            // size as the mask.
            Bitmap region = BitmapUtils.detectEdges(source, x, y, 15);
            brush.erasePaint.setXfermode(null);
            // The order matters. First the new region is painted, then DST_OUT cuts away what the
            // mask already covers, and only then is the region added to the mask. If the mask were
            // updated first, the cut would erase the whole stroke and the returned bitmap would be
            // empty.
            strokeCanvas.drawBitmap(region, new Matrix(), brush.erasePaint);
            brush.erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            strokeCanvas.drawBitmap(brush.maskBitmap, 0f, 0f, brush.erasePaint);
            brush.erasePaint.setXfermode(null);
            brush.maskCanvas.drawBitmap(region, new Matrix(), brush.erasePaint);
        } else {
            // The blur radius is recomputed for this preview scale on every touch, since the scale
            // can change with zoom.
            brush.erasePaint.setMaskFilter(brush.createBlurFilter(previewScale));
            brush.erasePaint.setXfermode(null);
            // Dividing by previewScale keeps the brush the same size on screen. For example,
            // penSize 20 at scale 2 gives a 10 px radius in mask pixels.
            strokeCanvas.drawCircle(x, y, instance.penSize * (1f / previewScale), brush.erasePaint);
            // DST_OUT removes the parts of the circle that are already masked, leaving only the
            // newly covered area in strokeBitmap.
            brush.erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            strokeCanvas.drawBitmap(brush.maskBitmap, 0f, 0f, brush.erasePaint);
            brush.erasePaint.setXfermode(null);
            // The mask is drawn with a null xfermode (normal source-over), so overlapping strokes
            // add up instead of replacing each other.
            brush.maskCanvas.drawCircle(x, y, instance.penSize * (1f / previewScale), brush.erasePaint);
        }
        return strokeBitmap;
    }

    /**
     * Removes the area under the brush (or the magic mask region) from the mask
     * @return a bitmap with the removed part of the mask, or null when there is no mask
     */
    public Bitmap removeFromMask(float x, float y, float previewScale) {
        this.touchX = x;
        this.touchY = y;
        // With no mask there is nothing to remove, and the method returns null without touching
        // any state.
        Bitmap mask = brush.maskBitmap;
        Bitmap removedBitmap = null;
        if (mask != null) {
            // The width is read from the local alias and the height from the field, but both point
            // to the same bitmap.
            removedBitmap = Bitmap.createBitmap(mask.getWidth(), brush.maskBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas removedCanvas = new Canvas(removedBitmap);
            if (magicMaskEnabled) {
                Bitmap source = PreviewController.instance.bitmap;
                if (project != null) {
                    ParallaxManager renderer = new ParallaxManager(activity, project);
                    if (renderer.hasAiModel(activity, true)) {
                        source = Bitmap.createScaledBitmap(renderer.renderPreview(activity, true, 0f, true, true),
                                source.getWidth(), source.getHeight(), true);
                    }
                    source = Bitmap.createScaledBitmap(new SegmentationRenderer(activity, project).drawSegments(source),
                            source.getWidth(), source.getHeight(), true);
                }
                Bitmap region = BitmapUtils.detectEdges(source, x, y, 15);
                brush.erasePaint.setMaskFilter(null);
                // The region goes onto the empty bitmap first. DST_IN against the mask then keeps
                // only the mask pixels inside the region, which is exactly what is being removed.
                removedCanvas.drawBitmap(region, new Matrix(), new Paint(Paint.ANTI_ALIAS_FLAG));
                brush.erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
                // This must run before the mask is changed, or the removed bitmap would be empty.
                removedCanvas.drawBitmap(brush.maskBitmap, 0f, 0f, brush.erasePaint);
                brush.erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
                // DST_OUT punches the region out of the mask. Pixels outside it are left as they
                // were.
                brush.maskCanvas.drawBitmap(region, new Matrix(), brush.erasePaint);
            } else {
                // Soft edges apply to erasing too, so a soft eraser leaves a partly transparent
                // rim.
                brush.erasePaint.setMaskFilter(brush.createBlurFilter(previewScale));
                brush.erasePaint.setXfermode(null);
                removedCanvas.drawCircle(x, y, instance.penSize * (1f / previewScale), brush.erasePaint);
                // DST_IN trims the circle to where the mask had coverage. Example: erasing over an
                // empty part of the mask returns a fully transparent bitmap.
                brush.erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
                removedCanvas.drawBitmap(brush.maskBitmap, 0f, 0f, brush.erasePaint);
                // CLEAR zeroes every pixel the circle touches. With a blur filter, the soft rim is
                // cleared as well.
                brush.erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                brush.maskCanvas.drawCircle(x, y, instance.penSize * (1f / previewScale), brush.erasePaint);
            }
        }
        return removedBitmap;
    }

    /**
     * Called for each move of a selection stroke. It either treats the stroke as a freehand lasso
     * over the mesh points or, for short strokes, as a tap that selects the points near the start.
     */
    public void addStrokePoint(Ponto strokeStart, Ponto toPonto, float previewScale) {

        //the first stroke point set the coordinates used to calculate the selection
        if (this.strokeStart == null) {
            // The parameter shadows the field here. Only the first call after resetStroke stores
            // it, so later calls keep the original anchor.
            this.strokeStart = strokeStart;
            // strokeEnd is fixed at the first end point and is not updated afterwards. Every later
            // distance test measures from that same point.
            this.strokeEnd = toPonto;
        }


        //keeps track of points farther than 50px from the stroke end
        if (toPonto.distanceTo(this.strokeEnd) > 50.0) {
            strokePoints.add(toPonto);
        }

        strokeDrawn = true;

        //the stroke has more than one tracked point, normal free hand selection
        if (strokePoints.size() > 1) {
            //create a path for the region (inner area of the stroke)
            Path selectionPath = new Path();
            selectionPath.moveTo(this.strokeStart.x, this.strokeStart.y);
            for (Ponto strokePoint : strokePoints) {
                selectionPath.lineTo(strokePoint.x, strokePoint.y);
            }
            // close() joins the last point back to strokeStart, so the lasso is always a closed
            // polygon even if the finger stops short.
            selectionPath.close();
            RectF rectF = new RectF();
            selectionPath.computeBounds(rectF, true);

            //create a region
            Region r = new Region();
            // The clip region is the path bounds truncated to ints. Points on the fractional edge
            // may fall just outside.
            r.setPath(selectionPath, new Region((int) rectF.left, (int) rectF.top, (int) rectF.right, (int) rectF.bottom));

            //check which points are inside the selection stroke
            for (Ponto ponto : PreviewController.instance.mesh.points) {
                // Mesh points are rounded to whole pixels, because Region.contains takes ints.
                // Points outside the lasso are set to unselected and hidden, so the selection
                // follows the current stroke shape.
                boolean selected = r.contains(Math.round(ponto.x), Math.round(ponto.y));
                ponto.visible = selected;
                ponto.selected = selected;
            }
        }
        //the stroke is too short (looks more like a tap)
        else {
            //mark as selected point that is touched and within a radius of 20x the preview scale
            if (strokeStart.distanceTo(toPonto) <= 20.0 * previewScale) {
                for (Ponto ponto : PreviewController.instance.mesh.points) {
                    // Every mesh point is hidden first, so only the points near the tap stay
                    // visible and selected. Points selected earlier but now out of range stay
                    // selected though hidden.
                    ponto.visible = false;
                    if (strokeStart.distanceTo(ponto) <= 20.0 * previewScale) {
                        ponto.selected = true;
                        ponto.visible = true;
                        // Called once for each hit. Showing an already visible button has no
                        // further effect.
                        deleteButton.show();
                    }
                }
            }
        }
    }

    /**
     * Needs PreviewController.instance and its mesh, and deleteButton bound by initViews. A new
     * list replaces the old one, so any iteration still running keeps its own snapshot.
     */
    public void resetStroke() {
        for (Ponto ponto : PreviewController.instance.mesh.points) {
            ponto.selected = false;
            ponto.visible = false;
        }
        this.deleteButton.hide();
        strokePoints = new CopyOnWriteArrayList<>();
        strokeEnd = null;
        strokeStart = null;
    }

    /**
     * Shows playbackSpeed in seconds with at most one decimal, for example 5500 gives "5.5s". The
     * decimal separator follows the default locale.
     */
    public final void updateSpeedLabel() {
        NumberFormat df = NumberFormat.getInstance();
        df.setMaximumFractionDigits (1);
        TextView label = (TextView) this.activity.findViewById (R.id.txVelocidade);
        label.setText (df.format (playbackSpeed / 1000f) + "s");
    }

    /**
     * Builds the brush and paints, finds every tool view in the current activity and wires its
     * listeners. All buttons start disabled until setToolsEnabled(true). Calling it again on a new
     * activity rebinds everything and discards the mask.
     */
    public void initViews() {

        //initialize brush, defaults
        brush = new Brush();

        //initialize Paint for the selection stroke
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(Color.WHITE);
        strokePaint.setStrokeWidth(penStrokeWidth);

        //initialize Paint for the circle paint
        circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setColor(Color.WHITE);
        circlePaint.setStrokeWidth(penStrokeWidth);

        // Fill for the pen preview circle. It gets the mask alpha here, but createPenPreview later
        // calls setColor, which also replaces the alpha with the alpha of that color.
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAlpha(DisplayPrefs.getMaskAlpha(activity));
        fillPaint.setColor(brush.getPenColor());

        // Top level buttons

        motionButton = (ImageButton) activity.findViewById(R.id.btMovimento);
        motionButton.setEnabled(false);
        motionButton.setImageResource(R.drawable.ic_tool_movimento);
        motionButton.setOnClickListener(this);

        sequenceButton = (ImageButton) activity.findViewById(R.id.btMovSequence);
        sequenceButton.setEnabled(false);
        sequenceButton.setImageResource(R.drawable.ic_tool_sequencia);
        sequenceButton.setOnClickListener(this);

        selectButton = (ImageButton) activity.findViewById(R.id.btSelect);
        selectButton.setEnabled(false);
        selectButton.setImageResource(R.drawable.ic_tool_selecionar);
        selectButton.setOnClickListener(this);

        stabilizeButton = (ImageButton) activity.findViewById(R.id.btEstabilizar);
        stabilizeButton.setEnabled(false);
        stabilizeButton.setImageResource(R.drawable.ic_tool_estabilizar);
        stabilizeButton.setOnClickListener(this);

        maskButton = (ImageButton) activity.findViewById(R.id.btMask);
        maskButton.setEnabled(false);
        maskButton.setImageResource(R.drawable.ic_tool_mascara);
        maskButton.setOnClickListener(this);

        audioButton = (ImageButton) activity.findViewById(R.id.btAudio);
        audioButton.setEnabled(false);
        audioButton.setImageResource(R.drawable.ic_tool_audio_off);
        audioButton.setOnClickListener(this);

        cropButton = (ImageButton) activity.findViewById(R.id.btCrop);
        cropButton.setEnabled(false);
        cropButton.setImageResource(R.drawable.ic_tool_crop);
        cropButton.setOnClickListener(this);

        skyButton = (ImageButton) activity.findViewById(R.id.btSky);
        skyButton.setEnabled(false);
        skyButton.setImageResource(R.drawable.ic_sky);
        skyButton.setOnClickListener(this);

        overlayButton = (ImageButton) activity.findViewById(R.id.btOverlay);
        overlayButton.setEnabled(false);
        overlayButton.setImageResource(R.drawable.ic_overlayers);
        overlayButton.setOnClickListener(this);

        cameraFxButton = (ImageButton) activity.findViewById(R.id.btCameraFX);
        cameraFxButton.setEnabled(false);
        cameraFxButton.setImageResource(R.drawable.camera_move);
        cameraFxButton.setOnClickListener(this);

        parallaxButton = (ImageButton) activity.findViewById(R.id.btParallax);
        parallaxButton.setEnabled(false);
        parallaxButton.setImageResource(R.drawable.ic_tool_parallax);
        parallaxButton.setOnClickListener(this);

        textButton = (ImageButton) activity.findViewById(R.id.btTextIn);
        textButton.setEnabled(false);
        textButton.setImageResource(R.drawable.ic_text);
        textButton.setOnClickListener(this);

        colorAdjustButton = (ImageButton) activity.findViewById(R.id.btColorAdjust);
        colorAdjustButton.setEnabled(false);
        colorAdjustButton.setImageResource(R.drawable.ic_tool_color_ajust);
        colorAdjustButton.setOnClickListener(this);

        // Selected / temporary buttons

        deleteButton = (FloatingActionButton) activity.findViewById(R.id.btDelete);
        deleteButton.hide();
        deleteButton.setOnClickListener(this);

        //sequence size

        sequenceSizeSeekBar = (SeekBar) activity.findViewById(R.id.seekSequenceSize);
        sequenceSizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int value, boolean user) {
                // Only user drags update the value. Programmatic setProgress calls fire this
                // listener too and are ignored here.
                if (user) {
                    // Progress 0..216 maps to a size of 24..240.
                    sequenceSize = minSequenceSize + value;

                    Bitmap thumb = createSequencePreview();
                    listener.showSequencePreview(thumb);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // A null bitmap tells the listener to hide the size preview once the drag ends.
                listener.showSequencePreview(null);
            }
        });

        //pen size

        penSizeSeekBar = (SeekBar) activity.findViewById(R.id.seekPenSize);
        penSizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int value, boolean user) {
                if (user) {
                    // Progress 0..99 (the max set in startMaskTool) maps to penSize 1..100, so the
                    // brush radius is never zero.
                    penSize = value + 1;

                    Bitmap thumb = createPenPreview();
                    listener.showPenPreview(thumb);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                listener.showPenPreview(null);
            }
        });

        //pen softness

        penSoftnessSeekBar = (SeekBar) activity.findViewById(R.id.seekPenSoftness);
        penSoftnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Progress 0..100 maps to 0.0..1.0. Example: 35 gives 0.35.
                    penSoftness = progress / 100.0f;
                    brush.softness = penSoftness;
                    // Scale 1 is used because the preview thumb is drawn in screen pixels, not in
                    // mask pixels.
                    fillPaint.setMaskFilter(brush.createBlurFilter(1f));
                    Bitmap thumb = createPenPreview();
                    listener.showPenPreview(thumb);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) { }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                listener.showPenPreview(null);
            }
        });

        // Overlays visibility

        viewOverlaysButton = (ImageButton) activity.findViewById(R.id.btViewOverlays);
        viewOverlaysButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setOverlaysVisible(!overlaysVisible);
            }
        });
        //initialize overlay visibility
        setOverlaysVisible(true);

        // audio visibility

        muteAudioButton = (ImageButton) activity.findViewById(R.id.btMutePreviewAudio);
        muteAudioButton.setVisibility(View.GONE);
        muteAudioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPreviewAudioMuted(!previewAudioMuted);
            }
        });
        // Resets the mute state and icon on every rebind.
        setPreviewAudioMuted(false);

        //video speed

        tempoSeekBar = (SeekBar) activity.findViewById(R.id.seekTempoVelocidade);
        // The range 0..9000 maps linearly onto 10000..1000 ms of playback time.
        tempoSeekBar.setMax(9000);
        tempoSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Example: progress 4500 gives percent 0.5 and playbackSpeed = 10000 - 4500 = 5500
                // ms. Because the max is 9000, this works out to 10000 - progress.
                float percent = (float) progress / (float) seekBar.getMax();
                playbackSpeed = 10000 - Math.round(percent * 9000);
                // playbackSpeed is updated even for programmatic changes. That is how
                // setPlaybackSpeed sets the value without the label or preview task running.
                if (fromUser) {
                    updateSpeedLabel();
                    new Thread(new SpeedPreviewTask((ActivityToolCallback) listener, playbackSpeed)).run();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                new Thread(new SpeedCommitTask((ActivityToolCallback) listener, playbackSpeed)).run();
            }
        } );

        // Sub-tool panels and their respective buttons

        sequenceSubTool = (RelativeLayout) activity.findViewById(R.id.subToolTamSequence);
        sequenceSubTool.setVisibility(View.GONE);

        ImageButton tamSequenceCloseButton = (ImageButton) sequenceSubTool.findViewById(R.id.btCloseSize);
        tamSequenceCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.slideOut(sequenceSubTool);
            }
        });

        maskSubTool = (RelativeLayout) activity.findViewById(R.id.subToolTamMascara);
        maskSubTool.setVisibility(View.GONE);

        eraserButton = (ImageButton) maskSubTool.findViewById(R.id.btBorracha);
        eraserButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles between the two modes: in MASK it switches to the eraser, and from ERASE
                // or any other mode it returns to adding to the mask.
                Boolean erasing = mode == ToolMode.MASK;
                startMaskTool(erasing);
            }
        });

        magicMaskButton = (ImageButton) maskSubTool.findViewById(R.id.btMagicMask);
        magicMaskButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is tinted with the highlight color only while magic mode is on.
                magicMaskEnabled = !magicMaskEnabled;
                magicMaskButton.setColorFilter(magicMaskEnabled ? VideoFileUtils.getColorCompat(activity, R.color.padraoDestaque) : Color.WHITE);
                JavaActivity javaActivity = ((ActivityToolCallback) listener).activity;
                javaActivity.thumbView.setVisibility(View.GONE);
                javaActivity.refreshPreview();
                // The pen preview matters only for the round brush, so it is shown again only when
                // magic mode is turned off.
                if (!magicMaskEnabled) {
                    Bitmap thumb = createPenPreview();
                    listener.showPenPreview(thumb);
                }
            }
        });

        ImageButton tamMaskCloseButton = (ImageButton) maskSubTool.findViewById(R.id.btCloseSize);
        tamMaskCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.slideOut(maskSubTool);
            }
        });

        previewSpeedSubTool = (RelativeLayout) activity.findViewById(R.id.subToolVelocidadePreview);
        previewSpeedSubTool.setVisibility(View.GONE);

        // Audio sub tool

        audioSelectView = (AudioSelectToolView) activity.findViewById(R.id.audio_select);
        audioSelectView.setVisibility(View.GONE);
        // Anonymous subclass of AudioEditorAction, so the audio view also gets this panel through
        // its toolPanel field.
        audioSelectView.setAudioListener(new AudioEditorAction() {
            @Override
            public void onSelectAudio () {
                JavaActivity javaActivity = ((ActivityToolCallback) listener).activity;
                javaActivity.tooltipHelper.hideView(javaActivity.findViewById(R.id.view_new_content_tooltip_bullet_audio));
                TextView audioTooltip = (TextView) javaActivity.findViewById(R.id.tv_new_content_tooltip_audio);
                if (audioTooltip.getVisibility() == View.VISIBLE) {
                    audioTooltip.setVisibility(View.GONE);
                }
                // Marks the audio content tooltip as seen before opening the picker, so it is not
                // shown again.
                javaActivity.tooltipHelper.markContentVerified(TooltipHelper.TooltipCategory.Audio);
                Intent mIntent = new Intent(javaActivity, AudioActivity.class);
                mIntent.putExtra("PROJETO", javaActivity.projeto.id);
                if (javaActivity.portraitLocked == true) {
                    javaActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                // Request code 5 identifies the audio picker result in the host activity.
                javaActivity.startActivityForResult(mIntent, 5);
            }

            @Override
            public void onRemoveAudio () {
                audioButton.setImageResource (R.drawable.ic_tool_audio_off);
                // A null audio with a zero range tells the listener that the audio was removed.
                listener.onAudioSelected(null, 0, 0);
                muteAudioButton.setVisibility(View.GONE);
            }
        });

        // Each rebind starts without a mask. setMaskBitmap must be called again to restore one.
        if (brush.maskBitmap != null) {
            brush.maskBitmap = null;
        }

        previewVisible = false;

        //tutorial button
        tutorialButton = (FloatingActionButton) activity.findViewById(R.id.btTutorial);
        tutorialButton.setOnClickListener(this);
        tutorialButton.hide();
    }

    /**
     * Applies an audio selection and trim range. The listener is always notified first, including
     * for null. The player is then set up from the trim values, and the audio tool switches to its
     * selected-audio view.
     */
    public void setAudioTrim (Audio audio, int startTime, int endTime) {
        listener.onAudioSelected(audio, startTime, endTime);
        if (audio == null) {
            audioSelectView.clearSelection();
        } else {
            AudioSelectToolView audioView = audioSelectView;
            Log.i("Zoe", "SET TRIM: " + startTime + " " + endTime);
            audioView.selectedAudio = audio;
            AudioPlayer player = audioView.player;
            player.currentAudio = audio;
            try {
                player.rangeEnabled = true;
                player.playing = false;
                player.selectedMin = startTime;
                player.selectedMax = endTime;
                player.setTitulo(audio.title);
                // A duration of zero means it has not been read yet. It is loaded before the
                // total-time label is formatted, so the label does not show 0.
                if (audio.durationMillis == 0) {
                    audio.loadDuration(player.getContext());
                }
                player.totalTimeView.setText(AppUtils.formatDuration(audio.durationMillis));
                player.playButton.setImageResource(R.drawable.play);
                player.seekBar.setEnabled(true);
                player.loadAudio(audio, false);
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                Toast.makeText(player.getContext(), R.string.error_load_content, Toast.LENGTH_LONG).show();
            }
            audioView.swapViews();
            audioButton.setImageResource(R.drawable.ic_tool_audio_on);
            muteAudioButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Updates the icon, then highlights the button when sound is on. The player is paused or
     * resumed only while the preview is playing. Otherwise the new state applies the next time the
     * preview plays.
     */
    public void setPreviewAudioMuted (boolean muted) {
        previewAudioMuted = muted;
        muteAudioButton.setImageResource(muted ? R.drawable.audio_volume_off : R.drawable.audio_volume_high);
        muteAudioButton.setColorFilter(!muted ? VideoFileUtils.getColorCompat(activity, R.color.padraoDestaque) : Color.WHITE);
        if (listener != null) {
            ToolPanel toolPanel = ((ActivityToolCallback) listener).activity.toolPanel;
            if (toolPanel.previewVisible) {
                if (muted) {
                    toolPanel.audioSelectView.player.pause();
                } else {
                    toolPanel.audioSelectView.player.resume();
                }
            }
        }
    }

    /**
     * Highlights the given tool button and its label
     * @param buttonId id of the tool button
     */
    public final void highlightButton(int buttonId) {
        // buttonId must name an ImageButton whose parent is a RelativeLayout with the label
        // TextView as child 1. The same layout rule applies in resetButtonHighlight.
        ImageButton imageButton = (ImageButton) activity.findViewById(buttonId);
        // With no active mode there is nothing to un-highlight.
        if (mode != ToolMode.WITHOUT) {
            resetButtonHighlight();
        }
        imageButton.setColorFilter(ResourcesCompat.getColor(activity.getResources(), R.color.padraoDestaque, null));

        TextView txLabel = (TextView) ((RelativeLayout) imageButton.getParent()).getChildAt(1);
        txLabel.setTextColor(ResourcesCompat.getColor(activity.getResources(), R.color.padraoDestaque, null));

        // Stored so resetButtonHighlight and getInstance can find this button again.
        selectedButtonId = buttonId;
    }

    /**
     * Restores the default tint of the previously selected button and its label. It leaves
     * selectedButtonId as it is, so callers that switch tools set a new id or -1 themselves.
     */
    public final void resetButtonHighlight() {
        if (selectedButtonId == -1) {
            return;
        }

        ImageButton selectedButton = (ImageButton) activity.findViewById(selectedButtonId);
        TextView txLabel = (TextView) ((RelativeLayout) selectedButton.getParent()).getChildAt(1);
        selectedButton.setColorFilter(ResourcesCompat.getColor(activity.getResources(), R.color.colorIconButtons, null));
        txLabel.setTextColor(ResourcesCompat.getColor(activity.getResources(), R.color.colorIconButtons, null));
    }

    public void setDeleteVisible(boolean visible) {
        if (visible) {
            deleteButton.show();
        } else {
            deleteButton.hide();
        }
    }

    public void setToolsEnabled(boolean enabled) {
        // The sub-tools are closed only when re-enabling from a disabled state. Calling with true
        // twice does nothing extra.
        if (enabled && !toolsEnabled) {
            previewVisible = false;
            maskSubTool.setVisibility(View.GONE);
            sequenceSubTool.setVisibility(View.GONE);
            previewSpeedSubTool.setVisibility(View.GONE);
            deleteButton.hide();
        }

        toolsEnabled = enabled;

        stabilizeButton.setEnabled(enabled);
        motionButton.setEnabled(enabled);
        sequenceButton.setEnabled(enabled);
        maskButton.setEnabled(enabled);
        audioButton.setEnabled(enabled);
        cropButton.setEnabled(enabled);
        overlayButton.setEnabled(enabled);
        skyButton.setEnabled(enabled);
        parallaxButton.setEnabled(enabled);
        cameraFxButton.setEnabled(enabled);
        textButton.setEnabled(enabled);
        colorAdjustButton.setEnabled(enabled);
        selectButton.setEnabled(enabled);

    }

    @Override
    public void onClick(View v) {
        // Every click first hides the speed panel, the audio tool, the delete and tutorial
        // buttons, and stops audio playback. Each case then starts from the same clean UI.
        previewSpeedSubTool.setVisibility(View.GONE);
        AudioSelectToolView audioView = audioSelectView;
        audioView.setVisibility(View.INVISIBLE);
        audioView.player.stop();
        audioView.swapViews();
        deleteButton.hide();
        tutorialButton.hide();
        switch (v.getId()) {
            // The motion, select and stabilize cases differ only in mode and tutorial step. Each
            // one clears the selection, stops playback and disables zoom before refreshing the
            // preview for the new mode.
            case R.id.btMovimento: {
                resetStroke();
                highlightButton(v.getId());
                stopPreview();
                mode = ToolMode.MOTION;
                JavaActivity javaActivity = ((ActivityToolCallback) listener).activity;
                TutorialActivity.openTutorial(javaActivity, TutorialActivity.TutorialStep.MOTION_TOOL, true);
                javaActivity.editorView.setZoomAtivado(false);
                javaActivity.refreshPreview();
                // The tutorial button is offered only once the tutorial has been seen. An unseen
                // tutorial is opened by openTutorial instead.
                if (TutorialActivity.isTutorialSeen(activity, TutorialActivity.TutorialStep.MOTION_TOOL)) {
                    showTutorialButton();
                }
                break;
            }

            case R.id.btMovSequence:
                highlightButton(v.getId());
                AppUtils.slideIn(sequenceSubTool, null);
                // Sets SEQUENCE mode and shows the size preview. It also stops the preview and
                // clears the selection.
                startSequenceTool();
                if (TutorialActivity.isTutorialSeen(activity, TutorialActivity.TutorialStep.SEQUENCE_TOOL)) {
                    showTutorialButton();
                }
                break;

            case R.id.btSelect: {
                resetStroke();
                highlightButton(v.getId());
                stopPreview();
                mode = ToolMode.SELECT;
                JavaActivity javaActivity = ((ActivityToolCallback) listener).activity;
                TutorialActivity.openTutorial(javaActivity, TutorialActivity.TutorialStep.SELECT_TOOL, true);
                javaActivity.editorView.setZoomAtivado(false);
                javaActivity.refreshPreview();
                if (TutorialActivity.isTutorialSeen(activity, TutorialActivity.TutorialStep.SELECT_TOOL)) {
                    showTutorialButton();
                }
                break;
            }

            case R.id.btEstabilizar: {
                resetStroke();
                highlightButton(v.getId());
                stopPreview();
                mode = ToolMode.STABILIZE;
                JavaActivity javaActivity = ((ActivityToolCallback) listener).activity;
                TutorialActivity.openTutorial(javaActivity, TutorialActivity.TutorialStep.STABILIZE_TOOL, true);
                javaActivity.editorView.setZoomAtivado(false);
                javaActivity.refreshPreview();
                if (TutorialActivity.isTutorialSeen(activity, TutorialActivity.TutorialStep.STABILIZE_TOOL)) {
                    showTutorialButton();
                }
                break;
            }

            case R.id.btMask:
                highlightButton(v.getId());
                AppUtils.slideIn(maskSubTool, null);
                // Always starts in add mode. The eraser is reached through the sub-tool's eraser
                // button.
                startMaskTool(false);
                if (TutorialActivity.isTutorialSeen(activity, TutorialActivity.TutorialStep.MASK_TOOL)) {
                    showTutorialButton();
                }
                break;

            case R.id.btAudio:
                highlightButton(v.getId());
                AudioSelectToolView audioSubTool = audioSelectView;
                AppUtils.slideIn(audioSubTool, null);
                audioSubTool.swapViews();
                resetStroke();
                stopPreview();
                mode = ToolMode.AUDIO;
                // highlightButton has already stored this id, and the line sets it again.
                selectedButtonId = R.id.btAudio;
                if (TutorialActivity.isTutorialSeen(activity, TutorialActivity.TutorialStep.AUDIO_TOOL_CROP)) {
                    showTutorialButton();
                }
                break;

            case R.id.btCrop: {
                // Tools that open their own screen first clear the mode and highlight, so no tool
                // is left active when the user returns.
                deselectTool();
                resetStroke();
                stopPreview();
                JavaActivity javaActivity = ((ActivityToolCallback) listener).activity;
                javaActivity.toolPanel.resetStroke();
                javaActivity.toolPanel.stopPreview();
                javaActivity.editorView.resetZoom();
                Intent intentCrop = new Intent(javaActivity, CropActivity.class);
                // The extra key and the value passed differ between the target screens. Each case
                // keeps its own.
                intentCrop.putExtra("PROJETO", javaActivity.projeto.id);
                // When the editor is locked to portrait, the orientation is requested again before
                // another screen opens.
                if (javaActivity.portraitLocked == true) {
                    javaActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                // The request codes 7, 11, 12 and 6 let the host activity tell the results apart.
                // Overlay, sky and text are started without a result.
                javaActivity.startActivityForResult(intentCrop, 7);
                break;
            }

            case R.id.btOverlay: {
                deselectTool();
                resetStroke();
                stopPreview();
                JavaActivity javaActivity = ((ActivityToolCallback) listener).activity;
                javaActivity.toolPanel.resetStroke();
                javaActivity.toolPanel.stopPreview();
                javaActivity.editorView.resetZoom();
                Intent intentOverlay = new Intent(javaActivity, OverlayActivity.class);
                intentOverlay.putExtra("PROJETO_ID", javaActivity.projeto.id);
                if (javaActivity.portraitLocked == true) {
                    javaActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                javaActivity.startActivity(intentOverlay);
                break;
            }

            case R.id.btSky: {
                deselectTool();
                resetStroke();
                stopPreview();
                JavaActivity javaActivity = ((ActivityToolCallback) listener).activity;
                javaActivity.tooltipHelper.hideView(javaActivity.findViewById(R.id.view_new_content_tooltip_bullet_sky));
                javaActivity.tooltipHelper.markContentVerified(TooltipHelper.TooltipCategory.Sky);
                javaActivity.toolPanel.resetStroke();
                javaActivity.toolPanel.stopPreview();
                javaActivity.editorView.resetZoom();
                Intent intentSky = new Intent(javaActivity, SkyActivity.class);
                intentSky.putExtra("PROJETO_ID", javaActivity.projeto.id);
                if (javaActivity.portraitLocked == true) {
                    javaActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                javaActivity.startActivity(intentSky);
                break;
            }

            case R.id.btParallax: {
                deselectTool();
                resetStroke();
                stopPreview();
                JavaActivity javaActivity = ((ActivityToolCallback) listener).activity;
                javaActivity.toolPanel.resetStroke();
                javaActivity.toolPanel.stopPreview();
                javaActivity.editorView.resetZoom();
                Intent intentParallax = new Intent(javaActivity, ParallaxEffectActivity.class);
                intentParallax.putExtra("PROJETO", javaActivity.projeto.id);
                if (javaActivity.portraitLocked == true) {
                    javaActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                javaActivity.startActivityForResult(intentParallax, 11);
                break;
            }

            case R.id.btCameraFX: {
                deselectTool();
                resetStroke();
                stopPreview();
                JavaActivity javaActivity = ((ActivityToolCallback) listener).activity;
                javaActivity.toolPanel.resetStroke();
                javaActivity.toolPanel.stopPreview();
                javaActivity.editorView.resetZoom();
                Intent intentCameraFx = new Intent(javaActivity, CameraFXActivity.class);
                intentCameraFx.putExtra("id_projeto", javaActivity.projeto.id);
                if (javaActivity.portraitLocked == true) {
                    javaActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                javaActivity.startActivityForResult(intentCameraFx, 12);
                break;
            }

            case R.id.btTextIn: {
                deselectTool();
                resetStroke();
                stopPreview();
                JavaActivity javaActivity = ((ActivityToolCallback) listener).activity;
                javaActivity.toolPanel.resetStroke();
                javaActivity.toolPanel.stopPreview();
                javaActivity.editorView.resetZoom();
                Intent intentText = new Intent(javaActivity, OverlayTextActivity.class);
                intentText.putExtra("PROJETO", javaActivity.projeto.id);
                if (javaActivity.portraitLocked == true) {
                    javaActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                javaActivity.startActivity(intentText);
                break;
            }

            case R.id.btColorAdjust: {
                deselectTool();
                resetStroke();
                stopPreview();
                JavaActivity javaActivity = ((ActivityToolCallback) listener).activity;
                javaActivity.toolPanel.resetStroke();
                javaActivity.toolPanel.stopPreview();
                javaActivity.editorView.resetZoom();
                Intent intentColorAdjust = new Intent(javaActivity, ColorAdjustActivity.class);
                // Passes the project object itself rather than its id, so Projeto must be storable
                // as an Intent extra.
                intentColorAdjust.putExtra("PROJETO", javaActivity.projeto);
                if (javaActivity.portraitLocked == true) {
                    javaActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                javaActivity.startActivityForResult(intentColorAdjust, 6);
                break;
            }

            case R.id.btDelete: {
                //stops the playback (if playing) while points are deleted
                stopPreview();

                JavaActivity javaActivity = ((ActivityToolCallback) listener).activity;
                List<Ponto> visiblePoints = javaActivity.preview.getVisiblePoints();
                // Points are removed from the model, the database and the preview layer, then
                // recorded in the history as one step.
                if (!visiblePoints.isEmpty()) {
                    javaActivity.removePoints(visiblePoints);
                    javaActivity.history.pushPoints(visiblePoints, false);
                }

                // Updates the UI
                javaActivity.toolPanel.setDeleteVisible(false);
                javaActivity.editorView.setZoomAtivado(false);
                javaActivity.refreshPreview();

                // Updates the overlays panel
                javaActivity.updateOverlaysPanel(javaActivity.projeto.overlays);

                break;
            }
            case R.id.btTutorial:
                // Reopens the tutorial for the current mode. ERASE and WITHOUT have no case here,
                // so no tutorial opens for them.
                switch (mode) {
                    case SELECT:
                        TutorialActivity.openTutorial(activity, TutorialActivity.TutorialStep.SELECT_TOOL, false);
                        break;
                    case MOTION:
                        TutorialActivity.openTutorial(activity, TutorialActivity.TutorialStep.MOTION_TOOL, false);
                        break;
                    case STABILIZE:
                        TutorialActivity.openTutorial(activity, TutorialActivity.TutorialStep.STABILIZE_TOOL, false);
                        break;
                    case MASK:
                        TutorialActivity.openTutorial(activity, TutorialActivity.TutorialStep.MASK_TOOL, false);
                        break;
                    case SEQUENCE:
                        TutorialActivity.openTutorial(activity, TutorialActivity.TutorialStep.SEQUENCE_TOOL, false);
                        break;
                    case AUDIO:
                        TutorialActivity.openTutorial(activity, TutorialActivity.TutorialStep.AUDIO_TOOL_CROP, false);
                        break;
                }
                break;
            default:
                // Any other view id clears the current tool.
                deselectTool();
                break;
        }
    }

    /**
     * called when the mask tool is selected
     * @param erasing indicates if the eraser is active
     */
    public final void startMaskTool(Boolean erasing) {
        //removes any stroke that is currently selected
        resetStroke();
        stopPreview();

        eraserButton.setVisibility(View.VISIBLE);
        magicMaskButton.setVisibility(View.VISIBLE);

        // The max is set before the progress because SeekBar clamps progress to its current max.
        // The bar shows penSize 1..100 as progress 0..99.
        penSizeSeekBar.setMax(99);
        penSizeSeekBar.setProgress(penSize - 1);
        penSoftnessSeekBar.setMax(100);
        // Softness 0.35 becomes progress 35. The int cast truncates, so 0.355 shows as 35.
        penSoftnessSeekBar.setProgress((int)(penSoftness * 100));
        // Copied into the brush so the next createBlurFilter call uses the panel's last chosen
        // softness.
        brush.softness = penSoftness;
        selectedButtonId = R.id.btMask;

        TextView txTituloFerramenta = (TextView) maskSubTool.findViewById(R.id.txTituloFerramenta);
        if (erasing) {
            this.mode = ToolMode.ERASE;
            txTituloFerramenta.setText(activity.getString(R.string.tools_text_apagar_mascara));
            JavaActivity javaActivity = ((ActivityToolCallback) listener).activity;
            javaActivity.editorView.setZoomAtivado(false);
            javaActivity.refreshPreview();
        } else {
            this.mode = ToolMode.MASK;
            txTituloFerramenta.setText(activity.getString(R.string.tools_text_mascara));
            JavaActivity javaActivity = ((ActivityToolCallback) listener).activity;
            TutorialActivity.openTutorial(javaActivity, TutorialActivity.TutorialStep.MASK_TOOL, true);
            javaActivity.editorView.setZoomAtivado(false);
            javaActivity.refreshPreview();
        }

        eraserButton.setColorFilter(erasing ? VideoFileUtils.getColorCompat(activity, R.color.padraoDestaque) : Color.WHITE);
        // The magic mask ignores brush size, so no pen preview is shown while it is on.
        if (!magicMaskEnabled) {
            Bitmap thumb = createPenPreview();
            listener.showPenPreview(thumb);
        }
    }

    /**
     * called when the audio tool is selected
     */
    public void startAudioTool () {
        // Does the same as the audio case in onClick, except that the tutorial button is shown
        // whether or not the tutorial has been seen.
        AudioSelectToolView audioSubTool = audioSelectView;
        AppUtils.slideIn(audioSubTool, null);
        audioSubTool.swapViews();
        resetStroke();
        stopPreview();
        mode = ToolMode.AUDIO;
        selectedButtonId = R.id.btAudio;
        showTutorialButton();
    }

    /**
     * called when the sequence tool is selected
     */
    public final void startSequenceTool() {
        //removes any stroke that's currently selected
        resetStroke();
        stopPreview();

        eraserButton.setVisibility(View.GONE);
        magicMaskButton.setVisibility(View.GONE);

        this.mode = ToolMode.SEQUENCE;
        selectedButtonId = R.id.btMovSequence;
        // The sequence range is 0..216 in seek bar units, with progress set from sequenceSize -
        // 24.
        penSizeSeekBar.setMax(maxSequenceSize - minSequenceSize);
        penSizeSeekBar.setProgress(sequenceSize - minSequenceSize);

        JavaActivity javaActivity = ((ActivityToolCallback) listener).activity;
        TutorialActivity.openTutorial(javaActivity, TutorialActivity.TutorialStep.SEQUENCE_TOOL, true);
        javaActivity.editorView.setZoomAtivado(false);
        javaActivity.refreshPreview();
        //send the updated thumb to the compare preview window
        Bitmap thumb = createSequencePreview();
        listener.showSequencePreview(thumb);
    }

    /**
     * Replaces the current mask with a mutable copy of the given bitmap, or drops it when null
     */
    public void setMaskBitmap(Bitmap bitmap) {
        // Null drops the mask, so the next addToMask call creates a blank one at the preview size.
        if (bitmap == null) {
            if (brush.maskBitmap != null) {
                brush.maskBitmap = null;
            }
        } else {
            // The copy is mutable and ARGB_8888 because a Canvas needs a mutable bitmap. Later
            // edits do not change the bitmap the caller passed in.
            brush.maskBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            brush.maskCanvas = new Canvas(brush.maskBitmap);
        }
    }

    /**
     * Draws a sample stroke that will be used as a indicator while sequence size is being
     * selected
     * @return the bitmap containing the preview stroke
     */
    public final Bitmap createSequencePreview() {
        //calculate size adding a border of 5px around the stroke
        Bitmap previewBitmap = Bitmap.createBitmap(sequenceSize + 10, 10, Bitmap.Config.ARGB_8888);
        Canvas previewCanvas = new Canvas(previewBitmap);
        Ponto strokePoint = new Ponto(5f, 5f, sequenceSize + 5, 5f);
        strokePoint.drawSegment(activity, previewCanvas, 255, 1f);
        strokePoint.drawPoint(activity, previewCanvas, 255, 1f);
        return previewBitmap;
    }

    /**
     * Draws a brush sample stroke using the current pen size and softness
     * @return the bitmap containing the preview stroke
     */
    public final Bitmap createPenPreview() {
        // Example: penSize 20 and stroke width 4 give 48, and softness 0.1 adds round(4.8) = 5,
        // for 53 px. The circle is then centered at round(26.5) = 27. The softness margin leaves
        // room for the blurred edge.
        int bitmapSize = Math.round(2 * instance.penSize + 2 * penStrokeWidth);
        bitmapSize += Math.round(bitmapSize * brush.softness);
        Bitmap previewBitmap = Bitmap.createBitmap(bitmapSize,bitmapSize, Bitmap.Config.ARGB_8888);
        Canvas previewCanvas = new Canvas(previewBitmap);
        circlePaint.setStrokeWidth(penStrokeWidth);
        // MASK mode shows the user's mask color. Every other mode, ERASE included, shows green.
        if (mode == ToolMode.MASK) {
            fillPaint.setColor(brush.getPenColor());
        } else {
            fillPaint.setColor(Color.GREEN);
        }
        // The fill keeps any blur filter set by the softness seek bar, so the preview shows the
        // soft edge. The outline circle is drawn on top at the same radius.
        previewCanvas.drawCircle(Math.round(bitmapSize / 2f), Math.round(bitmapSize / 2f), instance.penSize, fillPaint);
        previewCanvas.drawCircle(Math.round(bitmapSize / 2f), Math.round(bitmapSize / 2f), instance.penSize, circlePaint);
        return previewBitmap;
    }

    /**
     * call when deselecting other tools to clear the current selection, and the toolpanel
     * to its default look and behavior
     */
    public void deselectTool() {
        // Nothing to undo when no tool is active. It then returns at once without touching any
        // views.
        if (this.mode != ToolMode.WITHOUT) {
            previewSpeedSubTool.setVisibility(View.GONE);
            AudioSelectToolView audioSubTool = audioSelectView;
            audioSubTool.setVisibility(View.INVISIBLE);
            audioSubTool.player.stop();
            audioSubTool.swapViews();
            deleteButton.hide();
            resetStroke();
            resetButtonHighlight();
            this.mode = ToolMode.WITHOUT;
            this.selectedButtonId = -1;
        }
    }

    /**
     * sets the value without calling the listener.
     */
    public void setPlaybackSpeed (int newPlaybackSpeed) {
        // playbackSpeed is set directly, and each setProgress call also rewrites it through
        // onProgressChanged with fromUser false. The last call brings the bar to match. Example:
        // 4000 gives progress 6000, which maps back to 4000. A value below 1000 clamps to progress
        // 9000, which gives 1000.
        playbackSpeed = newPlaybackSpeed;
        tempoSeekBar.setProgress(1);
        tempoSeekBar.setProgress(2);
        tempoSeekBar.setProgress(10000 - newPlaybackSpeed);
    }

    /**
     * Safe to call before listener or preview exist. The flag and button tint are still updated,
     * and the preview gets the value on a later call.
     */
    public void setOverlaysVisible(boolean visible) {
        overlaysVisible = visible;
        viewOverlaysButton.setColorFilter(overlaysVisible ? VideoFileUtils.getColorCompat(activity, R.color.padraoDestaque) : Color.WHITE);
        if (listener != null) {
            PreviewController preview = ((ActivityToolCallback) listener).activity.preview;
            if (preview != null) {
                preview.overlaysVisible = overlaysVisible;
            }
        }
    }

    public final void showTutorialButton() {
        tutorialButton.show();
        //cancels a pending hide of the tutorial button

        if (hideTutorialTask != null) {
            // Canceling the older task means each call restarts the countdown, so the button stays
            // for 3 s after the most recent call.
            handler.removeCallbacks(hideTutorialTask);
        }

        TutorialHideTask tutorialHideTask = new TutorialHideTask();
        tutorialHideTask.toolPanel = this;
        hideTutorialTask = tutorialHideTask;
        // After 3000 ms on the handler's thread, the task hides the button.
        handler.postDelayed(hideTutorialTask, 3000);
    }

    public void stopAudioPreview() {
        audioSelectView.player.stop();
    }

    public void stopPreview() {
        // Does nothing unless the preview is playing, so the many tool switches that call this
        // cost nothing when idle.
        if (!previewVisible) return;
        audioSelectView.player.stop();
        previewVisible = false;
        AppUtils.slideOut(previewSpeedSubTool);
        if (listener != null) {
            JavaActivity jActivity = ((ActivityToolCallback) listener).activity;
            jActivity.editorView.setZoomAtivado(false);
            // LAYER_TYPE_NONE removes any off-screen layer on the editor view, and zoom is turned
            // off before the still preview is redrawn.
            jActivity.editorView.setLayerType(View.LAYER_TYPE_NONE, null);
            if (jActivity.preview != null) {
                jActivity.preview.stop();
            }
            ImageButton previewButton = (ImageButton) jActivity.findViewById(R.id.btPlayPreview);
            // Puts back the play icon so the button matches the stopped state.
            previewButton.setImageDrawable(BitmapUtils.getDrawableCompat(jActivity,R.drawable.ic_play_preview));
            jActivity.refreshPreview();
        }
    }

    /**
     * The audio tool's listener; the audio views reach this panel through toolPanel.
     */
    public abstract class AudioEditorAction implements AudioSelectToolView.AudioSelectListener {
        /**
         * Gives listener classes outside this file access to the enclosing panel instance that
         * created them.
         */
        public final ToolPanel toolPanel = ToolPanel.this;
    }
}
