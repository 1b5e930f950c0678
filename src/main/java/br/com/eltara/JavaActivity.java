/*
 * Runs the main editing screen around one current Projeto, its PreviewController and a ToolPanel
 * bound to that project. onCreate wires the buttons and reopens the last project, taken from the
 * saved state or else from preferences. openProject rebuilds the preview, tool panel and history,
 * then starts the asset load on a new thread. Touches on the editor are mapped from screen pixels
 * to preview-bitmap pixels and, depending on the tool mode, become points stored through
 * storePoint and recorded in HistoryManager, or mask strokes saved on the project. Results from
 * child screens return through onActivityResult by request code, and most of them end by reopening
 * the project.
 */
package br.com.eltara;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.billing.AuthManager;
import app.billing.CampaignChecker;
import app.billing.HistoryManager;
import app.billing.ToolPanel;
import app.billing.TooltipHelper;
import app.core.BaseActivity;
import app.core.FacebookLinkClickListener;
import app.core.InstagramClickListener;
import app.core.UserSessionListener;
import app.core.WebsiteLinkClickListener;
import app.core.YoutubeLinkClickListener;
import app.data.dao.DatabaseHelper;
import app.data.dao.PointDao;
import app.data.dao.ProjectDao;
import app.media.BitmapUtils;
import app.preview.PreviewController;
import app.project.save.BannerLoadTask;
import app.sky.ProjectAssetLoader;
import app.ui2.AppUtils;
import app.ui2.Prefs;
import parallax.depth.decoder.DepthMapStreamReader;

import org.opencv.android.OpenCVLoader;

import br.com.eltara.free.R;
import br.com.eltara.views.image.ZoomImageView;

import butterknife.ButterKnife;

import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.ListenerRegistration;
import com.talranix.eltara.core.beans.OverlayProjeto;
import com.talranix.eltara.core.beans.Ponto;
import com.talranix.eltara.core.beans.Projeto;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The main editor: shows the current project with its motion arrows and anchor points, runs the
 * tool panel's tools on it, imports new photos, plays the looping preview and routes deep links.
 */
public class JavaActivity extends BaseActivity {

    /**
     * Request codes for child screens. onActivityResult also handles the literal codes 5, 6, 7, 11
     * and 12, so new codes must avoid those values.
     */
    public static final int REQUEST_NEW_MEMORY = 1;
    public static final int REQUEST_CAMERA = 2;
    public static final int REQUEST_GALLERY = 3;
    public static final int REQUEST_OPEN_PROJECT = 4;
    public static final int REQUEST_SETTINGS = 8;
    /** The profile's own request code for its screens, whose log-out answer (17001) it handles. */
    public static final int REQUEST_PROFILE = 17000;

    /** Bottom padding the tutorial screens keep free for the ad banner. */
    public static int bottomPadding = 0;

    /**
     * Null until a project opens; isProjectReady also needs preview to be set.
     */
    public Projeto projeto;
    public DatabaseHelper dbHelper;
    public ZoomImageView editorView;
    public ImageView previewImage;
    public View thumbView;
    public ToolPanel toolPanel;
    public TooltipHelper tooltipHelper;
    public PreviewController preview;
    public HistoryManager history;
    public PreviewPanel previewPanel;
    /**
     * Set when playback starts and cleared by PreviewPanel.hide; togglePreview itself checks
     * toolPanel.previewVisible instead.
     */
    public boolean previewEnabled = false;
    public ListenerRegistration userListener;
    /**
     * Set in onCreate when no project could be opened, and on every onNewIntent.
     */
    public Intent deepLinkIntent;
    /**
     * Set when the title dialog opens for an imported image.
     */
    public boolean awaitingImport = false;
    public DepthMapStreamReader.Config depthReaderConfig = new DepthMapStreamReader.Config();
    /**
     * Output file of the camera capture. It is kept in the saved state because the result intent
     * of an EXTRA_OUTPUT capture does not name the file.
     */
    public Uri cameraUri;

    /** Touch state of the editor view, in preview bitmap pixels. */
    public Ponto touchStart;
    /**
     * Start of the next sequence arrow. It is null when no sequence stroke is active, and later
     * move events are then ignored.
     */
    public Ponto lastSequencePoint;
    /** The arrows of the sequence stroke being drawn: one step of the history. */
    public List<Ponto> sequenceStroke;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);
        // The preview's mesh is built with OpenCV.
        OpenCVLoader.initDebug();
        dbHelper = DatabaseHelper.getInstance();
        editorView = findViewById(R.id.editorView);
        previewImage = findViewById(R.id.previewImage);
        thumbView = findViewById(R.id.thumbView);
        tooltipHelper = new TooltipHelper(this, findViewById(android.R.id.content));
        // History recorded under the name Points; it is reset on each openProject.
        history = new HistoryManager(this, "Points");
        previewPanel = new PreviewPanel();
        // The panel starts bound to no project, with its tools disabled, until openProject binds
        // it to a project.
        toolPanel = ToolPanel.getInstance(this, null);
        toolPanel.listener = new ActivityToolCallback(this);
        toolPanel.setToolsEnabled(false);

        // The listener consumes every touch and passes the ones it does not draw with to the
        // editor view's own handling.
        editorView.setOnTouchListener(new EditorTouchListener());
        findViewById(R.id.btPlayPreview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePreview();
            }
        });
        findViewById(R.id.btUndo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // undo and redo return the group of entries to apply, and the boolean tells
                // applyHistory which direction to apply it in.
                applyHistory(history.undo(), true);
            }
        });
        findViewById(R.id.btRedo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyHistory(history.redo(), false);
            }
        });
        findViewById(R.id.btNewMemory).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openNewMemory();
            }
        });
        findViewById(R.id.btGaleria).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toolPanel.stopPreview();
                startActivityForResult(new Intent(JavaActivity.this, GaleriaActivity.class), REQUEST_OPEN_PROJECT);
            }
        });
        findViewById(R.id.btSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving needs both a project and its preview; otherwise the tap does nothing.
                if (isProjectReady()) {
                    toolPanel.stopPreview();
                    Intent intent = new Intent(JavaActivity.this, SaveActivity.class);
                    intent.putExtra("PROJETO", projeto.id);
                    startActivity(intent);
                }
            }
        });
        findViewById(R.id.btProfile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toolPanel.stopPreview();
                startActivityForResult(new Intent(JavaActivity.this, ProfileActivity.class), REQUEST_PROFILE);
            }
        });
        findViewById(R.id.btSettings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toolPanel.stopPreview();
                startActivityForResult(new Intent(JavaActivity.this, SetupActivity.class), REQUEST_SETTINGS);
            }
        });
        findViewById(R.id.btFacebook).setOnClickListener(new FacebookLinkClickListener(this));
        findViewById(R.id.btInstagram).setOnClickListener(new InstagramClickListener(this));
        findViewById(R.id.btWebsite).setOnClickListener(new WebsiteLinkClickListener(this));
        findViewById(R.id.btYoutube).setOnClickListener(new YoutubeLinkClickListener(this));

        CampaignChecker.getInstance(this).checkCampaign(this, findViewById(R.id.campaignBanner), null);

        if (savedInstanceState != null) {
            cameraUri = savedInstanceState.getParcelable("cameraUri");
        }

        // A recreated activity reopens the project it held; a fresh start falls back to the last
        // id stored in preferences. -1 means there is none.
        long lastProject = savedInstanceState != null
                ? savedInstanceState.getLong("PROJETO", -1) : Prefs.getLastProjectId(this);
        Projeto saved = lastProject >= 0 ? ProjectDao.getProject(dbHelper, lastProject) : null;
        // reloadBitmap must succeed, so a project whose image can no longer be read is treated as
        // absent.
        if (saved != null && saved.reloadBitmap()) {
            openProject(saved);
        } else {
            updateOverlaysPanel(null);
            // Without a project a deep link waits for the import.
            if (getIntent().getData() != null) {
                deepLinkIntent = getIntent();
            }
        }
        // Runs whether or not a project opened; userListener keeps it to one subscription.
        loadUserData();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A link arriving while the editor is open (a push message, a campaign) is routed once the
        // project is ready.
        deepLinkIntent = intent;
        // If the project is not ready yet, the intent waits in deepLinkIntent for the asset load
        // that openProject starts.
        if (isProjectReady()) {
            loadProjectAssets();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the id is saved; the project itself is read again from the database when the
        // activity is recreated.
        if (projeto != null) {
            outState.putLong("PROJETO", projeto.id);
        }
        if (cameraUri != null) {
            outState.putParcelable("cameraUri", cameraUri);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stopped on every pause so the preview does not keep playing while the screen is hidden.
        toolPanel.stopPreview();
    }

    @Override
    public void onDestroy() {
        // The Firestore listener is removed so no snapshots arrive after destroy.
        if (userListener != null) {
            userListener.remove();
            userListener = null;
        }
        if (preview != null) {
            preview.stop();
        }
        super.onDestroy();
    }

    /**
     * Watches the signed-in user's document for a ban or a sign-in on another device.
     */
    public void loadUserData() {
        AuthManager.Session session = AuthManager.instance.session;
        // Subscribes at most once and only with a signed-in session; a sign-in after this point is
        // picked up only if loadUserData runs again.
        if (userListener == null && session != null && session.isLoggedIn()) {
            userListener = FirebaseFirestore.getInstance().collection("user").document(session.getUserId())
                    .addSnapshotListener(new UserSessionListener(this, this));
        }
    }

    public boolean isProjectReady() {
        // openProject sets both fields together, and until then playback, saving and deep links
        // are held back.
        return projeto != null && preview != null;
    }

    /**
     * A deep link came before any project existed: the user is asked to create one first.
     */
    public void onProjectUnavailable() {
        Toast.makeText(this, getString(R.string.menu_new_memory_choose), Toast.LENGTH_LONG).show();
        openNewMemory();
    }

    public void openNewMemory() {
        toolPanel.stopPreview();
        startActivityForResult(new Intent(this, NewMemoryOptionsActivity.class), REQUEST_NEW_MEMORY);
    }

    /**
     * Called by SaveProjectTask once the imported photo is stored as a project.
     */
    public void onProjectCreated(Projeto created) {
        dismissDialog();
        openProject(created);
    }

    /**
     * Makes the project the editor's current one: builds its preview, binds the tool panel and
     * loads its skies and overlays, which then routes a pending deep link.
     */
    public void openProject(Projeto project) {
        // The old controller is stopped before it is replaced, so the previous project's preview
        // does not keep playing.
        if (preview != null) {
            preview.stop();
        }
        projeto = project;
        // The id is stored in the app's preference file so it can be reopened later.
        getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE).edit()
                .putLong("idUltimoProjeto", project.id).apply();
        preview = new PreviewController(project);
        preview.activity = this;
        preview.callback = new PreviewFrameCallback(this);
        // The panel from getInstance is bound to this project and given a fresh listener and
        // enabled tools.
        toolPanel = ToolPanel.getInstance(this, project);
        toolPanel.listener = new ActivityToolCallback(this);
        toolPanel.setToolsEnabled(true);
        toolPanel.setPlaybackSpeed(project.duration);
        if (project.previewBitmap != null) {
            // The stored mask is at the project image size and is scaled to the preview bitmap so
            // the two line up pixel for pixel; a 2000x1500 mask becomes 800x600 for an 800x600
            // preview. saveMask does the reverse.
            toolPanel.setMaskBitmap(Bitmap.createScaledBitmap(project.previewBitmap,
                    preview.bitmap.getWidth(), preview.bitmap.getHeight(), true));
        }
        if (project.audio != null) {
            toolPanel.setAudioTrim(project.audio, project.startOffset, project.audioLength);
        }
        // History is cleared because its entries refer to the previous project's points.
        history.reset();
        updateOverlaysPanel(project.overlays);
        refreshPreview();
        loadProjectAssets();
    }

    public void loadProjectAssets() {
        showLoadingDialog(false);
        // Shows a loading dialog and runs the loader on a new thread, with DeepLinkCallback as the
        // receiver of its outcome.
        new Thread(new ProjectAssetLoader(projeto, this, new DeepLinkCallback(this))).start();
    }

    /**
     * Draws the project image with its mask, arrows and anchors into the editor view.
     */
    public void refreshPreview() {
        if (preview == null) {
            return;
        }
        // Drawing happens on a mutable ARGB_8888 copy, so the preview's own bitmap is never
        // painted on.
        Bitmap frame = preview.bitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(frame);
        Bitmap mask = ToolPanel.getMaskBitmap();
        if (mask != null) {
            Paint maskPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
            // SRC_IN keeps the mask's alpha and takes the pen colour, so the mask shows as a shape
            // tinted in that colour at the alpha chosen in the display preferences.
            maskPaint.setColorFilter(new android.graphics.PorterDuffColorFilter(toolPanel.brush.getPenColor(),
                    android.graphics.PorterDuff.Mode.SRC_IN));
            maskPaint.setAlpha(app.media.DisplayPrefs.getMaskAlpha(this));
            canvas.drawBitmap(mask, null, new Rect(0, 0, frame.getWidth(), frame.getHeight()), maskPaint);
        }
        // The view scale is passed to each point's drawing calls.
        float scale = getPreviewScale();
        for (Ponto p : preview.mesh.points) {
            // A segment is drawn only for a point whose end is not pending and differs from its
            // start; a point whose end equals its start draws only its dot.
            if (!p.endPending && (p.x != p.endX || p.y != p.endY)) {
                p.drawSegment(this, canvas, 255, scale);
            }
            p.drawPoint(this, canvas, 255, scale);
        }
        editorView.setImageBitmap(frame);
        // The undo and redo buttons follow the history on every redraw.
        findViewById(R.id.btUndo).setEnabled(history.canUndo());
        findViewById(R.id.btRedo).setEnabled(history.canRedo());
        // The floating preview image is cleared whenever the tool panel reports that the preview
        // is not showing.
        if (!toolPanel.previewVisible) {
            clearPreview();
        }
    }

    /**
     * Hides the floating preview image over the editor.
     */
    public void clearPreview() {
        previewImage.setImageBitmap(null);
        previewImage.setVisibility(View.GONE);
    }

    /**
     * The view-overlays button only makes sense when the project has overlays.
     */
    public void updateOverlaysPanel(List<OverlayProjeto> overlays) {
        // Null, as before any project opens, hides the button just like an empty list.
        findViewById(R.id.btViewOverlays).setVisibility(overlays != null && !overlays.isEmpty() ? View.VISIBLE : View.GONE);
    }

    public void togglePreview() {
        if (!isProjectReady()) {
            return;
        }
        // A second press stops playback and hides the panel.
        if (toolPanel.previewVisible) {
            toolPanel.stopPreview();
            previewPanel.hide();
            return;
        }
        toolPanel.deselectTool();
        toolPanel.previewVisible = true;
        previewEnabled = true;
        previewPanel.visible = true;
        previewImage.setVisibility(View.VISIBLE);
        ((ImageButton) findViewById(R.id.btPlayPreview)).setImageDrawable(
                BitmapUtils.getDrawableCompat(this, R.drawable.pause));
        AppUtils.slideIn(toolPanel.previewSpeedSubTool, null);
        toolPanel.updateSpeedLabel();
        // The project's duration goes in as the preview quality, the same value openProject gives
        // setPlaybackSpeed.
        preview.quality = projeto.duration;
        preview.overlaysVisible = toolPanel.overlaysVisible;
        preview.startPlayback();
    }

    /**
     * Screen pixels per preview bitmap pixel, zoom included.
     */
    public float getPreviewScale() {
        float[] values = new float[9];
        editorView.getImageMatrix().getValues(values);
        // MSCALE_X is the image matrix's horizontal scale, and a non-positive value falls back to
        // 1. For a 1000 px bitmap fitted into 500 px at zoom 2, it is 1.
        return values[Matrix.MSCALE_X] > 0 ? values[Matrix.MSCALE_X] : 1f;
    }

    /**
     * Adds an arrow or an anchor, given in preview bitmap pixels, to the preview and the project,
     * as one step of the history.
     */
    public void addPoint(Ponto p) {
        // Stored first, so the point carries its database id by the time the history entry records
        // it.
        storePoint(p);
        history.pushPoint(p, true);
    }

    /**
     * Stores a point, given in preview bitmap pixels, in tb_ponto and adds it to the project and
     * the preview.
     */
    public void storePoint(Ponto p) {
        // The database row holds the point scaled by projeto.scale, while the preview keeps the
        // unscaled one.
        Ponto stored = p.scaled(projeto.scale);
        PointDao.insertPoint(dbHelper, stored, projeto.id);
        // The preview's copy shares the row id, so deleting it finds the stored point.
        p.id = stored.id;
        projeto.points.add(stored);
        preview.addPoint(p);
    }

    /**
     * Removes points, given in preview bitmap pixels, from the project, tb_ponto and the preview.
     */
    public void removePoints(List<Ponto> points) {
        // Remove from the data model
        projeto.removePoints(points);

        // The same list goes to the project, the database and the preview mesh, in that order.
        PointDao.deletePoints(dbHelper, points, projeto.id);

        // Remove from the preview
        preview.mesh.rebuild(points);
    }

    /**
     * Takes back (undo) or makes again (redo) one group of the history: on undo an added point
     * leaves and a deleted one returns, on redo the reverse.
     */
    public void applyHistory(List<HistoryManager.HistoryEntry> group, boolean undo) {
        toolPanel.stopPreview();
        toolPanel.resetStroke();
        // Points to remove are collected and removed in one call, so the mesh is rebuilt once per
        // group.
        List<Ponto> removed = new ArrayList<>();
        for (HistoryManager.HistoryEntry entry : group) {
            // With undo true, an entry marked visible leaves and a hidden one returns; with undo
            // false it is the reverse. An empty group changes nothing but still redraws.
            if (entry.visible == undo) {
                removed.add(entry.point);
            } else {
                // storePoint inserts the point again and gives the preview copy the id of that
                // insert.
                storePoint(entry.point);
            }
        }
        removePoints(removed);
        refreshPreview();
    }

    /**
     * Stores the drawn mask on the project at its image size.
     */
    public void saveMask() {
        Bitmap mask = ToolPanel.getMaskBitmap();
        // Scaled up to the project bitmap size, the reverse of the scaling in openProject; with no
        // mask, previewBitmap is cleared.
        projeto.previewBitmap = mask == null ? null
                : Bitmap.createScaledBitmap(mask, projeto.bitmap.getWidth(), projeto.bitmap.getHeight(), true);
        ProjectDao.saveProject(dbHelper, projeto);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_NEW_MEMORY:
                // NewMemoryOptionsActivity answers 1 for the camera and 2 for the gallery.
                if (resultCode == 1) {
                    // The capture always goes to the same cache file, so each new photo overwrites
                    // the last; mkdirs creates its folder the first time.
                    File photo = new File(getExternalCacheDir(), "camera/camera.jpg");
                    photo.getParentFile().mkdirs();
                    cameraUri = AppUtils.getFileUri(this, photo);
                    Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    camera.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
                    // The camera app is given write permission on the URI so it can store the
                    // photo in that file.
                    camera.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    startActivityForResult(camera, REQUEST_CAMERA);
                } else if (resultCode == 2) {
                    Intent gallery = new Intent(Intent.ACTION_GET_CONTENT);
                    gallery.setType("image/*");
                    startActivityForResult(gallery, REQUEST_GALLERY);
                }
                break;
            case REQUEST_CAMERA:
                if (resultCode == RESULT_OK) {
                    // The photo is named by the stored cameraUri, not by the result intent.
                    askTitle(cameraUri);
                }
                break;
            case REQUEST_GALLERY:
                // A picker that returns no URI is ignored.
                if (resultCode == RESULT_OK && data != null && data.getData() != null) {
                    askTitle(data.getData());
                }
                break;
            case REQUEST_OPEN_PROJECT:
                if (resultCode == RESULT_OK && data != null) {
                    // The gallery returns the chosen project under idProjeto; -1 or an unknown id
                    // leaves the current project open.
                    reloadProject(data.getLongExtra("idProjeto", -1));
                }
                break;
            case REQUEST_PROFILE:
                // A log-out on the profile signed the user out there: the editor stops watching
                // that user's document, as after a sign-in on another device.
                if (userListener != null && !AuthManager.instance.session.isLoggedIn()) {
                    userListener.remove();
                    userListener = null;
                }
                break;
            case REQUEST_SETTINGS:
                // The settings screen answers no result; the colours it stored are drawn now.
                refreshPreview();
                break;
            case 7:
                // The crop screen answers the crop rectangle and its mode.
                if (resultCode == RESULT_OK && data != null && isProjectReady()) {
                    android.graphics.RectF crop = data.getParcelableExtra("cropResult");
                    if (crop != null) {
                        // round writes the rounded values into the project's existing cropRect.
                        crop.round(projeto.cropRect);
                    }
                    projeto.modeId = data.getIntExtra("cropResultType", projeto.modeId);
                    ProjectDao.saveProject(dbHelper, projeto);
                    // Reopening rebuilds the preview with the new crop and mode.
                    openProject(projeto);
                }
                break;
            case 5:
            case 6:
            case 11:
            case 12:
                // Audio, colour, parallax and camera screens save the project themselves.
                if (resultCode == RESULT_OK && isProjectReady()) {
                    // The project is read again from the database because those screens changed it
                    // there.
                    reloadProject(projeto.id);
                }
                break;
        }
    }

    public void reloadProject(long id) {
        // A missing row or an unreadable image changes nothing, and the current project stays
        // open.
        Projeto loaded = id >= 0 ? ProjectDao.getProject(dbHelper, id) : null;
        if (loaded != null && loaded.reloadBitmap()) {
            openProject(loaded);
        }
    }

    /**
     * Asks the new project's title; TitleDialogListener then imports the image.
     */
    public void askTitle(Uri uri) {
        // Marks an import as pending while the title dialog is up.
        awaitingImport = true;
        EditText title = new EditText(this);
        new AlertDialog.Builder(this)
                .setTitle(R.string.menu_new_memory_choose)
                .setView(title)
                .setPositiveButton(android.R.string.ok, new TitleDialogListener(this, title, uri))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Turns touches on the editor view into the active tool's arrows, anchors, selection and mask.
     */
    public class EditorTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Touches before a project is ready, touches with more than one finger and touches in
            // WITHOUT mode all go to the editor view's own handling.
            if (!isProjectReady() || event.getPointerCount() > 1 || toolPanel.mode == ToolPanel.ToolMode.WITHOUT) {
                editorView.onTouchEvent(event);
                return true;
            }
            float[] point = {event.getX(), event.getY()};
            // Inverting the image matrix maps the screen touch to preview-bitmap pixels; at scale
            // 2 with offset 100, a touch at x 300 maps to x 100.
            Matrix inverse = new Matrix();
            editorView.getImageMatrix().invert(inverse);
            inverse.mapPoints(point);
            float x = point[0];
            float y = point[1];
            float scale = getPreviewScale();
            int action = event.getActionMasked();
            switch (toolPanel.mode) {
                case MOTION:
                    if (action == MotionEvent.ACTION_DOWN) {
                        touchStart = new Ponto(x, y, false);
                    } else if (action == MotionEvent.ACTION_UP && touchStart != null) {
                        // An arrow is kept only if the drag is longer than 10 screen pixels. A
                        // 4-pixel bitmap drag counts at scale 3 (12) but is dropped at scale 2
                        // (8).
                        if (touchStart.distanceTo(new Ponto(x, y, false)) * scale > 10) {
                            addPoint(new Ponto(touchStart.x, touchStart.y, x, y));
                        }
                        touchStart = null;
                    }
                    break;
                case STABILIZE:
                    // An anchor is placed where the finger lifts.
                    if (action == MotionEvent.ACTION_UP) {
                        addPoint(new Ponto(x, y, true));
                    }
                    break;
                case SEQUENCE:
                    if (action == MotionEvent.ACTION_DOWN) {
                        lastSequencePoint = new Ponto(x, y, false);
                        sequenceStroke = new ArrayList<>();
                    } else if (lastSequencePoint != null) {
                        Ponto current = new Ponto(x, y, false);
                        // One arrow per sequence length along the finger's path.
                        if (lastSequencePoint.distanceTo(current) >= toolPanel.sequenceSize) {
                            // Each arrow runs from the previous arrow's end to the current touch
                            // and is stored at once, but all of them enter the history as one step
                            // when the finger lifts. The distance is measured in bitmap pixels, so
                            // with sequenceSize 20 a straight 65 px drag yields three arrows.
                            Ponto arrow = new Ponto(lastSequencePoint.x, lastSequencePoint.y, x, y);
                            storePoint(arrow);
                            sequenceStroke.add(arrow);
                            lastSequencePoint = current;
                        }
                        // The history step is pushed on lift even when the stroke produced no
                        // arrows.
                        if (action == MotionEvent.ACTION_UP) {
                            lastSequencePoint = null;
                            history.pushPoints(sequenceStroke, true);
                        }
                    }
                    break;
                case SELECT:
                    if (action == MotionEvent.ACTION_DOWN) {
                        toolPanel.resetStroke();
                        touchStart = new Ponto(x, y, false);
                    } else if (touchStart != null) {
                        // Every move and the final up extend the selection stroke from its start
                        // point.
                        toolPanel.addStrokePoint(touchStart, new Ponto(x, y, false), scale);
                        if (action == MotionEvent.ACTION_UP) {
                            // The delete control's visibility follows whether the preview reports
                            // any visible points after the stroke.
                            toolPanel.setDeleteVisible(!preview.getVisiblePoints().isEmpty());
                            touchStart = null;
                        }
                    }
                    break;
                case MASK:
                    toolPanel.addToMask(x, y, scale);
                    if (action == MotionEvent.ACTION_UP) {
                        // The mask is written to the database once per stroke, on lift, not on
                        // every move.
                        saveMask();
                    }
                    break;
                case ERASE:
                    toolPanel.removeFromMask(x, y, scale);
                    if (action == MotionEvent.ACTION_UP) {
                        saveMask();
                    }
                    break;
                default:
                    break;
            }
            // Every handled touch redraws the whole editor frame.
            refreshPreview();
            return true;
        }
    }

    /**
     * The panel over the editor where the looping preview plays.
     */
    public class PreviewPanel {
        public boolean visible = false;

        public void hide() {
            visible = false;
            // Hiding also clears the activity's previewEnabled flag and the floating image.
            previewEnabled = false;
            clearPreview();
        }

        /** Restarts the loop from its first frame, playing forward. */
        public void reset() {
            if (preview != null) {
                preview.forward = true;
            }
        }

        /** Plays the loop with the given cycle length in milliseconds. */
        public void showPosition(int position) {
            if (preview != null) {
                preview.setQuality(position);
            }
        }
    }

    /** Receives the preview frames of PreviewController's timer. */
    public static class PreviewFrameCallback implements PreviewController.FrameCallback {
        public final JavaActivity activity;

        public PreviewFrameCallback(JavaActivity activity) {
            this.activity = activity;
        }
    }

    /** Owner of the promo banner download: BannerLoadTask's listener and BannerHandler's owner. */
    public static class PromoBannerListener implements BannerLoadTask.BannerListener {
        public final JavaActivity activity;

        public PromoBannerListener(JavaActivity activity) {
            this.activity = activity;
        }
    }
}
