/*
 * Runs the overlay editing screen: image and animated video stickers are layered over a project's
 * background picture and saved as rows of tb_overlay_projeto. onCreate loads the project and its
 * downscaled background. onResume then does one of three things: it forwards filter extras to the
 * picker, shows the tutorial, or rebuilds the stored overlays through reloadOverlays and
 * createOverlayView. A picked overlay comes back through onActivityResult, which inserts its row
 * and builds its view. restoreOverlayState and applyOverlayConfig push the stored transform,
 * alpha, mask and motion effects into each view. The tool strip and overlayHolderView keep their
 * items in the same order, so a position from bind or swap indexes both, and drags, opacity
 * changes and reorders are written back through OverlayProjectDao.
 */
package br.com.eltara;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.core.BaseActivity;
import app.core.DisplayConstants;
import app.core.GlideRequest;
import app.core.OverlayHideTutorialTask;
import app.ui.gallery.StickerOptions;
import app.billing.AnalyticsTracker;
import app.billing.TooltipHelper;
import app.sticker.events.StickerItem;
import app.sticker.events.StickerListener;
import app.sticker.model.ImageSticker;
import app.sticker.model.Sticker;
import app.sticker.model.VideoSticker;
import sticker.v2.BaseStickerView;
import sticker.v2.FileStickerView;
import sticker.v2.StickerView;
import sticker.v2.VideoStickerView;
import app.data.dao.DatabaseHelper;
import app.data.dao.OverlayMotionDao;
import app.data.dao.OverlayProjectDao;
import app.data.dao.ProjectDao;
import app.media.BitmapUtils;
import app.media.VideoFileUtils;
import app.model2.AnimationType;

import br.com.eltara.componentes.ui.ToolsHorizontalOverlay;
import br.com.eltara.free.R;
import br.com.eltara.views.OverlayHolderView;
import br.com.eltara.views.dialog.DeleteOverlayDialog;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.talranix.eltara.core.beans.Overlay;
import com.talranix.eltara.core.beans.OverlayMotionEffect;
import com.talranix.eltara.core.beans.OverlayProjeto;
import com.talranix.eltara.core.beans.Projeto;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import android.text.TextUtils;

/**
 * Acts as the listener for the background's layout changes, the opacity seek bar, the tool strip
 * (bind, swap, moveToFront), the holder's selection callbacks and the delete dialog, so most
 * behaviour arrives here as callbacks.
 */
public class OverlayActivity extends BaseActivity implements View.OnLayoutChangeListener, SeekBar.OnSeekBarChangeListener, StickerListener, OverlayHolderView.OverlaySelectionListener, DeleteOverlayDialog.DeleteListener {
    /**
     * Request code for the picker started by onAddOverlay; onActivityResult only handles results
     * carrying it, although its reload check runs before the code is tested.
     */
    public static final int REQUEST_PICTURE = 8001;
    @BindView(R.id.overlays_spinner)
    public RelativeLayout layoutSpinner;
    @BindView(R.id.linearNoOverlayContainer)
    public LinearLayout layoutAddFirstOverlay;
    @BindView(R.id.imageBackgroundOverlay)
    public ImageView imageBackgroundOverlay;
    @BindView(R.id.layoutAddDeleteOverlay)
    public ViewGroup layoutAddDelete;
    @BindView(R.id.seekOpacity)
    public SeekBar seekOpacity;
    @BindView(R.id.opacityValueLabel)
    public TextView opacityValueLabel;
    @BindView(R.id.stickerLayout)
    public OverlayHolderView overlayHolderView;
    @BindView(R.id.overlayItensTools)
    public ToolsHorizontalOverlay overlayItensTools;

    @Nullable
    public DeleteOverlayDialog deleteOverlayDialog;
    /**
     * Overlay picked in the tool strip or just added; set by bind and by the add path in
     * onActivityResult. Its nullness drives updateDeleteButton, and setOpacityProgress reads its
     * DTO, so it must be set before that call.
     */
    @Nullable
    public StickerView selectedOverlayView;

    public DatabaseHelper dataSource;
    public Projeto currentProject;

    /**
     * Tool-strip entries, one appended per createOverlayView call; the list itself is handed to
     * the strip's adapter, so adapter changes affect it too.
     */
    public LinkedList<StickerItem> toolItems;

    /**
     * DAO used for every overlay row read and write; swap and the insert in onActivityResult
     * synchronize on it.
     */
    @NonNull
    public OverlayProjectDao databaseHelper;

    /**
     * Ratio between the preview size (longest side capped at 800 px) and the full image. For
     * example, 2000x1000 gives 800/2000 = 0.4, while 600x400 stays at 1.
     */
    public float scaleFactor = 1;
    @BindView(R.id.btDeleteOverlay)
    public ImageButton btDeleteOverlay;
    /**
     * Reset to true on each resume and cleared by moveToFront, so repeated taps open the edition
     * screen only once until the activity resumes.
     */
    public boolean canEdit = true;
    @BindView(R.id.fabTutorialHelper)
    public FloatingActionButton fabTutorialHelper;
    /**
     * Handler and pending task for hiding the tutorial button; the runnable is kept so onResume
     * can cancel the previous one before posting a new one.
     */
    public Handler handler = new Handler();
    public Runnable tooltipRunnable;

    @BindView(R.id.view_new_content_tooltip_bullet)
    public ImageView bullet;

    @Override
    public void onCreate(Bundle savedInstanceState) {


        // The layout must be set before ButterKnife binds views from the decor view below.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_overlays);

        // The helper is initialised before getInstance is read and before the DAO singleton is
        // fetched, because both queries below depend on it.
        DatabaseHelper.init(this);

        dataSource = DatabaseHelper.getInstance();
        databaseHelper = OverlayProjectDao.getInstance();

        // Binding has to happen before any @BindView field such as bullet is touched.
        ButterKnife.bind(this, getWindow().getDecorView());
        bullet.setVisibility(View.GONE);


        FirebaseAnalytics.getInstance(this);
        // Hide the status bar
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // The project id comes from the launch arguments or from the bundle written by
        // onSaveInstanceState.
        long projetoId = getLongArg("PROJETO_ID", savedInstanceState);
        int size;

        currentProject = ProjectDao.getProject(dataSource, projetoId);
        currentProject.loadImageBounds();
        currentProject.loadImageBounds();
        // The longer side decides the preview size; when the sides are equal the height branch is
        // used. For example, 1000x3000 gives size 800 and scaleFactor 800/3000 ≈ 0.267.
        if (currentProject.imageWidth > currentProject.imageHeight) {
            currentProject.loadImageBounds();
            size = Math.min(800, currentProject.imageWidth);
            currentProject.loadImageBounds();
            scaleFactor = (float) size / currentProject.imageWidth;
        } else {
            currentProject.loadImageBounds();
            size = Math.min(800, currentProject.imageHeight);
            currentProject.loadImageBounds();
            scaleFactor = (float) size / currentProject.imageHeight;
        }
        // Configura a imagem de fundo
        currentProject.loadScaledBitmap(size);
        // The background is drawn from the scaled bitmap produced just above, not from the
        // full-size file.
        Drawable bitmapDrawable = BitmapUtils.toDrawable(this, currentProject.bitmap);
        ((GlideRequest) DisplayConstants.getRequestManager(getApplicationContext())
                .asDrawable()
                .load(bitmapDrawable))
                .into(imageBackgroundOverlay);

        // Screen metrics are initialised after the background request is queued and before the
        // tool strip and holder get their listeners.
        DisplayConstants.initScreenMetrics(this);

        toolItems = new LinkedList<>();

        overlayHolderView.setOverlaySelectionListener(this);
        overlayItensTools.setListener(this);
        overlayItensTools.setOverlayTypeEnum(Overlay.MediaType.Imagem);
        seekOpacity.setOnSeekBarChangeListener(this);
        // The seek bar stays disabled until bind or a new overlay selects something to apply
        // opacity to.
        seekOpacity.setEnabled(false);
        // Each time the background is laid out, onLayoutChange copies its box and scale onto the
        // overlay holder.
        imageBackgroundOverlay.addOnLayoutChangeListener(this);
        // Starts in the empty state; refreshHasOverlays switches the panels once tool items exist.
        setHasOverlays(false);
        updateDeleteButton();
    }

    /**
     * Builds a sticker according to the overlay type's ordinal. Case 1 is an image taken from the
     * edited file or else the preview. Case 0 is a video sticker read from a frame directory. Case
     * 2 is an image from the overlay's own file. The view is appended to the holder, its saved
     * state is restored, and a new selected item is added to the tool strip. Returns null when an
     * edited video URI has no last path segment.
     */
    public StickerView createOverlayView(@NonNull final OverlayProjeto overlayProject) {
        final Overlay overlay = overlayProject.overlay;
        String image = overlay.imageUri.getPath();
        // This bitmap, from overlay.imageUri, always becomes the tool-strip thumbnail whatever the
        // sticker type.
        Bitmap imageBitmap = BitmapFactory.decodeFile(new File(image).getPath());
        Drawable imageDrawable = BitmapUtils.toDrawable(this, imageBitmap);
        Sticker sticker = null;
        switch (overlay.type.ordinal()) {
            case 1:
                Uri editUri = overlayProject.imageUri;
                // Case 1 prefers the project's edited image; without one it falls back to the
                // overlay's preview file.
                if (editUri == null) {
                    image = overlay.previewUri.getPath();
                } else {
                    image = overlayProject.imageUri.getPath();
                }
                Bitmap stickerBitmap = BitmapFactory.decodeFile(new File(image).getPath());
                sticker = new ImageSticker(BitmapUtils.toDrawable(this, stickerBitmap));
                break;
            case 0:
                // With no edited copy, the video source is the overlay's main ZIP file resolved by
                // its name.
                if (overlayProject.imageUri == null) {
                    image = Overlay.resolveFile(this, overlay.name, Overlay.FileKind.ZIP_MAIN).getAbsolutePath();
                } else {
                    final String lastPathSegment = overlayProject.imageUri.getLastPathSegment();
                    if (lastPathSegment == null) {
                        return null;
                    }
                    // Removes the last segment text from the edited path to get its directory, for
                    // example "/x/frames/f.png" becomes "/x/frames/".
                    image = overlayProject.imageUri.getPath().replace(lastPathSegment, "");
                }
                sticker = new VideoSticker(image, overlay.positionX, overlay.positionY, overlay.frameRate, overlay.frameCount);
                break;
            case 2:
                Bitmap thumbnailBitmap = BitmapFactory.decodeFile(new File(overlay.imageUri.getPath()).getPath());
                sticker = new ImageSticker(BitmapUtils.toDrawable(this, thumbnailBitmap));
                break;
        }

        // Animated overlays carry effectType and rotationSpeed into the sticker's layer and pivot,
        // the same values applyOverlayConfig later writes into the view config.
        if (overlayProject.isAnimated()) {
            sticker.layer = overlayProject.effectType;
            sticker.pivot = (overlayProject.rotationSpeed);
        }
        // A row without an edited image URI is treated as a new overlay when it is added to the
        // holder.
        final boolean isNewOverlay = overlayProject.imageUri == null;
        // Inserting at the current view count appends to the end, which keeps holder order equal
        // to tool-strip order.
        final StickerView stickerView = overlayHolderView.addOverlay(sticker, overlayProject, overlayHolderView.overlayViews.size(), isNewOverlay);
        // State is restored right after the view exists so its position, scale, alpha and effects
        // match the stored row.
        restoreOverlayState(stickerView);
        // Item ids are 1-based: with three items already in the strip the new one gets 4.
        StickerItem stickerItem = new StickerItem(overlayItensTools.getmToolItens().size() + 1, imageDrawable);
        // Clears every existing selection so that only the new item is marked selected.
        Iterator<StickerItem> iterator = toolItems.iterator();
        while (iterator.hasNext()) {
            iterator.next().selected = false;
        }
        stickerItem.selected = true;
        toolItems.add(stickerItem);
        overlayItensTools.setItemAtual(stickerItem);
        StickerOptions toolsAdapter = overlayItensTools.adapter;
        // Points the adapter at toolItems itself, so later clears of adapter.items also empty
        // toolItems.
        toolsAdapter.items = toolItems;
        toolsAdapter.notifyDataSetChanged();
        // Scrolls the strip to the newly appended last item.
        overlayItensTools.recyclerView.smoothScrollToPosition(toolItems.size() - 1);
        refreshHasOverlays();
        return stickerView;
    }

    /**
     * Rebuilds the whole editor from the given rows: it empties the strip and the holder, creates
     * one view per row in list order, and then leaves nothing selected.
     */
    public final void reloadOverlays(final CopyOnWriteArrayList<OverlayProjeto> overlayProjects) {

        // Once createOverlayView has run, adapter.items is the same list as toolItems, so this
        // clears both.
        overlayItensTools.adapter.items.clear();
        overlayItensTools.setItemAtual(null);
        overlayItensTools.adapter.notifyDataSetChanged();
        // Iterates over a copy because removeOverlay changes overlayViews while the loop runs.
        synchronized (overlayHolderView) {
            for (StickerView view : new ArrayList<StickerView>(overlayHolderView.overlayViews)) {
                overlayHolderView.removeOverlay(view, false);
            }
        }

        for (OverlayProjeto overlayProjeto : overlayProjects) {
            final StickerView stickerView = createOverlayView(overlayProjeto);
            stickerView.invalidate();
        }

        // createOverlayView selects each new item, so the selection is cleared after the loop to
        // end with nothing current.
        overlayHolderView.setCurrentEdit(null);
        overlayHolderView.setCurrentOverlayView(null);
        overlayItensTools.setItemAtual(null);

        for (StickerItem stickerItem : overlayItensTools.getmToolItens()) {
            stickerItem.selected = false;
        }
        refreshHasOverlays();
    }

    /**
     * Inicia a lista de overlays
     *
     * @param tag o filtro, pode ser null para o caso sem filtros aplicados
     */
    public final void onAddOverlay(String tag, String selectedOverlayId, @Nullable String selectGroupId) {

        // Opening the picker hides the overlay "new content" bullet and marks that category as
        // seen.
        TooltipHelper tooltip = new TooltipHelper(this);
        View bullet = findViewById(R.id.view_new_content_tooltip_bullet_overlays);
        tooltip.hideView(bullet);
        tooltip.markContentVerified(TooltipHelper.TooltipCategory.Overlay);

        Intent intent = new Intent(this, OverlayTabActivity.class);

        // Each extra is added only when it is non-empty, so the picker gets no blank filters.
        if (null != selectedOverlayId && !TextUtils.isEmpty(selectedOverlayId)) {
            intent.putExtra("OVERLAY_ID", selectedOverlayId);
        }

        if (null != selectGroupId && !TextUtils.isEmpty(selectGroupId)) {
            intent.putExtra("GROUP_ID", selectGroupId);
        }

        if (tag != null && !TextUtils.isEmpty(tag)) {
            intent.putExtra("TAG_FILTER", tag);
        }

        // The result returns to onActivityResult under REQUEST_PICTURE.
        startActivityForResult(intent, REQUEST_PICTURE);
    }

    // Lifecycle Stuff
    // =========================================================================================
    @Override
    public void onDestroy() {
        // Stops the running animation of the current overlay before the activity is torn down.
        stopCurrentOverlay();
        super.onDestroy();
    }

    @Override
    public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // The holder takes the background's layout params so both occupy the same box.
        ViewGroup.LayoutParams params = imageBackgroundOverlay.getLayoutParams();

        overlayHolderView.setLayoutParams(params);

        float scale;
        int imageSize;

        currentProject.loadImageBounds();
        currentProject.loadImageBounds();
        // Scale is the displayed length of the image's longer side over its real length. For
        // example, a 2000 px wide image shown 1080 px wide gives 0.54; stored overlay coordinates
        // are in full-image pixels.
        if (currentProject.imageWidth > currentProject.imageHeight) {
            scale = imageBackgroundOverlay.getWidth();
            currentProject.loadImageBounds();
            imageSize = currentProject.imageWidth;
        } else {
            scale = imageBackgroundOverlay.getHeight();
            currentProject.loadImageBounds();
            imageSize = currentProject.imageHeight;
        }

        scale = scale / imageSize;

        // The holder is invalidated and relaid out so existing overlays redraw at the new scale.
        overlayHolderView.setScale(scale);
        overlayHolderView.invalidate();
        overlayHolderView.requestLayout();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Animation stops whenever the screen leaves the foreground; onResume restarts the current
        // one.
        stopCurrentOverlay();
    }

    /**
     * De acordo com o progresso, exibe a taxa de opacidade em relação ao teto definido pela alpha do overlay
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Maps progress onto an alpha between 25 and 255 times overlay.scale. With scale 1, max
        // 100 and progress 50 this gives 25 + round(0.5*230) = 140, and the label shows
        // round(140*100/255) = 55.
        final StickerView currentOverlayView = overlayHolderView.getCurrentOverlayView();
        if (currentOverlayView != null) {
            final OverlayProjeto overlayProjeto = (OverlayProjeto) currentOverlayView.getDtoHolder();
            float opacidade = 255 * overlayProjeto.overlay.scale;
            final int opacidadeMax = (int) (opacidade);
            final int opacidadeMin = 25;

            int novaOpacidade = opacidadeMin + Math.round(((float) progress / seekBar.getMax()) * (opacidadeMax - opacidadeMin));
            // Only user drags change the view; programmatic updates from setOpacityProgress
            // refresh just the label.
            if (fromUser) {
                currentOverlayView.setCurrentAlpha(novaOpacidade);
                currentOverlayView.invalidate();
            }

            opacityValueLabel.setText(String.valueOf(Math.round((novaOpacidade * 100f) / opacidadeMax)));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-enables moveToFront after returning from another screen.
        canEdit = true;

        // Caso a intent tenha apenas dados do filtro
        // Abre a lista de overlays com o inicializador;
        final String selectedOverlayId = getIntent().getStringExtra("OVERLAY_ID");
        final String selectGroupId = getIntent().getStringExtra("GROUP_ID");
        final String tag = getIntent().getStringExtra("TAG_FILTER");
        // The extras are removed before forwarding so that a later resume does not open the picker
        // again.
        if (tag != null || selectedOverlayId != null || selectGroupId != null) {
            getIntent().removeExtra("OVERLAY_ID");
            getIntent().removeExtra("GROUP_ID");
            getIntent().removeExtra("TAG_FILTER");
            onAddOverlay(tag, selectedOverlayId, selectGroupId);
            return;
        }

        // While the tutorial is unseen it opens and this resume stops here; overlays load on the
        // next resume.
        if (!TutorialActivity.isTutorialSeen(OverlayActivity.this, TutorialActivity.TutorialStep.OVERLAYS_TOOL)) {
            TutorialActivity.openTutorial(OverlayActivity.this, TutorialActivity.TutorialStep.OVERLAYS_TOOL, true);
            return;
        } else {
            fabTutorialHelper.show();
            if (tooltipRunnable != null) {
                handler.removeCallbacks(tooltipRunnable);
            }
            // Replaces any pending hide task and schedules a new one 3000 ms later.
            tooltipRunnable = new OverlayHideTutorialTask(this);
            handler.postDelayed(tooltipRunnable, 3000);
        }

        bullet.setVisibility(View.GONE); //Default being invisible
        // Shows the bullet when the stored expiration is later than the last verification; with
        // both keys missing, both read -1 and it stays hidden.
        if (getSharedPreferences("tooltips", MODE_PRIVATE).getLong("nextExpirationDateOverlay", -1) > getSharedPreferences("tooltips", MODE_PRIVATE).getLong("lastNewContentVerifiedOverlay", -1)) {
                bullet.setVisibility(View.VISIBLE);
        }

        // Verifica se já existe pelo menos um overlay neste projeto
        if (overlayHolderView.getListOverlayViews().size() == 0) {
            // Loads this project's rows ordered by their ordem column, the order the holder and
            // strip must follow.
            final CopyOnWriteArrayList<OverlayProjeto> overlayProjects = databaseHelper.queryProjects("id_projeto=" + currentProject.id, "ordem");
            if (overlayProjects.size() > 0) {
                reloadOverlays(overlayProjects);
            } else {
                // A project with no overlays goes straight to the picker; a cancel there ends the
                // activity in onActivityResult.
                onAddOverlay(null, null, null);
                return;
            }
        }

        // Restarts the animation of whichever overlay was current before the pause.
        final StickerView currentOverlayView = overlayHolderView.getCurrentOverlayView();
        if (currentOverlayView != null) {
            startOverlay(currentOverlayView, (OverlayProjeto) overlayHolderView.getCurrentOverlayView().getDtoHolder());
        }
    }


    @Override
    public void onSaveInstanceState(Bundle bundle) {
        // Saves the project id under the same key onCreate reads back.
        bundle.putLong("PROJETO_ID", currentProject.id);

        super.onSaveInstanceState(bundle);
    }

    /**
     * Aplica a nova opacidade ao projeto
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Persists the final opacity as a 0–1 ratio in depth. For example, alpha 140 is stored as
        // 140/255 ≈ 0.549, which restoreOverlayState turns back into alpha 139 because of
        // truncation.
        StickerView currentOverlay = overlayHolderView.getCurrentOverlayView();
        if (currentOverlay != null) {
            OverlayProjeto overlayProjeto = (OverlayProjeto) currentOverlay.getDtoHolder();
            overlayProjeto.depth = ((float) currentOverlay.getCurrentAlpha()) / 255f;
            databaseHelper.updateProject(overlayProjeto);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    // Overlay Settings Stuff
    // ========================================================================

    /**
     * Para a animação
     */
    public final void stopCurrentOverlay() {
        // Stops only the current view; startOverlay is the method that stops all of them.
        final StickerView currentOverlayView = overlayHolderView.getCurrentOverlayView();
        if (currentOverlayView != null) {
            currentOverlayView.stop();
        }
    }

    /**
     * Aplica as configurações de animação ao overlay atual
     */
    public final void startOverlay(StickerView overlayView, OverlayProjeto dto) {

        // Every view is stopped first so that only the chosen overlay animates.
        for (StickerView view : overlayHolderView.getListOverlayViews()) {
            view.stop();
        }

        //Load overlay configuration
        BaseStickerView view = (BaseStickerView) overlayView;
        // The config must be applied before starting so the animation uses the stored flips, mask
        // and effects.
        applyOverlayConfig(view, dto);

        // Video stickers start with the DTO's zoom factor, while file stickers always start with
        // 1.
        if (overlayView instanceof VideoStickerView) {
            overlayView.startAnimation(dto.getZoomFactor());
        } else {
            ((FileStickerView) overlayView).startAnimation(1);
        }
    }

    /**
     * Recupera configurações salvas do overlay
     *
     * @param stickerView
     */
    public final void restoreOverlayState(StickerView stickerView) {
        // Rebuilds alpha from depth, for example 0.5 gives (int) 127.5 = 127.
        final OverlayProjeto dto = (OverlayProjeto) stickerView.getDtoHolder();
        int alpha = (int) (dto.depth * 255f);
        stickerView.setCurrentAlpha(alpha);

        // The stored width over the overlay's natural width gives the scale. For example, 300/200
        // = 1.5, which reverses onEditReleased where width = scale * overlayWidth.
        final float scale = dto.width / stickerView.getOverlayWidth();
        stickerView.setTransform(dto.x, dto.y, scale, dto.rotation);

        applyOverlayConfig((BaseStickerView) stickerView, dto);
    }

    /**
     * Prepara a configuração do overlay para setar diretamente no engine
     */
    public final void applyOverlayConfig(BaseStickerView view, OverlayProjeto dto) {

        // The flip flags are true when motionDuration or motionIntensity is non-zero; these are
        // the values the insert writes to vFlip and hFlip.
        view.applyFlip(dto.motionDuration != 0, dto.motionIntensity != 0);
        // Every configured view is marked locked.
        view.getConfig().locked = true;
        view.getConfig().imageName = dto.overlay.previewUri.getPath();

        // With a mask, the mask path is set and flipped becomes true; without one, both are
        // cleared, so a mask removed from the row is also removed from the view.
        if (dto.maskUri != null) {
            view.setMask(dto.maskUri.getPath());
            view.getConfig().flipped = true;
        } else {
            view.getConfig().flipped = false;
            view.setMask(null);
        }

        // Layer and pivot are copied only for animated rows; otherwise the config keeps its
        // current values.
        if (dto.isAnimated()) {
            view.getConfig().layer = dto.effectType;
            view.getConfig().pivot = dto.rotationSpeed;
        }

        // Motion effects are stored separately, keyed by this overlay row's id, so a DTO whose id
        // has not been set finds none.
        final List<OverlayMotionEffect> effectList = OverlayMotionDao.getInstance().findByOverlayProjectId(dto.id);

        if (!effectList.isEmpty()) {

            // Each effect writes only its own group of config fields, so several effects combine;
            // a repeated name overwrites the earlier one.
            for (OverlayMotionEffect motionEffect : effectList) {
                final int value = motionEffect.intensity;
                final int speed = motionEffect.speed;

                // valueOf throws IllegalArgumentException for a stored name that doesn't match a constant.
                // Cases follow the declaration order of AnimationType: SHAKE, ZOOM, TRANSX,
                // TRANSY, ROTATION. The amplitude and rate pairs are the fields MotionHelper reads
                // per frame; the int pairs (intensity, speed) switch each effect on in Sticker.
                switch (AnimationType.valueOf(motionEffect.name).ordinal()) {
                    // The intensity is scaled by 3.6, so 100 gives 360 and 50 gives 180. Speed
                    // becomes its reciprocal, so speed 4 gives 0.25, and a speed of 0 yields float
                    // infinity rather than an exception.
                    case 4:
                        view.getConfig().skewX = (int) (value * 3.6f);
                        view.getConfig().skewY = 1f / (float) speed;

                        view.getConfig().startY = speed;
                        view.getConfig().startX = value;

                        break;
                    // The amplitude is 0.25 * value / 100, so intensity 40 gives 0.1. The rate is
                    // 1/speed as in the other cases.
                    case 0:
                        view.getConfig().scaleX = (0.25f * value) / 100f;
                        view.getConfig().scaleY = 1f / (float) speed;

                        view.getConfig().anchorY = speed;
                        view.getConfig().anchorX = value;
                        break;
                    // Centred on 50, so intensity 0 gives -0.5, 50 gives 0 and 100 gives 0.5.
                    case 1:
                        view.getConfig().pivotY = (0.5f * (value - 50)) / 50f;
                        view.getConfig().pivotZ = 1f / (float) speed;

                        view.getConfig().overlayY = speed;
                        view.getConfig().overlayX = value;
                        break;
                    // Same 0–0.25 travel scale as the other linear effects, so intensity 60 gives
                    // 0.15.
                    case 2:
                        view.getConfig().zoom = (0.25f * value) / 100f;
                        view.getConfig().alpha = 1f / (float) speed;

                        view.getConfig().skyY = speed;
                        view.getConfig().skyX = value;
                        break;
                    case 3:
                        // Same scale as the horizontal travel: 100 gives 0.25.
                        view.getConfig().depth = (0.25f * value) / 100f;
                        view.getConfig().opacity = 1f / (float) speed;

                        view.getConfig().endY = speed;
                        view.getConfig().endX = value;
                        break;
                }
            }
        }
    }

    // Tab Overlay Settings Stuff
    // ========================================================================
    public final void logOverlayChange(Overlay overlay, boolean isAdd) {
        // Logs an analytics event with the overlay name under CODIGO, plus a crash-report
        // breadcrumb; isAdd chooses between the ADD_OVERLAY and REMOVE_OVERLAY names.
        AnalyticsTracker tracker = AnalyticsTracker.getInstance(this);
        if (isAdd) {
            Bundle bundle = new Bundle();
            bundle.putString("CODIGO", overlay.name);
            tracker.firebaseAnalytics.logEvent("ADD_OVERLAY", bundle);
            FirebaseCrashlytics.getInstance().log("Add Overlay: " + overlay.name);
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("CODIGO", overlay.name);
            tracker.firebaseAnalytics.logEvent("REMOVE_OVERLAY", bundle);
            FirebaseCrashlytics.getInstance().log("Remove Overlay: " + overlay.name);
        }
    }

    @Override
    public void bind(int position, StickerOptions.OverlayViewHolder holder) {

        // The strip position indexes the holder's view list directly, which relies on both lists
        // keeping the same order.
        selectedOverlayView = overlayHolderView.getListOverlayViews().get(position);
        final OverlayProjeto dto = (OverlayProjeto) selectedOverlayView.getDtoHolder();
        overlayHolderView.setCurrentEdit(selectedOverlayView);
        // Starting the picked view also stops every other one.
        startOverlay(selectedOverlayView, dto);
        seekOpacity.setEnabled(true);
        // Moves the seek bar to the view's current alpha; because fromUser is false, only the
        // label changes.
        setOpacityProgress(selectedOverlayView.getCurrentAlpha());
        refreshHasOverlays();
        updateDeleteButton();
    }

    @Override
    public void delete(int position) {

    }

    @Override
    public void swap(int fromPosition, @NonNull StickerItem fromItem, int toPosition, @NonNull StickerItem toItem) {
        // Moves one row to another row's position inside a transaction. From ordem 1 to 3, rows
        // with ordem 2 and 3 drop by one to 1 and 2, and the moved row takes 3. From 3 to 1, rows
        // with ordem 1 and 2 rise to 2 and 3, and the moved row takes 1.
        final StickerView oldSelectedOverlayView = overlayHolderView.getCurrentOverlayView();
        final ArrayList<StickerView> views = overlayHolderView.getListOverlayViews();
        final OverlayProjeto overlayProject1 = (OverlayProjeto) views.get(fromPosition).getDtoHolder();
        final OverlayProjeto overlayProject2 = (OverlayProjeto) views.get(toPosition).getDtoHolder();

        // Locks the DAO, as the insert path does, so ordering updates and new-row numbering do not
        // interleave.
        synchronized (databaseHelper) {
            SQLiteDatabase db;
            db = databaseHelper.dbHelper.getWritableDatabase();
            db.beginTransaction();
            long novaPosicao = overlayProject2.sequence;
            String sql;
            if (overlayProject1.sequence < novaPosicao) {
                // The project filter uses overlayProject1.startTime, the same value the insert
                // path writes to id_projeto.
                sql = "UPDATE tb_overlay_projeto SET ordem=ordem-1  WHERE id_projeto=" + overlayProject1.startTime
                        + " AND ordem>" + overlayProject1.sequence
                        + " AND ordem<=" + overlayProject2.sequence;
                // Keeps the target row's in-memory sequence equal to its shifted database value.
                overlayProject2.sequence = novaPosicao - 1;
            } else {
                sql = "UPDATE tb_overlay_projeto SET ordem=ordem+1  WHERE id_projeto=" + overlayProject1.startTime
                        + " AND ordem>=" + overlayProject2.sequence
                        + " AND ordem<" + overlayProject1.sequence;
                overlayProject2.sequence = novaPosicao + 1;
            }

            // The moved row takes the target's old position, written to the database by the second
            // statement below.
            overlayProject1.sequence = novaPosicao;

            //updates the entire project sequence
            final SQLiteStatement projectSequenceUpdateStatement = db.compileStatement(sql);
            projectSequenceUpdateStatement.executeUpdateDelete();
            projectSequenceUpdateStatement.close();
            // update the overlay sequence
            sql = "UPDATE tb_overlay_projeto SET ordem = " + novaPosicao
                    + " WHERE id_overlay_projeto=" + overlayProject1.id;

            final SQLiteStatement updateOverlaySequenceStatement = db.compileStatement(sql);
            updateOverlaySequenceStatement.executeUpdateDelete();
            updateOverlaySequenceStatement.close();

            // Both updates commit together; touchProject runs after the transaction ends.
            db.setTransactionSuccessful();
            db.endTransaction();
            ProjectDao.touchProject(databaseHelper.dbHelper, overlayProject2.startTime);

        }

        // The holder reorders its views to match the database, then the previously current view is
        // set back as the current edit.
        final StickerView movedView = overlayHolderView.replaceOverlay(fromPosition, toPosition);
        overlayHolderView.setCurrentEdit(oldSelectedOverlayView);
        // Reapplies the moved view's stored transform and effects after its position changes.
        restoreOverlayState(movedView);
    }


    @Override
    public void onStickerViewSelected(StickerView sticker) {

    }

    @Override
    public void onEditSelected(StickerView stickerView) {

    }

    @Override
    public void onEditReleased(@NonNull StickerView stickerView) {
        // Saves the view's transform after a drag: the centre of its rect becomes x and y, and the
        // natural size times the current scale becomes the width and height (scale 1.5 on 200x100
        // stores 300x150).
        OverlayProjeto dto = (OverlayProjeto) stickerView.getDtoHolder();
        final float scale = stickerView.getCurrentScale();
        final float newWidth = scale * stickerView.getOverlayWidth();
        final float newHeight = scale * stickerView.getOverlayHeight();
        final RectF rectF = stickerView.getRect();

        dto.x = rectF.centerX();
        dto.y = rectF.centerY();
        dto.width = newWidth;
        dto.height = newHeight;
        dto.rotation = stickerView.getCurrentRotation();

        databaseHelper.updateProject(dto);
    }

    @Override
    public void moveToFront(int position) {
        // Opens the edition screen for the current overlay and finishes this one. canEdit is
        // cleared after either branch, so only the first call launches until onResume runs again.
        final OverlayProjeto dto = (OverlayProjeto) overlayHolderView.getCurrentOverlayView().getDtoHolder();
        if (canEdit) {
            stopCurrentOverlay();
            Intent aberturaImagens = new Intent(OverlayActivity.this,
                    OverlayEditionActivity.class);

            aberturaImagens.putExtra("id_projeto", currentProject.id);
            aberturaImagens.putExtra("id_overlay_projeto", dto.id);
            startActivity(aberturaImagens);
            finish();
        }
        canEdit = false;
    }

    /**
     * Método chamado quando o usuário retorna da tela de seleção de imagens ou overlays
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent imageReturnedIntent) {

        // Runs for every request code before the switch below.
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);

        // Rows are re-queried and the editor rebuilt when their count differs from the views on
        // screen, for example after rows were added or removed elsewhere.
        final CopyOnWriteArrayList<OverlayProjeto> overlayProjects = databaseHelper.queryProjects("id_projeto=" + currentProject.id, "ordem");
        // Atualiza a lista de overlays caso a quantidade tenha mudado
        if (overlayProjects.size() != overlayHolderView.getListOverlayViews().size()) {
            reloadOverlays(overlayProjects);
        }

        // Only picker results are handled; other request codes do nothing beyond the reload above.
        switch (requestCode) {
            case REQUEST_PICTURE:
                switch (resultCode) {
                    case RESULT_OK:
                        if (imageReturnedIntent != null && imageReturnedIntent.hasExtra("OVERLAY")) {

                            Overlay overlay = imageReturnedIntent.getExtras().getParcelable("OVERLAY");
                            showLoadingDialog(true);

                            currentProject.loadImageBounds();
                            // Multiplying by scaleFactor and then dividing by it again leaves the
                            // image centre in full-image pixels, for example (1000, 500) for a
                            // 2000x1000 image.
                            float x = (currentProject.imageWidth * scaleFactor) / 2;
                            currentProject.loadImageBounds();
                            float y = (currentProject.imageHeight * scaleFactor) / 2;
                            OverlayProjeto dto = OverlayProjeto.create(overlay.id, overlay, currentProject.id, x / scaleFactor, y / scaleFactor, 0, overlay.positionX / scaleFactor, overlay.positionY / scaleFactor, overlay.scale);
                            // New overlays start unflipped, with zoom 4, which is stored in the
                            // speed column.
                            dto.motionDuration = (0);
                            dto.motionIntensity = (0);
                            dto.zoom = ((float) 4);

                            final OverlayProjectDao projectImageDAO = databaseHelper;
                            //Gets the list position of the last entry in this specific project
                            long newEntrySeqNumber;
                            synchronized (projectImageDAO) {
                                // Compila a query para a transação
                                SQLiteStatement statement = projectImageDAO.dbHelper.getReadableDatabase().compileStatement("SELECT  count(*) FROM tb_overlay_projeto WHERE id_projeto = " + dto.startTime);
                                newEntrySeqNumber = statement.simpleQueryForLong();
                                statement.close();
                                dto.sequence = (newEntrySeqNumber);

                                SQLiteDatabase db = projectImageDAO.dbHelper.getWritableDatabase();
                                // Cria valores para a nova imagem
                                final ContentValues values = new ContentValues();
                                values.put("x", dto.x);
                                values.put("y", dto.y);
                                values.put("rotacao", dto.rotation);
                                values.put("newWidth", dto.width);
                                values.put("newHeight", dto.height);
                                values.put("alpha", dto.depth);
                                values.put("id_projeto", dto.startTime);
                                values.put("id_overlay", dto.overlay.id);
                                values.put("editPath", dto.imageUri == null ? null : dto.imageUri.toString());
                                values.put("maskPath", dto.maskUri == null ? null : dto.maskUri.toString());
                                values.put("speed", dto.zoom);
                                values.put("color", dto.effectType);
                                // colorIntensity is 1.0 when effectType is 0, and rotationSpeed
                                // otherwise.
                                values.put("colorIntensity", dto.effectType == 0 ? 1.0f : dto.rotationSpeed);
                                values.put("hFlip", dto.motionIntensity);
                                values.put("vFlip", dto.motionDuration);
                                values.put("ordem", dto.sequence);

                                // The new row id becomes dto.id, which applyOverlayConfig uses to
                                // look up motion effects.
                                dto.id = (db.insert("tb_overlay_projeto", null, values));
                                ProjectDao.touchProject(projectImageDAO.dbHelper, dto.startTime);
                            }

                            // The view is created, selected and started, and its stored state is
                            // then applied again through restoreOverlayState.
                            StickerView stickerView = createOverlayView(dto);
                            selectedOverlayView = stickerView;
                            startOverlay(stickerView, dto);
                            restoreOverlayState(stickerView);
                            seekOpacity.setEnabled(true);
                            updateDeleteButton();
                            dismissDialog();

                            logOverlayChange(overlay, true);
                            // Asking for 255 is clamped to the overlay's maximum, which puts the
                            // seek bar at 100.
                            setOpacityProgress(255);
                            TutorialActivity.openTutorial(this, TutorialActivity.TutorialStep.OVERLAYS_TOOL_TRANSPARENCE, true);
                        }
                        break;

                    case RESULT_CANCELED:
                        // Cancelling the picker while the project still has no overlays closes the
                        // screen.
                        if (overlayProjects.size() == 0) {
                            finish();
                        }
                        break;
                }
        }
    }

    /**
     * Inverse of onProgressChanged: alpha is clamped to [25, 255*scale] and mapped to 0–100. With
     * scale 1, alpha 140 gives round(115*100/230) = 50; the two mappings agree when the seek bar's
     * max is 100.
     */
    @SuppressWarnings({"IfCanBeSwitch", "SimplifiableIfStatement"})

    public final void setOpacityProgress(@IntRange(from = 25, to = 255) int alpha) {
        final OverlayProjeto overlayProjeto = (OverlayProjeto) selectedOverlayView.getDtoHolder();
        float scaledAlpha = (overlayProjeto).overlay.scale * 255;
        final int MAX_OPACITY = (int) (scaledAlpha);

        alpha = Math.max(25, Math.min(MAX_OPACITY, alpha));
        int progress = Math.round((((alpha - 25) * 100f) / (MAX_OPACITY - 25)));

        seekOpacity.setProgress(progress);
    }

    public final void updateDeleteButton() {
        // Delete is enabled and tinted white only while an overlay is selected, and uses a lighter
        // tint otherwise.
        btDeleteOverlay.setEnabled(selectedOverlayView != null);
        int enabledColor = VideoFileUtils.getColorCompat(this, R.color.pure_white);
        int disabledColor = VideoFileUtils.getColorCompat(this, R.color.padraoClaro);
        int color = selectedOverlayView != null ? enabledColor : disabledColor;
        btDeleteOverlay.setColorFilter(color);
    }

    public final void setHasOverlays(boolean hasOverlays) {
        // The spinner becomes INVISIBLE so it keeps its space, while the other controls use GONE
        // and collapse; the add-first panel shows only when there are no overlays.
        layoutSpinner.setVisibility((hasOverlays ? View.VISIBLE : View.INVISIBLE));
        layoutAddFirstOverlay.setVisibility((hasOverlays ? View.GONE : View.VISIBLE));

        seekOpacity.setVisibility((hasOverlays ? View.VISIBLE : View.GONE));
        layoutAddDelete.setVisibility((hasOverlays ? View.VISIBLE : View.GONE));
        overlayItensTools.setVisibility((hasOverlays ? View.VISIBLE : View.GONE));
    }

    public void refreshHasOverlays() {
        // Emptiness is judged by the tool-strip items, not by the holder's views, so both must
        // stay in step.
        setHasOverlays(overlayItensTools.getmToolItens().size() > 0);
    }
}
