/*
 * Edits one overlay placed on a project's background image. onCreate loads the project and its
 * overlay record from the database, builds a sticker view for the overlay (video frames, a still
 * image, or a gif decoded as one bitmap), and replays its saved motion effects, tint, flip and
 * mask into that view's config. The tool buttons call toolClick, which opens one bottom panel
 * through showPanel and records it in currentTool. Every slider feeds onProgressChanged, which
 * tells them apart by view id. The erase panel loads the saved mask into the editor view and keeps
 * undo history; undo and redo write each mask bitmap to one cache file and point the sticker at
 * it. overlayView, overlayProjeto and projeto must be set by onCreate before any panel or slider
 * is used.
 */
package br.com.eltara;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;

import app.core.BaseActivity;
import app.core.DisplayConstants;
import app.core.EditorDrawListener;
import app.core.GlideRequest;
import app.core.OverlayColorListener;
import app.core.OverlayEditionHelpClickListener;
import app.core.OverlayEditionHideTutorialTask;
import app.core.OverlayEditorCallback;
import app.core.OverlayToggleClickListener;
import app.billing.HistoryManager;
import app.sticker.model.ImageSticker;
import app.sticker.model.Sticker;
import app.sticker.model.VideoSticker;
import app.model.EditTool;
import sticker.v2.BaseStickerView;
import sticker.v2.FileStickerView;
import sticker.v2.StickerView;
import sticker.v2.VideoStickerView;
import app.data.dao.DatabaseHelper;
import app.data.dao.OverlayMotionDao;
import app.data.dao.OverlayProjectDao;
import app.data.dao.ProjectDao;
import app.model2.AnimationType;
import parallax.view.ParallaxManager;
import app.segment.render.SegmentationRenderer;
import app.media.BitmapUtils;
import app.media.VideoFileUtils;

import br.com.eltara.componentes.ConfirmDialog;
import br.com.eltara.componentes.quatanix.QuataNix;
import br.com.eltara.componentes.quatanix.ColorPicker;
import br.com.eltara.free.R;
import br.com.eltara.views.OverlayEditorView;
import br.com.eltara.views.OverlayHolderView;
import br.com.eltara.views.image.LupaImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.talranix.eltara.core.beans.Overlay;
import com.talranix.eltara.core.beans.OverlayMotionEffect;
import com.talranix.eltara.core.beans.OverlayProjeto;
import com.talranix.eltara.core.beans.Projeto;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class OverlayEditionActivity extends BaseActivity implements View.OnLayoutChangeListener, View.OnTouchListener, SeekBar.OnSeekBarChangeListener {
    /**
     * Written into motionIntensity, motionDuration and effectType when the user confirms the
     * restore-original dialog, which clears flips and tint.
     */
    public static final int DEFAULT_VALUE = 0;

    /**
     * The sticker being edited, taken from overlayHolderView in onCreate. Most methods below read
     * or write its config directly, so it must be assigned before any panel, slider or touch
     * handler runs.
     */
    public BaseStickerView overlayView;
    /**
     * Loaded from motionIntensity by applyProjectSettings and toggled by setFlip. It is passed as
     * the second argument of applyFlip, after the vertical flag.
     */
    public boolean flipHorizontal = false;
    /**
     * Loaded from motionDuration by applyProjectSettings and toggled by setFlip. It is passed
     * first to applyFlip, before the horizontal flag.
     */
    public boolean flipVertical = false;
    /**
     * Chooses which effect the animation sliders edit. applyEffectValues, updateRestoreButton and
     * the intensity label all branch on it. Opening the animation panel resets it to TRANSX.
     */
    public AnimationType selectedAnimationType = AnimationType.TRANSX;
    /**
     * Playback-speed slider position, copied from overlayProjeto.zoom in onCreate. In
     * applyVelocity, 4 is the neutral position that plays at rate 1.
     */
    public float selectedVelocity = 4;
    /**
     * Used by saveOverlayProject to write the project row directly.
     */
    public DatabaseHelper databaseHelper;
    @BindView(R.id.menuBarEditOverlay)
    public View toolbar;
    @BindView(R.id.vf_bottom_panels)
    public ViewFlipper viewFlipperPanels;
    @BindView(R.id.imageBackgroundOverlay)
    public ImageView imageBackgroundOverlay;
    @BindView(R.id.layout_change_color)
    public ConstraintLayout layoutQuataNix;
    /**
     * Shown by selectColorTab for the intensity tab and hidden for the colour tab, opposite to
     * layoutQuataNix.
     */
    @BindView(R.id.layout_animation)
    public ConstraintLayout layoutColorIntensity;
    @BindView(R.id.overlay_holder)
    public OverlayHolderView overlayHolderView;
    @BindView(R.id.seekbar_velocity)
    public SeekBar seekBarVelocity;
    @BindView(R.id.seekbar_color_intensity)
    public SeekBar seekBarColorIntensity;
    @BindView(R.id.seekTempoVelocidade_erase_size)
    public SeekBar seekBarEraseSize;
    @BindView(R.id.seekTempoVelocidade_erase_intensity)
    public SeekBar seekBarEraseStrength;
    @BindView(R.id.seekbarAnimateIntensity)
    public SeekBar seekBarAnimateIntensity;
    @BindView(R.id.seekbarAnimateSpeed)
    public SeekBar seekBarAnimateSpeed;
    @BindView(R.id.tv_color_intensity)
    public TextView tvColorIntensity;
    @BindView(R.id.tv_speed_amount)
    public TextView tvSpeedAmount;
    @BindView(R.id.tv_intensity_amount)
    public TextView tvIntensityAmount;

    /**
     * Tinted light or white by updateRestoreButton to mirror whether the reset group is enabled.
     */
    @BindView(R.id.ic_aplicar_efeito)
    public ImageView ivResetValues;
    @BindView(R.id.btn_original)
    public ImageButton btnOriginal;
    @BindView(R.id.btn_velocity)
    public ImageButton btnVelocity;

    //ANIMATION EFFECTS CONTROL
    @BindView(R.id.thumb_shake_effect)
    public ImageView bulletShake;
    @BindView(R.id.thumb_zoom_effect)
    public ImageView bulletZoom;
    @BindView(R.id.thumb_translatey_effect)
    public ImageView bulletTransY;
    @BindView(R.id.thumb_translatex_effect)
    public ImageView bulletTransX;
    @BindView(R.id.thumb_rotation_effect)
    public ImageView bulletRotation;

    @BindView(R.id.erase_color_picker)
    public AppCompatImageButton colorPickerImageButton;
    @BindView(R.id.color_pallete)
    public QuataNix quataNix;
    @BindView(R.id.erase_color_groupview)
    public RelativeLayout groupThumbColor;
    @BindView(R.id.tv_intensity)
    public TextView tvBtnIntensitySelectionLabel;
    @BindView(R.id.tv_color)
    public TextView tvBtnColorSelectionLabel;
    @BindView(R.id.tv_erase)
    public TextView tvBtnEraserSelectionLabel;
    @BindView(R.id.tv_restore)
    public TextView tvBtnRestorerSelectionLabel;
    @BindView(R.id.remove_color_button)
    public AppCompatImageButton removeColorButton;
    /**
     * Mask drawing surface. It is made visible only when the erase panel opens, and
     * closeEditionPanel hides it again.
     */
    @BindView(R.id.overlay_drawing)
    public OverlayEditorView overlayEditorView;
    @BindView(R.id.tv_btn_original)
    public TextView txtBtOriginal;

    //TWEEN EFFECT VELOCITY CONTROL
    @BindView(R.id.tv_vel_label)
    public TextView tvVelLabel;
    @BindView(R.id.tv_rotation_label)
    public TextView tvRotation;
    @BindView(R.id.tv_shake_label)
    public TextView tvShake;
    @BindView(R.id.tv_tras_lator_x)
    public TextView tvTransX;
    @BindView(R.id.tv_tras_lator_y)
    public TextView tvTransY;
    @BindView(R.id.tv_zoom_label)
    public TextView tvZoom;
    /**
     * Last effect label highlighted by selectEffectLabel. It is null until an effect is first
     * chosen, which is why resetLabels checks it.
     */
    public TextView selectedLabel;
    /**
     * Bullet icon paired with selectedLabel. It has the same null rule and is turned back to white
     * by resetLabels.
     */
    public ImageView selectedIcon;

    @BindView(R.id.rl_velocity)
    public RelativeLayout rlVelocity;

    @BindView(R.id.tv_velocidade)
    public TextView tvVelocity;

    @BindView(R.id.bt_aplicar_efeito)
    public ViewGroup btRestoreEffectValues;
    @BindView(R.id.cor_lupa)
    public LupaImageView lupaImageView;
    @BindView(R.id.brushRepresentation)
    public ImageView brushRepresentation;
    @BindView(R.id.fabTutorialHelper)
    public FloatingActionButton fabTutorialHelper;

    /**
     * Current intensity slider value for the selected effect, from 0 upward. For ZOOM the neutral
     * value is 50, not 0.
     */
    public int intensity;
    /**
     * Current speed slider value for the selected effect. Zero means the effect is off, both for
     * the bullet and for the reset button.
     */
    public int speed;

    public OverlayProjeto overlayProjeto;
    public Projeto projeto;

    /**
     * Set only by showPanel. updateUndoRedoMenu shows undo and redo items only while this is
     * ERASE.
     */
    public EditTool currentTool;
    /**
     * Colour intensity in 0..1, taken from the slider as progress / 100.
     */
    public float selectedColorIntensity = 1.0f;
    /**
     * Selected tint colour. Zero means no tint: setColor then disables the intensity slider, and
     * the intensity text shows "-".
     */
    public int selectedColor = 0;

    /**
     * Created near the end of onCreate, after the first showPanel(NONE) call, so nothing may read
     * it before then. discardMaskChanges resets it each time the erase panel opens.
     */
    public HistoryManager undoRedoHistory;

    public boolean magicWandActive = false;
    public boolean pickingColor = false;
    public boolean transparentMaskActive = false;
    /**
     * Captured in onCreateOptionsMenu. It stays null until the menu exists, and updateUndoRedoMenu
     * returns early on null.
     */
    public Menu optionsMenu;
    /**
     * Runs the delayed task that hides the tutorial button, posted from onResume.
     */
    public Handler handler;
    /**
     * Created on first use by setPreviewActive and then reused. It is added to and removed from
     * groupThumbColor as colour picking toggles.
     */
    public ColorPicker colorPicker;
    /**
     * Kept so that onResume can cancel the pending hide task before posting a new one.
     */
    public Runnable tutorialRunnable;
    /**
     * The erase panel's link from the sticker to the editor view, set each time that panel opens.
     */
    public EditorDrawListener eraseSession;
    /**
     * The tool shown once an edit is confirmed: none.
     */
    public EditTool defaultPanel = EditTool.NONE;

    /**
     * For the selected effect, stores four values in that effect's own config fields: a derived
     * amplitude, 1/speed, the raw speed and the raw intensity. The raw pair is what
     * onClickAnimation reads back into the sliders. Example for SHAKE with intensity 40 and speed
     * 2: scaleX = 40 * 0.25 / 100 = 0.1 and scaleY = 0.5. A speed of 0 makes 1f / speed positive
     * infinity under float division rather than throwing.
     */
    public final void applyEffectValues() {
        // Used for every effect except ZOOM: the bullet is hidden when either slider is at zero.
        boolean isShakeHidden = intensity == 0 || speed == 0;
        // Zoom's intensity is neutral at 50, so its bullet hides at 50 instead of 0.
        boolean isZoomHidden = intensity == 50 || speed == 0;
        switch (selectedAnimationType) {
            case SHAKE:
                setBulletVisible(bulletShake, isShakeHidden);
                overlayView.getConfig().scaleX = intensity * 0.25f / 100;
                overlayView.getConfig().scaleY = 1f / speed;
                overlayView.getConfig().anchorY = speed;
                overlayView.getConfig().anchorX = intensity;
                break;
            case ZOOM:
                setBulletVisible(bulletZoom, isZoomHidden);
                // Centred on 50: 100 → +0.5, 0 → −0.5, 50 → 0.
                overlayView.getConfig().pivotY = (intensity - 50) * 0.5f / 50;
                overlayView.getConfig().pivotZ = 1f / speed;
                overlayView.getConfig().overlayY = speed;
                overlayView.getConfig().overlayX = intensity;
                break;
            case TRANSX:
                setBulletVisible(bulletTransX, isShakeHidden);
                overlayView.getConfig().zoom = intensity * 0.25f / 100;
                overlayView.getConfig().alpha = 1f / speed;
                overlayView.getConfig().skyY = speed;
                overlayView.getConfig().skyX = intensity;
                break;
            case TRANSY:
                setBulletVisible(bulletTransY, isShakeHidden);
                overlayView.getConfig().depth = intensity * 0.25f / 100;
                overlayView.getConfig().opacity = 1f / speed;
                overlayView.getConfig().endY = speed;
                overlayView.getConfig().endX = intensity;
                break;
            case ROTATION:
                setBulletVisible(bulletRotation, isShakeHidden);
                // Rotation amount scales intensity by 3.6 and truncates to int, so 50 gives 180
                // and 100 gives 360.
                overlayView.getConfig().skewX = (int) (intensity * 3.6f);
                overlayView.getConfig().skewY = 1f / speed;
                overlayView.getConfig().startY = speed;
                overlayView.getConfig().startX = intensity;
                break;
            default:
                break;
        }
    }

    /**
     * The handler is created at construction, so it binds to the looper of the thread that builds
     * the activity.
     */
    public OverlayEditionActivity() {
        new Paint(Paint.ANTI_ALIAS_FLAG);
        handler = new Handler();
    }

    /**
     * Clears the menu on every call, so with any tool other than ERASE the toolbar ends up with no
     * items. In erase mode it inflates undo and redo and tints and enables each one from the
     * history's canUndo and canRedo.
     */
    public final void updateUndoRedoMenu(Menu menu) {
        if (menu == null)
            return;
        menu.clear();

        if (currentTool == EditTool.ERASE) {

            this.getMenuInflater().inflate(R.menu.menu_undo_redo, menu);


            int enabledColor = VideoFileUtils.getColorCompat(this, R.color.padrao);
            int disabledColor = VideoFileUtils.getColorCompat(this, R.color.padraoDisabled);

            MenuItem undoAction = menu.findItem(R.id.action_undo);
            undoAction.setIcon(BitmapUtils.getTintedDrawable(this, R.drawable.undo, undoRedoHistory.canUndo() ? enabledColor : disabledColor));
            undoAction.setEnabled(undoRedoHistory.canUndo());

            MenuItem redoAction = menu.findItem(R.id.action_redo);
            redoAction.setIcon(BitmapUtils.getTintedDrawable(this, R.drawable.redo, undoRedoHistory.canRedo() ? enabledColor : disabledColor));
            redoAction.setEnabled(undoRedoHistory.canRedo());

        }
    }

    /**
     * Enables the reset group only when the sliders differ from the effect's neutral values: speed
     * 0 with intensity 0, or intensity 50 for ZOOM. For example, ZOOM at intensity 50 and speed 0
     * disables it, while intensity 60 enables it.
     */
    public final void updateRestoreButton() {
        int paddingDefaultValue = selectedAnimationType == AnimationType.ZOOM ? 50 : 0;
        if (speed == 0 && intensity == paddingDefaultValue) {
            btRestoreEffectValues.setEnabled(false);
            ivResetValues.setColorFilter(ResourcesCompat.getColor(getResources(), R.color.padraoClaro, null));
        } else {
            btRestoreEffectValues.setEnabled(true);
            ivResetValues.setColorFilter(ResourcesCompat.getColor(getResources(), R.color.pure_white, null));
        }
    }


    /**
     * Rebuilds the view's config from the saved overlay record and its stored motion-effect rows.
     * Flips, tint and mask are restored, every effect field is zeroed, and then each stored effect
     * is replayed with the same formulas as applyEffectValues. Called on load, when the animation
     * panel opens and after a restore to original.
     */
    public final void applyProjectSettings(BaseStickerView view, final OverlayProjeto overlayProjeto) {

        // motionDuration drives the vertical flip and motionIntensity the horizontal one; the two
        // fields below are set the same way so setFlip toggles from the saved state.
        view.applyFlip(overlayProjeto.motionDuration != 0, overlayProjeto.motionIntensity != 0);
        flipVertical = overlayProjeto.motionDuration != 0;
        flipHorizontal = overlayProjeto.motionIntensity != 0;
        Sticker config = view.getConfig();
        // The saved tint colour goes into layer and the saved colour intensity into pivot, the
        // same fields setColor and the intensity slider write.
        config.layer = overlayProjeto.effectType;
        config.pivot = overlayProjeto.rotationSpeed;
        config.locked = true;
        config.imageName = overlayProjeto.overlay.previewUri.getPath();
        // flipped records whether a mask file exists, and the sticker gets that file path or null.
        if (overlayProjeto.maskUri != null) {
            view.setMask(overlayProjeto.maskUri.getPath());
            config.flipped = true;
        } else {
            config.flipped = false;
            view.setMask(null);
        }
        // All effect fields are zeroed first, so an effect whose row no longer exists does not
        // keep its old values after replay.
        config.shakeX = 0;
        config.shakeY = 0;
        config.scaleX = 0;
        config.scaleY = 0;
        config.alpha = 0;
        config.skewX = 0;
        config.rotate = 0;
        config.skewY = 0;
        config.scaleY = 0;
        config.scaleX = 0;
        config.transX = 0;
        config.alpha = 0;
        config.zoom = 0;
        config.pivotZ = 0;
        config.pivotX = 0;
        config.pivotY = 0;
        config.depth = 0;
        config.opacity = 0;
        config.opacity = 0;

        config.startX = 0;
        config.startY = 0;
        config.anchorX = 0;
        config.anchorY = 0;
        config.overlayX = 0;
        config.overlayY = 0;
        config.skyX = 0;
        config.skyY = 0;
        config.endX = 0;
        config.endY = 0;

        // The record's motion effect list is replaced with the rows read from the DAO for this
        // overlay project id.
        List<OverlayMotionEffect> motionEffects = OverlayMotionDao.getInstance().findByOverlayProjectId(overlayProjeto.id);
        overlayProjeto.motionEffects.clear();
        overlayProjeto.motionEffects.addAll(motionEffects);


        if (!motionEffects.isEmpty()) {
            for (OverlayMotionEffect motionEffect : motionEffects) {
                int intensity = motionEffect.intensity;
                int speed = motionEffect.speed;
                // Row names are resolved with AnimationType.valueOf, which throws
                // IllegalArgumentException for a name that is not a constant. When two rows share
                // a type, the later row overwrites the earlier one.
                AnimationType effectType = AnimationType.valueOf(motionEffect.name);
                switch (effectType) {
                    case SHAKE:
                        config.scaleX = intensity * 0.25f / 100;
                        config.scaleY = 1f / speed;
                        config.anchorY = speed;
                        config.anchorX = intensity;

                        break;
                    case ZOOM:
                        config.pivotY = (intensity - 50) * 0.5f / 50;
                        config.pivotZ = 1f / speed;
                        config.overlayY = speed;
                        config.overlayX = intensity;

                        break;
                    case TRANSX:
                        config.zoom = (float) intensity * 0.25f / 100;
                        config.alpha = 1f / speed;
                        config.skyY = speed;
                        config.skyX = intensity;
                        break;
                    case TRANSY:
                        config.depth = (float) intensity * 0.25f / 100;
                        config.opacity = 1f / speed;
                        config.endY = speed;
                        config.endX = intensity;
                        break;
                    case ROTATION:
                        config.skewX = (int) (intensity * 3.6f);
                        config.skewY = 1f / speed;
                        config.startY = speed;
                        config.startX = intensity;
                        break;
                }
            }
        }

        // The restore-original button is enabled only when the record reports effects.
        boolean isOverlayModified = overlayProjeto.hasEffects();
        refreshToolState(isOverlayModified);
    }

    /**
     * For video stickers, the slider value is shifted so 4 becomes 0, and the label shows that
     * offset (slider 8 shows "4.0x"). The whole part of the offset, divided by 4, sets the rate:
     * slider 8 gives 1 + 1 * 2 = 3.0, slider 6 gives 2.0, and slider 0 gives 1 - 0.85 = 0.15. Any
     * other view is cast to FileStickerView and restarted at rate 1 whatever the velocity.
     */
    public final void applyVelocity(BaseStickerView vineOverlayView, float velocity) {
        float speed;
        if(vineOverlayView instanceof VideoStickerView) {
            speed = velocity - 4.0f;
            tvVelLabel.setText(speed + "x");

            // Truncating to int drops fractions before scaling, so an offset of 1 gives unit 0.25
            // and a rate of 1.5.
            float unit = ((int) (Math.abs(speed))) / 4.0f;
            if (speed > 0){
                speed = 1.0f + unit * 2;
            } else if (speed < 0){
                speed = 1 - unit * 0.85f;
            } else {
                speed = 1.0f;
            }

            vineOverlayView.startAnimation(speed);
        } else {
            ((FileStickerView)vineOverlayView).startAnimation(1f);
        }
    }

    /**
     * The text update runs while selectedColor is 0, so it shows "-" regardless of selectedColorIntensity.
     */
    public final void resetColor() {
        selectedColor = 0;
        setColor(selectedColor, true);
        // Programmatic setProgress does not reach the intensity branch of onProgressChanged, so
        // selectedColorIntensity is set by hand on the next line to match the 100 shown.
        seekBarColorIntensity.setProgress(100);
        updateColorIntensityText();
        selectedColorIntensity = 1;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_overlay_edition);
        ButterKnife.bind(this, getWindow().getDecorView());
        DatabaseHelper.init(this);
        this.databaseHelper = DatabaseHelper.getInstance();

        // The key matches the one written by onSaveInstanceState, so the same project reloads
        // after recreation.
        long projectId = this.getLongArg("id_projeto", savedInstanceState);
        this.projeto = ProjectDao.getProject(DatabaseHelper.getInstance(), projectId);
        projeto.loadImageBounds();
        int imageWidth = projeto.imageWidth;
        projeto.loadImageBounds();
        int width;
        // Caps the longer image side at 800 before loading the scaled bitmap: a 1920x1080 image
        // gives 800, a 600x900 image gives 600.
        if (imageWidth > projeto.imageHeight) {
            projeto.loadImageBounds();
            width = Math.min(800, projeto.imageWidth);
        } else {
            projeto.loadImageBounds();
            width = Math.min(800, projeto.imageHeight);
        }
        projeto.loadScaledBitmap(width);

        Bitmap bitmap = projeto.bitmap;

        // The in-memory bitmap is wrapped as a drawable and shown through the Glide request
        // manager.
        Drawable drawable = BitmapUtils.toDrawable(this, bitmap);
        ((GlideRequest) DisplayConstants.getRequestManager(this.getApplicationContext()).asDrawable()
                .load(drawable))
                .into(this.imageBackgroundOverlay);

        // Every layout change of the background recomputes the holder's scale in onLayoutChange.
        imageBackgroundOverlay.addOnLayoutChangeListener(this);
        imageBackgroundOverlay.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        projeto.loadImageBounds();
        // Despite its name, screenWidth holds the project's full image width. overlayScale is that
        // width over the scaled bitmap's width, e.g. 1920 / 800 = 2.4, and the editor gets the
        // inverse, about 0.417.
        int screenWidth = projeto.imageWidth;
        float overlayScale = ((float) screenWidth) / bitmap.getWidth();

        float inverseScale = 1f / overlayScale;
        // Both fields are assigned inside the editor view's monitor, so code that synchronizes on
        // the view sees them change together.
        synchronized (overlayEditorView) {
            overlayEditorView.overlayScale = inverseScale;
            overlayEditorView.baseImage = bitmap;
        }
        overlayEditorView.setPenSize(overlayEditorView.penSizeFraction);
        overlayEditorView.initCanvas();
        overlayEditorView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        // The magic wand works on the segmented image, rendered with the parallax preview when available
        Bitmap magicBitmap = bitmap;
        ParallaxManager parallaxManager = new ParallaxManager(OverlayEditionActivity.this, projeto);
        if (parallaxManager.hasAiModel(this, true)) {
            magicBitmap = parallaxManager.renderPreview(OverlayEditionActivity.this, true, 0, true, true);
            // Resized to the background bitmap so wand selections line up with mask pixels, which
            // discardMaskChanges sizes the same way.
            magicBitmap = Bitmap.createScaledBitmap(magicBitmap, bitmap.getWidth(), bitmap.getHeight(), true);
        }

        // Segments are drawn onto the wand image, whether or not the parallax preview replaced it,
        // before the editor receives it.
        SegmentationRenderer segmentationRenderer = new SegmentationRenderer(OverlayEditionActivity.this, projeto);
        magicBitmap = segmentationRenderer.drawSegments(magicBitmap);
        magicBitmap = Bitmap.createScaledBitmap(magicBitmap, magicBitmap.getWidth(), magicBitmap.getHeight(), true);
        overlayEditorView.setImageForMagic(magicBitmap);

        // Holder and background both route touches to onTouch, which acts only on the background
        // while colour picking is active.
        overlayHolderView.setOnTouchListener(this);
        quataNix.setColorPickedListener(new OverlayColorListener(this));
        imageBackgroundOverlay.setOnTouchListener(this);
        colorPickerImageButton.setOnClickListener(new OverlayToggleClickListener(this));
        removeColorButton.setOnClickListener(new OverlayEditionHelpClickListener(this));

        // All six sliders share this activity as listener; onProgressChanged tells them apart by
        // view id.
        seekBarVelocity.setOnSeekBarChangeListener(this);
        seekBarColorIntensity.setOnSeekBarChangeListener(this);
        seekBarEraseSize.setOnSeekBarChangeListener(this);
        seekBarEraseStrength.setOnSeekBarChangeListener(this);
        seekBarAnimateIntensity.setOnSeekBarChangeListener(this);
        seekBarAnimateSpeed.setOnSeekBarChangeListener(this);

        overlayEditorView.setDrawListener(new OverlayEditorCallback(this));


        // -1 means no overlay record id was supplied; that path finishes the activity.
        long overlayProjetoId = this.getLongArg("id_overlay_projeto", savedInstanceState);
        if (overlayProjetoId != -1) {
            overlayProjeto = OverlayProjectDao.getInstance().findById(overlayProjetoId);
            if (overlayProjeto == null) {
                finish();
                return;
            } else {
                // The record's zoom field holds the speed slider position, which is why
                // applyVelocity is called with it throughout.
                this.selectedVelocity = overlayProjeto.zoom;
                Overlay overlay = overlayProjeto.overlay;
                Sticker overlayConfig = null;
                boolean missingFolder = false;

                switch (overlay.type) {
                    case Video: {
                        // With no edited image, the folder is the resolved main file's absolute
                        // path. Otherwise it is the edited image path with its last segment
                        // removed, so "/a/b/frame.png" becomes "/a/b/". A null last segment sets
                        // missingFolder and no sticker is added.
                        String folder = overlayProjeto.imageUri == null
                                ? Overlay.resolveFile(this, overlay.name, Overlay.FileKind.ZIP_MAIN).getAbsolutePath()
                                : overlayProjeto.imageUri.getLastPathSegment() == null ? null
                                : overlayProjeto.imageUri.getPath().replace(overlayProjeto.imageUri.getLastPathSegment(), "");

                        if (folder != null) {
                            overlayConfig = new VideoSticker(folder, overlay.positionX, overlay.positionY, overlay.frameRate, overlay.frameCount);
                        } else {
                            missingFolder = true;
                        }
                        break;
                    }
                    case Imagem: {
                        // An edited image, when one is saved, takes precedence over the catalogue
                        // preview.
                        String path = overlayProjeto.imageUri == null
                                ? overlay.previewUri.getPath()
                                : overlayProjeto.imageUri.getPath();

                        Bitmap overlayBitmap = BitmapFactory.decodeFile(new File(path).getPath());
                        overlayConfig = new ImageSticker(BitmapUtils.toDrawable(this, overlayBitmap));
                        break;
                    }
                    case Gif: {
                        // Gif overlays are always decoded from the preview with BitmapFactory into
                        // one bitmap and shown as a still image sticker.
                        File overlaySourceFile = new File(overlay.previewUri.getPath());
                        String overlayImagePath = overlaySourceFile.getPath();
                        Bitmap overlayBitmap = BitmapFactory.decodeFile(overlayImagePath);
                        Drawable overlayDrawable = BitmapUtils.toDrawable(this, overlayBitmap);
                        overlayConfig = new ImageSticker(overlayDrawable);
                        break;
                    }
                }

                if (!missingFolder) {
                    boolean isOriginalApplied = overlayProjeto.imageUri == null;
                    // The new sticker goes at index equal to the current count, after any existing
                    // ones. isOriginalApplied is true when no edited image has been saved.
                    StickerView stickerView = overlayHolderView.addOverlay(overlayConfig, overlayProjeto, overlayHolderView.overlayViews.size(), isOriginalApplied);
                    overlayView = (BaseStickerView) stickerView;
                    OverlayProjeto dtoHolder = (OverlayProjeto) stickerView.getDtoHolder();
                    // Saved depth in 0..1 becomes an alpha in 0..255 after truncation, e.g. 0.5
                    // gives 127.
                    stickerView.setCurrentAlpha((int) (dtoHolder.depth * 255));
                    // Scale is saved width over the sticker's own width, e.g. 600 / 300 gives 2.
                    float scaleFactor = dtoHolder.width / stickerView.getOverlayWidth();
                    float translateX = dtoHolder.x;
                    float translateY = dtoHolder.y;
                    float rotation = dtoHolder.rotation;
                    ((BaseStickerView) stickerView).setTransform(translateX, translateY, scaleFactor, rotation);
                    stickerView.invalidate();
                    // The current edit is cleared before the current overlay is set, and onCreate
                    // later sets it again to this view.
                    overlayHolderView.setCurrentEdit(null);
                    overlayHolderView.setCurrentOverlayView(stickerView);
                    applyVelocity(overlayView, overlayProjeto.zoom);
                }

                Uri overlayMaskUri = overlayProjeto.maskUri;
                if (overlayMaskUri != null) {
                    String path = overlayMaskUri.getPath();
                    this.overlayHolderView.getCurrentOverlayView().setMask(path);
                }
            }
        } else {
            finish();
            return;
        }

        // Re-reads the sticker from the holder so the rest of setup uses whatever the holder now
        // reports as current.
        overlayView = (BaseStickerView) overlayHolderView.getCurrentOverlayView();
        setMaskFlags(true);
        resetLabels();
        overlayHolderView.setCurrentEdit(overlayView);

        // Replays saved settings and effects after the sticker exists, then restarts playback at
        // the saved speed.
        applyProjectSettings(overlayView, overlayProjeto);
        applyVelocity(overlayView, overlayProjeto.zoom);


        // Hide velocity views when showing a fileoverlay. This overlay has no velocity effect
        if(overlayView instanceof FileStickerView) {
            tvVelocity.setVisibility(View.GONE);
            btnVelocity.setVisibility(View.GONE);
            rlVelocity.setVisibility(View.GONE);
        }

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Records NONE as the tool, then closeEditionPanel hides the flipper that showPanel just
        // made visible, so the screen opens on the toolbar alone.
        showPanel(EditTool.NONE);
        closeEditionPanel();
        overlayHolderView.setEnabled(false);
        // The history is created only here, after the showPanel(NONE) call above, which does not
        // touch it.
        undoRedoHistory = new HistoryManager(getApplicationContext(), "OverlayEdit");

        Toolbar myToolbar = findViewById(R.id.menuBarEditOverlay);
        setSupportActionBar(myToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        optionsMenu = menu;
        updateUndoRedoMenu(menu);
        return true;
    }

    @Override
    public void onDestroy() {
        // Stops sticker playback before the activity is torn down.
        if (overlayView != null) {
            overlayView.stop();
        }
        super.onDestroy();
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        imageBackgroundOverlay.getLayoutParams();
        float screenSideScale;

        projeto.loadImageBounds();
        int imageWidth = projeto.imageWidth;
        projeto.loadImageBounds();
        if (imageWidth > projeto.imageHeight) {
            projeto.loadImageBounds();
            screenSideScale = imageBackgroundOverlay.getWidth() / (float) projeto.imageWidth;
        } else {
            projeto.loadImageBounds();
            screenSideScale = imageBackgroundOverlay.getHeight() / (float) projeto.imageHeight;
        }

        overlayHolderView.setScale(screenSideScale);
        overlayHolderView.invalidate();
        overlayHolderView.requestLayout();
        overlayView.invalidate();
        overlayEditorView.invalidate();
        overlayEditorView.requestLayout();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        if (id == R.id.action_undo) {
            List<HistoryManager.HistoryEntry> entries = undoRedoHistory.undo();
            for (HistoryManager.HistoryEntry entry : entries) {
                Bitmap bitmap = entry.loadBitmap();
                overlayEditorView.setMask(bitmap);
                Uri uri = saveMaskToUri(bitmap);
                if (uri != null) {
                    overlayHolderView.getCurrentOverlayView().setMask(uri.getPath());
                }
            }
            updateUndoRedoMenu(optionsMenu);
            return true;
        } else if (id == R.id.action_redo) {
            List<HistoryManager.HistoryEntry> entries = undoRedoHistory.redo();
            for (HistoryManager.HistoryEntry entry : entries) {
                Bitmap bitmap = entry.loadBitmap();
                overlayEditorView.setMask(bitmap);
                Uri uri = saveMaskToUri(bitmap);
                if (uri != null) {
                    overlayHolderView.getCurrentOverlayView().setMask(uri.getPath());
                }
            }
            updateUndoRedoMenu(optionsMenu);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Only user drags are handled. Programmatic setProgress calls, as in setEffectValues and
     * resetColor, do not re-enter here.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        if (fromUser) {
            switch (seekBar.getId()) {
                case R.id.seekbar_color_intensity:
                    // Progress 0–100 maps to 0–1 and goes into config.pivot, the field
                    // applyProjectSettings fills from rotationSpeed.
                    selectedColorIntensity = progress / 100.0f;
                    overlayView.getConfig().pivot = selectedColorIntensity;
                    updateColorIntensityText();
                    break;
                case R.id.seekTempoVelocidade_erase_size:
                    // Size is a fraction of the slider's maximum, e.g. 30 of 100 gives 0.3. The
                    // brush preview shows during the drag and onStopTrackingTouch hides it.
                    overlayEditorView.setPenSize(((float) progress) / seekBar.getMax());
                    setBrushModeActive(true);
                    break;
                case R.id.seekTempoVelocidade_erase_intensity:
                    overlayEditorView.setPenSmoothness(((float) progress) / seekBar.getMax());
                    setBrushModeActive(true);
                    break;
                case R.id.seekbar_velocity:
                    // The raw slider value is kept; applyVelocity turns it into a playback rate,
                    // with 4 as rate 1.
                    selectedVelocity = (float) progress;
                    applyVelocity(overlayView, selectedVelocity);
                    break;
                case R.id.seekbarAnimateIntensity:
                    intensity = progress;
                    if (selectedAnimationType == AnimationType.ZOOM) {
                        // Zoom intensity is shown relative to its neutral 50: progress 30 shows
                        // "-20", 70 shows "20" and 50 shows "0".
                        if (intensity == 50)
                            tvIntensityAmount.setText(String.valueOf(0));
                        else if (intensity <= 50)
                            tvIntensityAmount.setText(new StringBuilder("-").append(-intensity + 50).toString());
                        else
                            tvIntensityAmount.setText(String.valueOf(intensity - 50));
                    } else {
                        tvIntensityAmount.setText(String.valueOf(progress));
                    }
                    applyEffectValues();
                    updateRestoreButton();
                    // Restarts playback with the saved project velocity, overlayProjeto.zoom, not
                    // the selectedVelocity field.
                    applyVelocity(overlayView, overlayProjeto.zoom);
                    break;

                case R.id.seekbarAnimateSpeed:
                    speed = progress;
                    tvSpeedAmount.setText(speed + "x");
                    applyEffectValues();
                    updateRestoreButton();
                    // Same restart as the intensity branch, using the saved velocity.
                    applyVelocity(overlayView, overlayProjeto.zoom);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        TutorialActivity.TutorialStep tutorialType = TutorialActivity.TutorialStep.OVERLAYS_EDIT_ERASE;
        if (!TutorialActivity.isTutorialSeen(this, tutorialType)) {
            TutorialActivity.openTutorial(this, tutorialType, true);
        } else {
            fabTutorialHelper.show();

            if(tutorialRunnable != null) {
                handler.removeCallbacks(tutorialRunnable);
            }
            tutorialRunnable = new OverlayEditionHideTutorialTask(this);
            handler.postDelayed(tutorialRunnable, 5000);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        // These keys are the ones onCreate reads, so recreation reopens the same project and
        // overlay record.
        outState.putLong("id_projeto", projeto.id);
        outState.putLong("id_overlay_projeto", overlayProjeto.id);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Hides the brush preview that size and strength drags show, whichever slider was
        // released.
        brushRepresentation.setVisibility(View.GONE);
    }

    /**
     * Returns every panel label and the last effect label and bullet to white, normal weight,
     * before a new one is highlighted.
     */
    public final void resetLabels() {
        if (selectedIcon != null) {
            selectedIcon.setColorFilter(Color.WHITE);
        }
        if (selectedLabel != null) {
            selectedLabel.setTextColor(Color.WHITE);
            selectedLabel.setTypeface(null, Typeface.NORMAL);
        }
        tvBtnEraserSelectionLabel.setTypeface(null, Typeface.NORMAL);
        tvBtnEraserSelectionLabel.setTextColor(Color.WHITE);

        tvBtnRestorerSelectionLabel.setTypeface(null, Typeface.NORMAL);
        tvBtnRestorerSelectionLabel.setTextColor(Color.WHITE);

        tvBtnColorSelectionLabel.setTypeface(null, Typeface.NORMAL);
        tvBtnColorSelectionLabel.setTextColor(Color.WHITE);

        tvBtnIntensitySelectionLabel.setTypeface(null, Typeface.NORMAL);
        tvBtnIntensitySelectionLabel.setTextColor(Color.WHITE);
    }

    /**
     * Sets fields and sliders without going through onProgressChanged, because setProgress here is
     * not from the user. The intensity text is always raw, so for ZOOM onClickAnimation rewrites
     * it afterwards relative to 50.
     */
    public final void setEffectValues(int speed, int intensity) {
        this.speed = speed;
        this.intensity = intensity;
        seekBarAnimateIntensity.setProgress(intensity);
        tvIntensityAmount.setText(intensity + "");
        seekBarAnimateSpeed.setProgress(speed);
        tvSpeedAmount.setText(speed + "x");
        applyEffectValues();
        updateRestoreButton();
    }

    public final void setBulletVisible(ImageView currentBullet, boolean invisible) {
        if(invisible) {
            // INVISIBLE keeps the bullet's layout space, so hiding it does not shift the other
            // thumbnails.
            currentBullet.setVisibility(View.INVISIBLE);
        } else {
            currentBullet.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Persists the overlay record through its DAO, then sets cloudSynchronized to 0 on this
     * project's tb_projeto row. The row update runs under the ProjectDao class monitor, so it is
     * serialized with any other code that locks that class.
     */
    public final void saveOverlayProject() {

        OverlayProjectDao.getInstance().updateProject(overlayProjeto);
        SQLiteOpenHelper helper = this.databaseHelper;
        long projectId = projeto.id;
        synchronized (ProjectDao.class) {
            ContentValues values = new ContentValues();
            values.put("cloudSynchronized", Integer.valueOf(0));
            helper.getWritableDatabase().update("tb_projeto", values, "id = ?", new String[]{String.valueOf(projectId)});
        }
    }

    /**
     * Always writes the same cache file name as a PNG at quality 100, so each save replaces the
     * previous mask file. On any exception it shows an error toast, finishes the activity and
     * returns null, which callers check before using the path.
     */
    public final Uri saveMaskToUri(Bitmap bitmap) {
        try {
            File dirMaskOverlayEdit = BitmapUtils.getCacheFile(this, "maskOverlayEdit.png", "OverlayEdit");
            return BitmapUtils.saveBitmap(bitmap, dirMaskOverlayEdit, Bitmap.CompressFormat.PNG, 100);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(OverlayEditionActivity.this, R.string.error_load_content, Toast.LENGTH_LONG).show();
            finish();
        }
        return null;
    }

    /**
     * Discards undo history. It loads the saved mask as a mutable ARGB_8888 copy the editor can
     * draw into, or, without a saved mask, a blank one the size of the background. It ends in
     * erase mode. The draw-output listener is detached here, and showPanel(ERASE) attaches a new
     * one afterwards.
     */
    public final void discardMaskChanges() {
        overlayView.setDrawOutputListener(null);
        Bitmap originalBitmap = projeto.bitmap;
        undoRedoHistory.reset();
        updateUndoRedoMenu(optionsMenu);

        Uri maskUri = overlayProjeto.maskUri;
        if (maskUri != null) {
            String path = maskUri.getPath();
            // The decoded mask is copied as a mutable ARGB_8888 bitmap because the editor draws
            // into it.
            Bitmap decodeFile = BitmapFactory.decodeFile(path).copy(Bitmap.Config.ARGB_8888, true);
            overlayEditorView.setMask(decodeFile);
            this.overlayHolderView.getCurrentOverlayView().setMask(path);
        } else {
            Bitmap newMask = Bitmap.createBitmap(originalBitmap.getWidth(), originalBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            overlayEditorView.setMask(newMask);
            this.overlayHolderView.getCurrentOverlayView().setMask(null);
        }
        setRestoreMode(false);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v.getId() == imageBackgroundOverlay.getId() && pickingColor) {
            int pointerIndex = event.getActionIndex();
            float[] eventPoint = new float[]{
                    event.getX(pointerIndex),
                    event.getY(pointerIndex)
            };
            Matrix inverseMatrix = new Matrix();
            imageBackgroundOverlay.getImageMatrix().invert(inverseMatrix);
            inverseMatrix.postTranslate(imageBackgroundOverlay.getScrollX(), imageBackgroundOverlay.getScrollY());
            // Example: with the image drawn at 2x and no scroll, a touch at (400, 300) maps to
            // pixel (200, 150).
            inverseMatrix.mapPoints(eventPoint);
            float touchX = eventPoint[0];
            float touchY = eventPoint[1];

            Drawable drawableColor = imageBackgroundOverlay.getDrawable();
            Bitmap bitmap = BitmapUtils.drawableToBitmap(drawableColor);

            if (new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()).contains(touchX, touchY)) {
                int pixel = bitmap.getPixel((int) touchX, (int) touchY);
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_MOVE:

                        // Preview writes the pixel straight into the config's layer without
                        // changing selectedColor; only ACTION_UP updates the selected colour.
                        overlayView.getConfig().layer = pixel;
                        colorPicker.setX(event.getX() - (colorPicker.getWidth() / 2f));
                        colorPicker.setY(event.getY() - (colorPicker.getHeight() / 2f));
                        colorPicker.setColor(pixel);
                        break;
                    case MotionEvent.ACTION_UP:
                        setColor(pixel, true);
                        quataNix.setColor(pixel);
                        break;
                }
            }
            return true;
        }
        return false;
    }


    /**
     * Tints the picker icon to show the mode, and creates the picker once. The picker is added to
     * the thumbnail group when picking starts, centred on it, and removed when picking stops.
     */
    public final void setPreviewActive(boolean flagPickColor) {
        this.pickingColor = flagPickColor;
        Drawable colorPickerDrawable = BitmapUtils.getTintedDrawable(this, R.drawable.color_picker, flagPickColor ? VideoFileUtils.getColorCompat(this, R.color.padraoDestaque) : Color.WHITE);
        colorPickerImageButton.setImageDrawable(colorPickerDrawable);

        if (pickingColor) {
            if (colorPicker == null) {
                colorPicker = new ColorPicker(this);
            }
            groupThumbColor.addView(colorPicker);
            colorPicker.setX((groupThumbColor.getWidth() / 2f) - (colorPicker.getWidth() / 2f));
            colorPicker.setY((groupThumbColor.getHeight() / 2f) - (colorPicker.getHeight() / 2f));
        } else {
            groupThumbColor.removeView(colorPicker);
        }
    }


    /**
     * Stores the colour as the selection and in the config's layer. Only a nonzero colour is
     * pushed to the palette when force is set, and the intensity slider is enabled only for a
     * nonzero colour.
     */
    public final void setColor(int color, boolean force) {
        this.selectedColor = color;
        overlayView.getConfig().layer = color;
        if (force && color != 0) {
            quataNix.setColor(color);
        }
        seekBarColorIntensity.setEnabled(color != 0);
    }

    /**
     * Highlights the wand button while active and passes the state to the editor;
     * setBrushModeActive keeps the brush preview hidden while the wand is on.
     */
    public final void setMagicWandActive(boolean active) {
        magicWandActive = active;
        ImageButton bt = (ImageButton) findViewById(R.id.btMagicMask);
        bt.setColorFilter(magicWandActive ? VideoFileUtils.getColorCompat(this, R.color.padraoDestaque) : Color.WHITE);
        overlayEditorView.setMagicWand(magicWandActive);
    }

    /**
     * Sets flipped and locked together; every tool click and onCreate call this with true before
     * doing anything else.
     */
    public final void setMaskFlags(boolean value) {
        overlayView.getConfig().flipped = value;
        overlayView.getConfig().locked = value;
    }

    /**
     * Swaps both the tint and the icon drawable, then forwards the state to the editor; the erase
     * panel opens with it on.
     */
    public final void setTransparentMaskActive(boolean active) {
        transparentMaskActive = active;
        ImageButton bt = (ImageButton) findViewById(R.id.btTransparentMask);
        bt.setColorFilter(transparentMaskActive ? VideoFileUtils.getColorCompat(this, R.color.padraoDestaque) : Color.WHITE);
        Drawable iconOutline = BitmapUtils.getTintedDrawable(this, R.drawable.detalhes_inativo, VideoFileUtils.getColorCompat(this, R.color.pure_white));
        bt.setImageDrawable(transparentMaskActive
                ? BitmapUtils.getTintedDrawable(this, R.drawable.detalhes_ativo, VideoFileUtils.getColorCompat(this, R.color.padraoDestaque))
                : iconOutline);
        overlayEditorView.setTransparentMask(transparentMaskActive);
    }

    /**
     * Shows the editor's current brush preview only when requested and the magic wand is off; in
     * every other case it hides it.
     */
    public final void setBrushModeActive(boolean show) {
        Bitmap preview = overlayEditorView.getBrushPreview();
        if (show && !magicWandActive) {
            brushRepresentation.setImageBitmap(preview);
            brushRepresentation.setVisibility(View.VISIBLE);
        } else {
            brushRepresentation.setVisibility(View.GONE);
        }
    }

    /**
     * Returns to the toolbar view and hides the editor, brush preview and panels. It does not
     * change currentTool.
     */
    public final void closeEditionPanel() {
        // Controls layout visible
        toolbar.setVisibility(View.VISIBLE);
        overlayHolderView.setVisibility(View.VISIBLE);

        overlayEditorView.setVisibility(View.GONE);
        brushRepresentation.setVisibility(View.GONE);
        viewFlipperPanels.setVisibility(View.GONE);
    }

    @OnClick({R.id.iv_horiz_flip, R.id.iv_vert_flip})
    public void setFlip(View bt) {

        switch (bt.getId()) {
            case (R.id.iv_horiz_flip): {
                flipHorizontal = !flipHorizontal;
                break;
            }
            case (R.id.iv_vert_flip): {
                flipVertical = !flipVertical;
                break;
            }
        }
        StickerView overlayView = overlayHolderView.getCurrentOverlayView();
        if(overlayView instanceof VideoStickerView) {
            ((VideoStickerView) overlayView).applyFlip(flipVertical, flipHorizontal);
        } else if (overlayView instanceof FileStickerView) {
            ((FileStickerView) overlayView).applyFlip(flipVertical, flipHorizontal);
        }
    }

    @OnClick({R.id.thumb_shake_effect, R.id.thumb_zoom_effect, R.id.thumb_translatex_effect, R.id.thumb_translatey_effect, R.id.thumb_rotation_effect})
    public void onClickAnimation(View bt) {
        switch (bt.getId()) {
            case R.id.thumb_shake_effect: {
                selectedAnimationType = AnimationType.SHAKE;
                selectEffectLabel(tvShake, (ImageView) bt);
                setEffectValues(overlayView.getConfig().anchorY, overlayView.getConfig().anchorX);
                break;
            }
            case R.id.thumb_zoom_effect: {
                selectedAnimationType = AnimationType.ZOOM;
                selectEffectLabel(tvZoom, (ImageView) bt);
                setEffectValues(overlayView.getConfig().overlayY, overlayView.getConfig().overlayX == 0 ? 50 : overlayView.getConfig().overlayX);
                if(overlayView.getConfig().overlayX == 0){
                    tvIntensityAmount.setText(String.valueOf(0));
                }else if(overlayView.getConfig().overlayX <= 50){
                    tvIntensityAmount.setText(new StringBuilder("-").append(-overlayView.getConfig().overlayX + 50).toString());
                }else {
                    tvIntensityAmount.setText(String.valueOf(overlayView.getConfig().overlayX - 50));
                }
                break;
            }
            case R.id.thumb_translatex_effect: {
                selectedAnimationType = AnimationType.TRANSX;
                selectEffectLabel(tvTransX, (ImageView) bt);
                setEffectValues(overlayView.getConfig().skyY, overlayView.getConfig().skyX);
                break;
            }
            case R.id.thumb_translatey_effect: {
                selectedAnimationType = AnimationType.TRANSY;
                selectEffectLabel(tvTransY, (ImageView) bt);
                setEffectValues(overlayView.getConfig().endY, overlayView.getConfig().endX);
                break;
            }
            case R.id.thumb_rotation_effect: {
                selectedAnimationType = AnimationType.ROTATION;
                selectEffectLabel(tvRotation, (ImageView) bt);
                setEffectValues(overlayView.getConfig().startY, overlayView.getConfig().startX);
                break;
            }
        }
    }

    @OnClick({R.id.tv_intensity, R.id.tv_color, R.id.tv_erase, R.id.tv_restore})
    public void eraseRestore(TextView bt) {
        switch (bt.getId()) {
            case R.id.tv_erase: {
                setRestoreMode(false);
                break;
            }
            case R.id.tv_restore: {
                setRestoreMode(true);
                break;
            }
            case R.id.tv_color: {
                selectColorTab(true);
                break;
            }
            case R.id.tv_intensity: {
                selectColorTab(false);
                break;
            }
        }
    }

    /**
     * Resets all labels first, so only this label and bullet are highlighted; both are kept for
     * the next reset.
     */
    public final void selectEffectLabel(TextView label, ImageView bulletImage) {
        resetLabels();
        label.setTypeface(null, Typeface.BOLD);
        label.setTextColor(VideoFileUtils.getColorCompat(this, R.color.padraoDestaque));
        bulletImage.setColorFilter(VideoFileUtils.getColorCompat(this, R.color.padraoDestaque));
        selectedLabel = label;
        selectedIcon = bulletImage;
    }

    /**
     * Highlights the chosen tab and shows exactly one of the two layouts.
     */
    public final void selectColorTab(boolean colorSelector) {
        TextView tab = colorSelector ? tvBtnColorSelectionLabel : tvBtnIntensitySelectionLabel;
        if (colorSelector) {
            highlightLabel(tab);
            layoutQuataNix.setVisibility(View.VISIBLE);
            layoutColorIntensity.setVisibility(View.GONE);
        } else {
            highlightLabel(tab);
            layoutQuataNix.setVisibility(View.GONE);
            layoutColorIntensity.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Switches the editor between erasing and restoring, shows the brush preview and highlights
     * the matching label.
     */
    public final void setRestoreMode(boolean restoration) {
        overlayEditorView.setRestore(restoration);
        setBrushModeActive(true);
        highlightLabel(restoration ? tvBtnRestorerSelectionLabel : tvBtnEraserSelectionLabel);
    }

    /**
     * The restore-original button and its label are white and enabled only when modified is true,
     * otherwise disabled-coloured.
     */
    public final void refreshToolState(boolean modified) {
        btnOriginal.setEnabled(modified);
        int color = modified ? Color.WHITE : VideoFileUtils.getColorCompat(this, R.color.colorButtonDisabled);
        btnOriginal.setColorFilter(color);
        txtBtOriginal.setTextColor(color);
    }

    /**
     * Shows the intensity as a whole percentage, e.g. 0.75 gives "75%", or "-" when there is no
     * tint.
     */
    public final void updateColorIntensityText() {
        if (selectedColor == 0) {
            tvColorIntensity.setText("-");
        } else {
            tvColorIntensity.setText((int) (selectedColorIntensity * 100) + "%");
        }
    }

    /**
     * Resets all labels, then bolds and tints the one given.
     */
    public final void highlightLabel(TextView label) {
        resetLabels();
        label.setTypeface(null, Typeface.BOLD);
        label.setTextColor(VideoFileUtils.getColorCompat(this, R.color.padraoDestaque));
    }

    @OnClick({R.id.btAnimation, R.id.btErase, R.id.btChangeColor, R.id.btOriginal, R.id.btVelocity, R.id.btFlip})
    public void toolClick(View bt) {

        setMaskFlags(true);
        switch (bt.getId()) {
            case R.id.btAnimation: {
                applyProjectSettings(overlayView, overlayProjeto);
                showPanel(EditTool.ANIMATION);

                View effectBt = findViewById(R.id.thumb_translatex_effect);
                selectedAnimationType = AnimationType.TRANSX;
                selectEffectLabel(tvTransX, (ImageView) effectBt);
                // The animation panel always opens on TRANSX. Each bullet shows only when both of
                // its stored values are nonzero (zoom: an intensity other than its neutral 50).
                setEffectValues(overlayView.getConfig().skyY, overlayView.getConfig().skyX);
                applyVelocity(overlayView, overlayProjeto.zoom);
                setBulletVisible(bulletShake, overlayView.getConfig().anchorY == 0 || overlayView.getConfig().anchorX == 0);
                setBulletVisible(bulletZoom, overlayView.getConfig().overlayY == 0 || overlayView.getConfig().overlayX == 50);
                setBulletVisible(bulletTransY, overlayView.getConfig().endY == 0 || overlayView.getConfig().endX == 0);
                setBulletVisible(bulletTransX, overlayView.getConfig().skyY == 0 || overlayView.getConfig().skyX == 0);
                setBulletVisible(bulletRotation, overlayView.getConfig().startY == 0 || overlayView.getConfig().startX == 0);

                break;
            }
            case R.id.btErase: {
                highlightLabel(tvBtnEraserSelectionLabel);
                showPanel(EditTool.ERASE);
                break;
            }
            case R.id.btFlip: {
                showPanel(EditTool.FLIP);
                break;
            }
            case R.id.btVelocity: {
                showPanel(EditTool.SPEED);
                // The velocity slider is set from the saved speed value, truncated to int, and
                // playback restarts at that rate.
                seekBarVelocity.setProgress((int) overlayProjeto.zoom);
                applyVelocity(overlayView, overlayProjeto.zoom);
                break;
            }
            case R.id.btChangeColor: {
                // A record that reports animation restores its saved tint and intensity, e.g.
                // rotationSpeed 0.6 puts the slider at 60. Otherwise the tint is cleared through
                // resetColor.
                if (overlayProjeto.isAnimated()) {
                    selectedColor = overlayProjeto.effectType;
                    seekBarColorIntensity.setProgress((int) (overlayProjeto.rotationSpeed * 100));
                    seekBarColorIntensity.setEnabled(true);
                } else {
                    resetColor();
                }

                updateColorIntensityText();
                setColor(selectedColor, true);
                setPreviewActive(false);
                showPanel(EditTool.COLOR);
                applyVelocity(overlayView, overlayProjeto.zoom);
                break;
            }

            // After confirmation, removes the mask reference and file and resets the saved fields
            // to defaults. The defaults are slider 4 (1x), full colour intensity and no tint. It
            // then saves the project, marks it unsynchronised, deletes every stored motion effect
            // and reloads the config.
            case R.id.btOriginal: {

                new ConfirmDialog(this).showMessage(R.string.confirm_restore_edit_overlay, new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        Uri maskUri = overlayProjeto.maskUri;
                        if (maskUri != null) {
                            overlayProjeto.maskUri = null;
                            overlayHolderView.getCurrentOverlayView().setMask(null);
                            try {
                                File file = new File(maskUri.getPath());
                                file.delete();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        overlayProjeto.zoom = 4.0f;
                        overlayProjeto.motionIntensity = DEFAULT_VALUE;
                        overlayProjeto.motionDuration = DEFAULT_VALUE;
                        overlayProjeto.imageUri = null;
                        overlayProjeto.effectType = DEFAULT_VALUE;
                        overlayProjeto.rotationSpeed = 1.0f;
                        saveOverlayProject();
                        // Each stored effect row for this overlay is collected by id and deleted
                        // in one call. applyProjectSettings then finds none, so all effect fields
                        // stay zeroed.
                        List<OverlayMotionEffect> motionEffects = OverlayMotionDao.getInstance().findByOverlayProjectId(overlayProjeto.id);
                        ArrayList<Long> idList = new ArrayList<>();
                        for (OverlayMotionEffect motionEffect : motionEffects) {
                            idList.add(motionEffect.id);
                        }
                        OverlayMotionDao.getInstance().deleteByIds(idList);
                        applyProjectSettings(overlayView, overlayProjeto);
                        applyVelocity(overlayView, overlayProjeto.zoom);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                break;
            }
        }
    }


    /**
     * Records the tool, hides the toolbar and shows the flipper at the child for that tool. NONE
     * shows the flipper without changing the child; closeEditionPanel hides it again.
     */
    public final void showPanel(EditTool eraseColor) {
        currentTool = eraseColor;

        toolbar.setVisibility(View.GONE);
        viewFlipperPanels.setVisibility(View.VISIBLE);


        switch (currentTool) {

            // The erase path reloads the saved mask and resets history, then attaches a fresh draw
            // listener. It shows the editor with the wand off and the transparent mask on.
            case ERASE: {
                viewFlipperPanels.setDisplayedChild(viewFlipperPanels.indexOfChild(findViewById(R.id.layout_erase)));
                // Must run before setDrawOutputListener below, because discardMaskChanges clears the
                // listener.
                discardMaskChanges();
                eraseSession = new EditorDrawListener(this);
                overlayView.setDrawOutputListener(eraseSession);
                overlayEditorView.setVisibility(View.VISIBLE);

                setMagicWandActive(false);
                setTransparentMaskActive(true);

                setBrushModeActive(true);

                break;
            }
            case COLOR: {
                viewFlipperPanels.setDisplayedChild(viewFlipperPanels.indexOfChild(findViewById(R.id.layout_change_color)));
                selectColorTab(true);

                break;
            }
            case ANIMATION: {
                viewFlipperPanels.setDisplayedChild(viewFlipperPanels.indexOfChild(findViewById(R.id.layout_animation)));

                break;
            }
            case SPEED: {
                viewFlipperPanels.setDisplayedChild(viewFlipperPanels.indexOfChild(findViewById(R.id.layout_velocity)));
                break;
            }
            case FLIP: {
                viewFlipperPanels.setDisplayedChild(viewFlipperPanels.indexOfChild(findViewById(R.id.layout_flip)));
                break;
            }
            case NONE: {
                break;
            }
        }
    }

    @Override
    public void onBackPressed() {

        Intent intent = new Intent(this, OverlayActivity.class);
        intent.putExtra("PROJETO_ID", projeto.id);
        startActivity(intent);
        finish();

    }
}
