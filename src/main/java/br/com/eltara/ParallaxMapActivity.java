/*
 * Lets the user paint a depth mask for each of four parallax layers (background, far, middle,
 * front) over a project image scaled to at most 800 pixels on its longer side. DrawerView reports
 * strokes through the DrawListener callbacks. When a stroke ends, the layer bitmap is written
 * through ParallaxManager, its thumbnail is refreshed, and a before/after pair is pushed to
 * HistoryManager so undo and redo can rewrite layer files. Tapping a thumbnail picks the layer to
 * paint; with none selected, the canvas shows the renderPreview output instead. Confirm returns
 * RESULT_OK, while back returns RESULT_CANCELED after resetting history and calling deleteLayers.
 */
package br.com.eltara;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import app.core.BaseActivity;
import app.core.ParallaxFabHideRunnable;
import app.core.ParallaxMapLoadListener;
import app.billing.HistoryManager;
import app.project.save.SafeAsyncTask;

import br.com.eltara.componentes.DrawerView;
import br.com.eltara.free.R;
import br.com.eltara.views.image.LupaImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import app.data.dao.DatabaseHelper;
import app.data.dao.ProjectDao;
import app.media.VideoFileUtils;
import parallax.view.ParallaxManager;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.talranix.eltara.core.beans.Projeto;

import java.io.IOException;

public class ParallaxMapActivity extends BaseActivity implements DrawerView.DrawListener {
    public static final int NO_FLAGS = 0;
    public DatabaseHelper appComponent;
    public Projeto project;

    /**
     * Undo/redo stack of named layer bitmaps. Each entry's maskName must be the name of a Layer
     * constant, since undo and redo pass it to Layer.valueOf.
     */
    public HistoryManager mapMaskHistory;
    public ParallaxManager mapEditor;
    /**
     * Layer contents captured in onDrawStart before a stroke; later pushed as the "before" image
     * of that stroke's history entry.
     */
    public Bitmap lupaBitmap;

    //View references
    @BindView(R.id.fabTutorialHelper) public FloatingActionButton fabTutorialHelper;
    @BindView(R.id.imagePreviewBrush) public ImageView imagePreviewBrush;
    @BindView(R.id.lupaImageView) public LupaImageView lupaImageView;
    @BindView(R.id.imageParallaxMap) public DrawerView imageParallaxMap;
    @BindView(R.id.seekSizeBrush) public SeekBar seekSizeBrush;
    @BindView(R.id.seekSmoothBrush) public SeekBar seekSmoothBrush;
    @BindView(R.id.btEraseMap) public ImageButton btEraseMap;
    @BindView(R.id.mapThumbFront) public ImageView mapThumbFront;
    @BindView(R.id.mapThumbMiddle) public ImageView mapThumbMiddle;
    @BindView(R.id.mapThumbFar) public ImageView mapThumbFar;
    @BindView(R.id.mapThumbBackground) public ImageView mapThumbBackground;
    @BindView(R.id.btMapAI) public ImageButton btMapAI;
    @BindView(R.id.group_AI) public ViewGroup group_AI;
    @BindView(R.id.txtAIBtn) public TextView txtAIBtn;
    @BindView(R.id.btRemoveMapLayer) public ImageButton btRemoveMapLayer;

    //Tools
    public ParallaxManager.Layer currentMapItem = null;
    /**
     * Selection before the last thumbnail tap. onClickMapItem compares it with the new selection
     * to detect a tap on the already selected layer.
     */
    public ParallaxManager.Layer previousMapItem = null;
    public Paint brushPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Brush size and smoothness hold seek bar progress. onResume divides them by 100, so the
     * default 50 gives 0.5.
     */
    public int brushSize = 50;
    public int brushSmooth = 50;
    public Handler handler = new Handler();
    /**
     * Only the latest delayed tutorial runnable is kept here, so onResume can cancel it before
     * posting a new one.
     */
    public Runnable pendingTutorialHint;
    public SafeAsyncTask tutorialHelper;

    /* Lifecycle */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parallax_map);
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // The helper is initialised before getInstance() and before the project is read through
        // it.
        DatabaseHelper.init(this);
        appComponent = DatabaseHelper.getInstance();

        ButterKnife.bind(this, getWindow().getDecorView());

        // The project id comes from the PROJETO key, which onSaveInstanceState also writes, so a
        // recreated activity reloads the same project.
        long id_image = getLongArg("PROJETO", savedInstanceState);

        if(savedInstanceState != null) {
            currentMapItem = (ParallaxManager.Layer)savedInstanceState.getSerializable(SAVE_CURRENT_MAP_ITEM);
            // Bundle.getInt returns 0 for a missing key; onSaveInstanceState writes all three keys
            // together.
            brushSize = savedInstanceState.getInt(SAVE_CURRENT_BRUSH_SIZE);
            brushSmooth = savedInstanceState.getInt(SAVE_CURRENT_BRUSH_SMOOTH);
        }

        project = ProjectDao.getProject(appComponent, id_image);

        // scale the image by its larger side, at most 800
        project.loadImageBounds();
        // The longer side, capped at 800, is the target size: 1200x900 gives 800, and 600x400
        // gives 600.
        int sizeToUse = project.imageHeight > project.imageWidth ?
                Math.min(800, project.imageHeight) : Math.min(800, project.imageWidth);
        project.loadScaledBitmap(sizeToUse);
        mapMaskHistory = new HistoryManager(getApplicationContext(), "ParallaxMap");
        mapEditor = new ParallaxManager(this, project);

        imageParallaxMap.setDrawerListener(this);
        // A layer restored from saved state re-enables drawing straight away. Otherwise touches do
        // not paint until a thumbnail is tapped.
        imageParallaxMap.setDrawActived(currentMapItem != null);
        // The brush preview sits over the canvas, so it must not take the touches meant for the
        // drawer.
        imagePreviewBrush.setClickable(false);
        imagePreviewBrush.setFocusable(false);

        seekSizeBrush.setProgress(brushSize);
        seekSizeBrush.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags count here, so the setProgress calls in onResume neither change
                // the brush nor pop up the preview.
                if (fromUser) {
                    brushSize = progress;
                    // The radius is passed as a fraction of the bar's range: progress 25 on a max
                    // of 100 gives 0.25.
                    imageParallaxMap.setRadio(progress / (float) seekBar.getMax());
                    updateBrushPreview(true);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                //no action
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The centred preview shows only while the thumb is dragged and is hidden when it
                // is released.
                updateBrushPreview(false);
            }
        });

        seekSmoothBrush.setProgress(brushSmooth);
        seekSmoothBrush.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    brushSmooth = progress;
                    imageParallaxMap.setBlurHardness(progress / (float) seekBar.getMax());
                    updateBrushPreview(true);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                //no action
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                updateBrushPreview(false);
            }
        });

        btMapAI.setColorFilter(Color.WHITE);

        txtAIBtn.setTextColor(Color.WHITE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplies the stored brush values to the drawer and the bars, dividing by 100 so 50
        // becomes 0.5.
        imageParallaxMap.setRadio(brushSize / 100f);
        imageParallaxMap.setBlurHardness(brushSmooth / 100f);
        seekSizeBrush.setProgress(brushSize);
        seekSmoothBrush.setProgress(brushSmooth);
        // Selecting the current layer again re-applies its highlight and reloads what the canvas
        // shows. All four thumbnails are then rebuilt from the layer files.
        selectMapLayer(currentMapItem);
        updateMapThumb(ParallaxManager.Layer.BACKGROUND);
        updateMapThumb(ParallaxManager.Layer.FAR);
        updateMapThumb(ParallaxManager.Layer.MIDDLE);
        updateMapThumb(ParallaxManager.Layer.FRONT);

        updateUndoRedoButtons();

        // The tutorial opens until it has been seen. After that, the helper button is shown and
        // pendingTutorialHint runs after 5000 ms; any earlier runnable is removed first so only
        // one stays queued.
        if (!TutorialActivity.isTutorialSeen(this, TutorialActivity.TutorialStep.PARALLAX_MAP)) {
            TutorialActivity.openTutorial(this, TutorialActivity.TutorialStep.PARALLAX_MAP, true);
        } else {
            fabTutorialHelper.show();
            if (pendingTutorialHint != null) {
                handler.removeCallbacks(pendingTutorialHint);
            }
            pendingTutorialHint = new ParallaxFabHideRunnable(this);
            handler.postDelayed(pendingTutorialHint, 5000); //executa após 5 segundos
        }
    }

    private static final String SAVE_CURRENT_MAP_ITEM = "SAVE_CURRENT_MAP_ITEM";
    private static final String SAVE_CURRENT_BRUSH_SIZE = "SAVE_CURRENT_BRUSH_SIZE";
    private static final String SAVE_CURRENT_BRUSH_SMOOTH = "SAVE_CURRENT_BRUSH_SMOOTH";

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Layer is stored as a Serializable enum constant, and null is stored when nothing is
        // selected.
        outState.putSerializable(SAVE_CURRENT_MAP_ITEM, currentMapItem);
        outState.putInt(SAVE_CURRENT_BRUSH_SIZE, brushSize);
        outState.putInt(SAVE_CURRENT_BRUSH_SMOOTH, brushSmooth);
        outState.putLong("PROJETO", project.id);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onBackPressed() {
        // Back discards the edit: the result is cancelled, history is reset and deleteLayers is
        // called before the activity finishes.
        setResult(RESULT_CANCELED);
        mapMaskHistory.reset();
        mapEditor.deleteLayers(this, true);
        super.onBackPressed();
    }

    /**
     * A new touch hides the brush preview and any magnifier left from a previous stroke.
     */
    @Override public void onPointDown(float x, float y) {
        updateBrushPreview(false);
        //Fecha a lupa
        if(lupaImageView.getVisibility() == View.VISIBLE) {
            lupaImageView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDrawStart(float x, float y, final Bitmap edited) {
        // The layer is read before the stroke changes it, so onDrawEnd can record it as the undo
        // image.
        lupaBitmap = mapEditor.loadLayer(this, currentMapItem);
        updateBrushPreview(false);
        showLupa(x, y, edited);
    }

    @Override
    public void onDrawMove(float x, float y, Bitmap edited) {
        showLupa(x, y, edited);
    }


    @Override
    public void onTap() {
        lupaImageView.setVisibility(View.GONE);
    }

    @Override
    public synchronized void onDrawEnd(final Bitmap bitmap) {
        // runOnUiThread runs the view work at once when already on the UI thread and posts it
        // otherwise. synchronized serialises concurrent callers of this method.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // With no layer selected, the stroke is neither saved nor recorded.
                    if(currentMapItem == null) {
                        return;
                    }

                    lupaImageView.setVisibility(View.GONE);
                    mapEditor.saveLayer(ParallaxMapActivity.this, bitmap, currentMapItem);
                    showMapLayer(currentMapItem);
                    updateMapThumb(currentMapItem);

                    // Source and target names are the same layer, with lupaBitmap as the image
                    // before the stroke and bitmap as the image after it.
                    mapMaskHistory.pushNamedImages(currentMapItem.name(), currentMapItem.name(), lupaBitmap, bitmap, true);
                    updateUndoRedoButtons();
                } catch (IOException ex) {
                    ex.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(ex);
                    Toast.makeText(ParallaxMapActivity.this, R.string.error_load_content, Toast.LENGTH_LONG).show();
                    finish();
                }
            }
        });
    }

    /* Button Handlers */
    @OnClick(R.id.containerBtConfirm) public void onClickConfirmMap(View v) {
        // History is reset before the layer files are finalised, and each of the four layers is
        // passed to moveTempLayer.
        mapMaskHistory.reset();
        mapEditor.moveTempLayer(this, ParallaxManager.Layer.BACKGROUND);
        mapEditor.moveTempLayer(this, ParallaxManager.Layer.FAR);
        mapEditor.moveTempLayer(this, ParallaxManager.Layer.MIDDLE);
        mapEditor.moveTempLayer(this, ParallaxManager.Layer.FRONT);
        // The AI layer file is deleted only when at least one painted layer exists and hasAiModel
        // reports a model.
        boolean hasMap = mapEditor.hasAnyLayer(this);
        if(hasMap && mapEditor.hasAiModel(this, false)) {
            mapEditor.layerFile(this, ParallaxManager.Layer.AI, false).delete();
        }
        setResult(RESULT_OK);
        finish();
    }

    @OnClick(R.id.btBack) public void onClickBack(View v) {
        onBackPressed();
    }

    @OnClick(R.id.btEraseMap) public void onClickEraseTool(View v) {
        // Toggles erase mode and shows the brush preview for the new mode.
        setEraseMode2(!imageParallaxMap.eraseMode, true);
    }

    @OnClick(R.id.btUndo) public void onClickUndo(View v) {
        try {
            // Each undo entry restores one layer. A null bitmap means the layer had no content, so
            // its file is deleted; otherwise the bitmap is written back. Layer.valueOf throws
            // IllegalArgumentException for a name that is not a Layer constant.
            for (HistoryManager.HistoryEntry histEntry : mapMaskHistory.undo()) {
                Bitmap bm = histEntry.loadBitmap();
                ParallaxManager.Layer layer = ParallaxManager.Layer.valueOf(histEntry.maskName);

                // Selecting again afterwards reloads the view from the saved file.
                selectMapLayer(layer);
                // Selecting first makes clearMapLayer's setDraw(null) act on the layer being
                // restored, and that layer stays selected afterwards.
                if (bm == null) {
                    clearMapLayer(layer);
                } else {
                    mapEditor.saveLayer(this, bm, layer);
                }
                selectMapLayer(layer);
                updateMapThumb(layer);
            }
            updateUndoRedoButtons();
        } catch (IOException ex) {
            Toast.makeText(this, R.string.error_load_content, Toast.LENGTH_LONG).show();
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }
    @OnClick(R.id.btRedo) public void onClickRedo(View v) {
        try {
            // Redo mirrors onClickUndo, applying the entries returned by redo() in the same way.
            for (HistoryManager.HistoryEntry histEntry : mapMaskHistory.redo()) {
                Bitmap bm = histEntry.loadBitmap();
                ParallaxManager.Layer layer = ParallaxManager.Layer.valueOf(histEntry.maskName);

                selectMapLayer(layer);
                if (bm == null) {
                    clearMapLayer(layer);
                } else {
                    mapEditor.saveLayer(this, bm, layer);
                }
                selectMapLayer(layer);
                updateMapThumb(layer);
            }

            updateUndoRedoButtons();
        } catch (IOException ex) {
            Toast.makeText(this, R.string.error_load_content, Toast.LENGTH_LONG).show();
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    @OnClick(R.id.btRemoveMapLayer) public void onClickRemoveTool(View v) {
        // currentMapItem must be non-null here; selectMapLayer disables this button whenever no
        // layer is selected. The old bitmap and a null after-image are pushed, so undo restores
        // the layer and redo deletes it again.
        Bitmap old = mapEditor.loadLayer(this, currentMapItem);
        clearMapLayer(currentMapItem);
        mapMaskHistory.pushNamedImages(currentMapItem.name(), currentMapItem.name(), old, null, true);
        updateUndoRedoButtons();
    }

    @OnClick({ R.id.mapThumbFront, R.id.mapThumbMiddle, R.id.mapThumbFar, R.id.mapThumbBackground }) public void onClickMapItem(View v) {
        boolean reselecting = false;
        // The switch below selects the tapped layer first, so comparing current with previous
        // afterwards detects a tap on the thumbnail that was already selected.
        previousMapItem = currentMapItem;

        switch (v.getId()) {
            case R.id.mapThumbFront:
                selectMapLayer(ParallaxManager.Layer.FRONT);
                break;
            case R.id.mapThumbMiddle:
                selectMapLayer(ParallaxManager.Layer.MIDDLE);
                break;
            case R.id.mapThumbFar:
                selectMapLayer(ParallaxManager.Layer.FAR);
                break;
            case R.id.mapThumbBackground:
                selectMapLayer(ParallaxManager.Layer.BACKGROUND);
                break;
        }

        // For example, with FRONT selected, tapping FRONT again deselects and shows the preview.
        // Tapping MIDDLE instead pushes a FRONT-to-MIDDLE entry holding both bitmaps and turns
        // erase mode off.
        reselecting = currentMapItem != null && previousMapItem != null && currentMapItem == previousMapItem;

        if(reselecting) {
            selectMapLayer(null);
        } else {
            // we are switching layers: push the old and new layer
            // to history
            if(currentMapItem != null && previousMapItem != null) {
                Bitmap oldLayer = mapEditor.loadLayer(this, previousMapItem);
                Bitmap newLayer = mapEditor.loadLayer(this, currentMapItem);
                mapMaskHistory.pushNamedImages(previousMapItem.name(), currentMapItem.name(), oldLayer, newLayer, true);
            }
            setEraseMode2(false, false);
        }

        // The brush preview appears only when a layer was chosen, not on deselection.
        updateBrushPreview(!reselecting);
    }

    @OnClick(R.id.btMapAI) public void onClickMapAI(View v) {
        // A loading dialog is shown, and the model load is handed to ParallaxMapLoadListener,
        // which receives this activity.
        showLoadingDialog(true);
        ParallaxManager.loadLastModel(new ParallaxMapLoadListener(this));
    }

    /* Utils */
    public final LinearLayout getMapThumbContainer(ParallaxManager.Layer item) {
        switch(item) {
            case BACKGROUND:
                return (LinearLayout)mapThumbBackground.getParent().getParent();
            case FRONT:
                return (LinearLayout)mapThumbFront.getParent().getParent();
            case MIDDLE:
                return (LinearLayout)mapThumbMiddle.getParent().getParent();
            case FAR:
                return (LinearLayout)mapThumbFar.getParent().getParent();
            default:
                return null;
        }
    }

    /**
     * The erase button is tinted with the highlight colour while erasing and white otherwise. The
     * second argument decides whether the brush preview is shown.
     */
    public final void setEraseMode2(boolean eraseMode, boolean updateBrushPreviewAtEnd) {
        imageParallaxMap.setEraseMode(eraseMode);
        btEraseMap.setColorFilter(eraseMode ? VideoFileUtils.getColorCompat(this, R.color.padraoDestaque) : Color.WHITE);
        updateBrushPreview(updateBrushPreviewAtEnd);
    }

    /**
     * The previous row's highlight is cleared with colour 0 (fully transparent) before the new one
     * is set. A null option deselects, dims and disables the remove button, and turns drawing off.
     */
    public final void selectMapLayer(ParallaxManager.Layer option) {
        // highlight selected mask
        if (currentMapItem != null)
            getMapThumbContainer(currentMapItem).setBackgroundColor(0);

        currentMapItem = option;
        if(currentMapItem != null) {
            getMapThumbContainer(currentMapItem).setBackgroundColor(VideoFileUtils.getColorCompat(this, R.color.transparent_60percent_white_background));
            imageParallaxMap.setColor(currentMapItem.color);
            imageParallaxMap.setDrawActived(true);
            btRemoveMapLayer.setColorFilter(VideoFileUtils.getColorCompat(this, R.color.pure_white));
        } else {
            btRemoveMapLayer.setColorFilter(VideoFileUtils.getColorCompat(this, R.color.padraoClaro));
        }
        btRemoveMapLayer.setEnabled(currentMapItem != null);

        imageParallaxMap.setDrawActived(currentMapItem != null);

        // The canvas then shows either the selected layer's mask or the renderPreview output.
        showMapLayer(currentMapItem);
    }

    /**
     * Rebuilds one thumbnail from the layer file scaled to 200 by 200. A missing layer shows the
     * logo, and layers outside the four cases are ignored.
     */
    public final void updateMapThumb(ParallaxManager.Layer item) {
        ImageView imageView = null;

        switch(item) {
            case BACKGROUND:
                imageView = mapThumbBackground;
                break;
            case FRONT:
                imageView = mapThumbFront;
                break;
            case MIDDLE:
                imageView = mapThumbMiddle;
                break;
            case FAR:
                imageView = mapThumbFar;
                break;
        }

        if(imageView != null) {
            Bitmap map = mapEditor.loadLayerScaled(this, item, 200, 200);
            if(map == null) {
                imageView.setImageResource(R.drawable.logo);
            } else {
                imageView.setImageBitmap(map);
            }
        }
    }

    /**
     * Both buttons are found by id on each call, and their tint and enabled state follow canUndo
     * and canRedo.
     */
    public final void updateUndoRedoButtons() {
        int iconEnabledColor = VideoFileUtils.getColorCompat(this, R.color.padrao);
        int iconDisabledColor = VideoFileUtils.getColorCompat(this, R.color.padraoDisabled);

        ImageView undoButton = (ImageView)findViewById(R.id.ic_undo);
        undoButton.setColorFilter(mapMaskHistory.canUndo() ? iconEnabledColor : iconDisabledColor);
        undoButton.setEnabled(mapMaskHistory.canUndo());

        ImageView redoButton = (ImageView)findViewById(R.id.ic_redo);
        redoButton.setColorFilter(mapMaskHistory.canRedo() ? iconEnabledColor : iconDisabledColor);
        redoButton.setEnabled(mapMaskHistory.canRedo());
    }

    /**
     * The base image is always the project bitmap. With a layer, the overlay is that layer's saved
     * mask; otherwise it is the result of renderPreview with its flags false and amount 0.
     */
    public final void showMapLayer(@Nullable ParallaxManager.Layer layer) {
        Bitmap backgroundImage = project.bitmap;
        imageParallaxMap.setImageBitmap(backgroundImage);

        Bitmap scaledUserMask = null;
        if(layer != null) {
            // Loads the mask of the selected layer
            scaledUserMask = mapEditor.loadLayer(this, layer);
        } else {
            scaledUserMask = mapEditor.renderPreview(this, false, 0f, false, false);
        }

        imageParallaxMap.setDraw(scaledUserMask);
    }

    /**
     * A null layer does nothing. Otherwise the file from layerFile(this, layer, true) is deleted,
     * the visible mask is cleared, and the thumbnail falls back to the logo.
     */
    public final void clearMapLayer(ParallaxManager.Layer layer) {
        if(layer == null) {
            return;
        }
        //Delete the layer file
        mapEditor.layerFile(this, layer, true).delete();

        //clean visible mask
        imageParallaxMap.setDraw(null);

        updateMapThumb(layer);
        updateBrushPreview(false);
    }

    /**
     * Moves the magnifier away from the finger and sets its zoom. Only a touch in the top half of
     * the drawn bitmap can move it: right of centre sends it to the parent's left edge, left of
     * centre to the right edge. The getLeft() checks skip the layout change when it is already on
     * that side.
     */
    public final void showLupa(float x, float y, Bitmap edited) {
        Bitmap https = imageParallaxMap.getDraw();

        int diffAlturaImg = https.getHeight();
        boolean yInTopHalf = y < diffAlturaImg/2.0;
        if(yInTopHalf) {
            boolean xInRightHalf = x > https.getWidth()/2.0;
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) lupaImageView.getLayoutParams();
            if(xInRightHalf) {
                if(lupaImageView.getLeft() > 0) {
                    layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    lupaImageView.setLayoutParams(layoutParams);
                }
            } else {
                if (lupaImageView.getLeft() <= 0) {
                    layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    lupaImageView.setLayoutParams(layoutParams);
                }
            }
        }
        lupaImageView.touchX = x;
        lupaImageView.touchY = y;

        // Zoom shrinks as the brush grows: max 100, progress 50 and zoom scale 2 give 0.5 × 0.5 ×
        // 2 = 0.5, so the magnifier scale is 2 − 0.5 = 1.5.
        float tamanhoMaxLupa = seekSizeBrush.getMax();
        int tamanhoLupa = seekSizeBrush.getProgress();
        float upscale = 0.5f;
        float tamBaseLupa = upscale*(tamanhoLupa/tamanhoMaxLupa);
        tamBaseLupa *= imageParallaxMap.getZoomScale();
        lupaImageView.setMagnifier(edited, imageParallaxMap.getZoomScale() - tamBaseLupa);

        lupaImageView.setVisibility(View.VISIBLE);

        // The brush preview is hidden while the magnifier is up.
        if(imagePreviewBrush.getVisibility() == View.VISIBLE) {
            imagePreviewBrush.setVisibility(View.GONE);
        }
    }

    /**
     * Draws the brush cursor centred on an empty bitmap the size of the project image, so the
     * preview matches the image scale. Integer halves place a 100x100 cursor on an 800x600 image
     * at (350, 250).
     */
    public final void updateBrushPreview(boolean visible) {
        if(visible) {
            float scale = 1.0f;
            Bitmap brush_tmp = imageParallaxMap.createCursorBitmap(scale);
            Bitmap imagePreview = project.bitmap;
            Bitmap newPreview = Bitmap.createBitmap(imagePreview.getWidth(), imagePreview.getHeight(), imagePreview.getConfig());
            Canvas canvas = new Canvas(newPreview);
            canvas.drawBitmap(brush_tmp, (newPreview.getWidth()/2) - (brush_tmp.getWidth()/2), (newPreview.getHeight()/2) - (brush_tmp.getHeight()/2), brushPaint);
            imagePreviewBrush.setImageBitmap(newPreview);
            imagePreviewBrush.setVisibility(View.VISIBLE);
        } else {
            imagePreviewBrush.setVisibility(View.GONE);
        }
    }
}
