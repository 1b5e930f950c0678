/*
 * Lets the user pick an animated sky for a stored project photo, preview it live, and write the
 * choice back to the project. onCreate loads the project and starts a thumbnail task, and init,
 * run again when the mask editor returns OK, scales the photo, loads the sky mask and
 * segmentation, and binds a query to the sky list. selectSky either downloads a sky's main and
 * thumb files, whose callbacks extract frames and record the sky through saveSkyRecord, or goes
 * straight to setupPreview when the stored record is current. setupPreview builds a palette and
 * color filter, and playPreview loops a CountDownTimer that draws each frame over the photo.
 * Confirming saves sky, intensity and color, after a rewarded ad for free-plan users.
 */
package br.com.eltara;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.palette.graphics.Palette;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.core.BaseActivity;
import app.core.DisplayConstants;
import app.billing.AnalyticsTracker;
import app.billing.AuthManager;
import app.billing.NativeAdManager;
import app.model.ImageVariant;
import app.project.save.ThumbnailTask;
import app.ui.gallery.FirestoreListener;
import app.touch.ItemDragListener;

import br.com.eltara.adapters.ColorSquareAdapter;
import br.com.eltara.adapters.SkyAdapter;
import br.com.eltara.free.R;
import br.com.eltara.models.SkyDTO;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.firebase.firestore.FirebaseFirestore;
import com.talranix.eltara.core.beans.Projeto;
import com.talranix.eltara.core.beans.SegmentacaoProjeto;
import com.talranix.eltara.core.beans.Sky;

import app.data.dao.DatabaseHelper;
import app.data.dao.ProjectDao;
import app.data.dao.SegmentationDao;
import app.data.dao.SkyDao;
import app.media.BitmapUtils;
import app.media.FrameExtractor;
import app.media.ImageListener;
import app.media.VideoFileUtils;
import app.preview.BitmapCache;
import app.preview.FrameRenderer;
import app.segment.label.SegmentLabel;
import app.segment.render.SegmentationRenderer;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.DocumentSnapshot;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Receives palette picks, list hosting, query results and download results on this one instance,
 * and all of those callbacks share the public fields below.
 */
public class SkyActivity extends BaseActivity implements ColorSquareAdapter.ColorPickListener, SkyAdapter.SkyHost, FirestoreListener, VideoFileUtils.FileDownloadTask.DownloadListener {

    // Bitmap references
    public Bitmap projectBitmap;
    public Bitmap skyBitmap;

    /**
     * Ratio of the shown bitmap to the original image, set in init and applied to the segmentation
     * bounds; a 4000 px wide photo cut to 800 px gives 800 / 4000 = 0.2.
     */
    public float scale = 1.0f;
    public DatabaseHelper dbHelper = DatabaseHelper.getInstance();
    /**
     * Set when extraction of the main file fails, so that the extractor's onFinish does not mark
     * frames as ready.
     */
    public boolean loadFailed = false;
    /**
     * Count of finished downloads for the current sky; saveSkyRecord waits until it reaches 2
     * (main and thumb), and selectSky resets it.
     */
    public int loadedCount = 0;
    /**
     * Second condition for saveSkyRecord, set only after the main file's frames are extracted
     * without failure.
     */
    public boolean framesExtracted = false;
    /**
     * True while confirm waits for an ad that has not loaded; onAdLoaded then shows it and
     * onAdFailedToLoad saves instead.
     */
    public boolean pendingReward = false;
    /**
     * Once an ad fails to load, confirm saves straight away.
     */
    public boolean adFailed = false;
    // Sky code received through the SKY_ID extra
    public String pendingSkyCode = null;
    /**
     * Holds the filter from applyColorFilter and draws the project photo on each preview tick.
     */
    public Paint mainPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Draws the frame overlay on top of the filtered photo, with no filter of its own.
     */
    public Paint overlayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Fraction from 0 to 1 of the seek bar's maximum; restored from projeto.rotation / 100.
     */
    public float intensity = 1.0f;
    /**
     * Zero means no color chosen yet, and setupPreview then falls back to the dominant palette
     * color.
     */
    public int selectedColor;
    /**
     * Swatches found in the sky image, rebuilt on each setupPreview and handed to the color
     * adapter.
     */
    public ArrayList<Integer> paletteColors = new ArrayList<>();
    public SegmentationRenderer assetLoader;
    // Data bound attributes
    @BindView(R.id.edit_color_pallete)
    public RecyclerView quataNix;
    @BindView(R.id.edit_btn_sky)
    public ImageView btEditSky;
    @BindView(R.id.show_sky)
    public RecyclerView skyList;
    @BindView(R.id.edit_sky_intensity)
    public SeekBar seekIntensity;
    @BindView(R.id.edit_sky_intensity_value)
    public TextView txIntensityValue;
    @BindView(R.id.edit_sky_color_container)
    public ViewGroup toolColorContainer;
    @BindView(R.id.edit_image_src)
    public ImageView projectImageView;
    public FirebaseFirestore firestore;
    public SkyAdapter skyAdapter;
    public Query skyQuery;
    public ColorSquareAdapter colorAdapter;
    public SkyDTO skyDto;
    public SegmentacaoProjeto segmentation;
    // Image download task
    public VideoFileUtils.FileDownloadTask mainDownloader, thumbDownloader;
    public Uri mainUri, audioUri, thumbUri;
    // Video frames and preview playback
    public File framesFolder;
    /**
     * Plays one pass over the frames; onFinish starts a new pass, and pause, drag and sky changes
     * cancel it.
     */
    public CountDownTimer previewTimer;
    /**
     * Keyed by sky code plus frame index; a new instance replaces it whenever the filter changes
     * or the sky is cleared.
     */
    public BitmapCache bitmapCache;
    // Project to be edited
    public Projeto projeto;
    // Sky being edited
    public Sky sky;
    public NativeAdManager rewardAd;

    /**
     * Stays null until frames exist, and onTick skips drawing while it is null.
     */
    public FrameRenderer frameProvider;

    /**
     * The palette getters are passed 0 as their default, so a missing swatch comes back as 0 and
     * is dropped; a repeated color is kept.
     */
    public final void addColor(int color) {
        if (color == 0) {
            return;
        }
        paletteColors.add(color);
    }

    @OnClick(R.id.edit_btn_back)
    public void onClickBack(View view) {
        onBackPressed();
    }

    @OnClick(R.id.edit_btn_confirm)
    public void onClickConfirm(View view) {
        // Ads are only shown to free plan users while a sky is selected
        if (skyDto == null || AuthManager.isStandardUser() || !AuthManager.isFreePlan() || adFailed) {
            saveSky();
            return;
        }
        // If the ad is ready it is shown now; otherwise a loading dialog waits, and the ad
        // listener in onCreate either shows the ad or saves when loading fails.
        if (rewardAd.isRewardedAdLoaded()) {
            rewardAd.showAd(this);
        } else {
            pendingReward = true;
            showLoadingDialog(true);
        }
    }

    // Save selected sky and keep application flow

    public final void saveSky() {
        // Save reference and project
        projeto.sky = sky;
        // With no sky the project stores rotation 50 and flags 0; otherwise the seek progress (0
        // to 100) and the chosen color, which onDocumentsLoaded reads back as intensity and
        // selectedColor.
        projeto.rotation = sky == null ? 50 : seekIntensity.getProgress();
        projeto.flags = sky == null ? 0 : selectedColor;
        // Save project of edition
        ProjectDao.saveProject(dbHelper, projeto);
        if (sky != null) {
            // Firebase analytics
            AnalyticsTracker tracker = AnalyticsTracker.getInstance(SkyActivity.this);
            tracker.logAddSky(sky);
            FirebaseCrashlytics.getInstance().log("Add Sky: " + sky.name);
        }
        // Closes without setting a result, so the caller sees only that this screen ended.
        finish();
    }

    // Make all dependency requests for a given sky item on press
    // Can be a download or a reference to already downloaded files
    // Will call @link{FrameExtractor} if the video will be reprocessed

    public final void selectSky(SkyDTO dto) {
        // A null dto clears the selection, shows the plain photo and stops there.
        skyDto = dto;
        // halt any preview
        if (previewTimer != null) {
            previewTimer.cancel();
        }
        // Clear the frame folder unless the same sky is selected again
        if (((this.sky == null) || (skyDto == null || !skyDto.getCode().equals(this.sky.name)))) {
            VideoFileUtils.deleteRecursively(framesFolder);
        }
        // Recreates the folder after the delete; on a reselect of the same sky it already exists.
        framesFolder.mkdir();
        // Set up dto, check db for existing video entity
        Sky tbSky = null;
        // The stored record for this code, or null if the sky was never recorded; frameProvider is
        // dropped so ticks wait for the new frames.
        sky = null;
        frameProvider = null;
        if (dto != null) {
            tbSky = SkyDao.getInstance().getSky(skyDto.getCode());
        }
        sky = tbSky;
        // Update preview selected item data; positions start at 1, 0 means none
        boolean found = false;
        if (dto != null) {
            int position = 1;
            // The snapshots list is cast through a raw ArrayList so it can be walked as SkyDTO; a
            // match on the third item gives selectedPosition 3.
            for (SkyDTO item : (ArrayList<SkyDTO>) (ArrayList) skyAdapter.snapshots) {
                if (item.getCode().equals(dto.getCode())) {
                    skyAdapter.selectedPosition = position;
                    found = true;
                    break;
                }
                position++;
            }
        }
        if (!found) {
            skyAdapter.selectedPosition = 0;
        }
        skyAdapter.notifyDataSetChanged();
        // Brings the highlighted item into view; with no match this scrolls to position 0.
        skyList.getLayoutManager().scrollToPosition(skyAdapter.selectedPosition);
        // Check if any element is missing to download or reprocess
        loadedCount = 0;
        if (previewTimer != null) {
            previewTimer.cancel();
        }
        toolColorContainer.setVisibility(View.GONE);
        // With no sky, palette views and cached frames are released and the unaltered photo is
        // shown.
        if (skyDto == null) {
            quataNix.removeAllViews();
            // Release any frames
            bitmapCache.cache.evictAll();
            bitmapCache = new BitmapCache();
            // Set main image
            projectImageView.setImageBitmap(projectBitmap);
            return;
        }

        // Downloads again when there is no record, when the record's duration field differs from
        // the DTO version (saveSkyRecord stores the version there on update), or when the stored
        // image file is gone.
        if (sky == null || sky.duration != skyDto.getVersion() || !new File(sky.imageUri.getPath()).exists()) {
            showLoadingDialog(true);
            // Keeps the extension from the last dot on, so a link ending in clip.mp4 gives .mp4;
            // each link must contain a dot.
            String mainExt = skyDto.getLinkMain().substring(skyDto.getLinkMain().lastIndexOf("."));
            String thumbExt = skyDto.getLinkThumb().substring(skyDto.getLinkThumb().lastIndexOf("."));
            File mainFolder = skyDto.getPrivateFolder(this, Sky.SkyLocation.MAIN);
            File thumbFolder = skyDto.getPrivateFolder(this, Sky.SkyLocation.THUMB);
            loadedCount = 0;
            // Both downloads use this activity as listener and are told apart in onDownloaded by
            // their tag.
            mainDownloader = new VideoFileUtils.FileDownloadTask(new File(mainFolder, "main" + mainExt));
            mainDownloader.downloadListener = SkyActivity.this; mainDownloader.tag = ImageVariant.MAIN;
            thumbDownloader = new VideoFileUtils.FileDownloadTask(new File(thumbFolder, "thumb" + thumbExt));
            thumbDownloader.downloadListener = SkyActivity.this; thumbDownloader.tag = ImageVariant.THUMB;
            // Both start together and may finish in either order, since saveSkyRecord counts
            // completions instead of relying on order.
            mainDownloader.execute(skyDto.getLinkMain());
            thumbDownloader.execute(skyDto.getLinkThumb());
        } else {
            // The record and files are current, so the preview is built from the frames folder,
            // extracting again if it is empty.
            dismissDialog();
            // Set up preview and check for frames
            setupPreview();
        }
    }

    /**
     * Replaces the frame cache and puts a filter built from the color, the delta and a fixed 0.5
     * on mainPaint; the next tick draws the photo through it.
     */
    public final void applyColorFilter(int color, float delta) {
        bitmapCache.cache.evictAll();
        bitmapCache = new BitmapCache();
        mainPaint.setColorFilter(BitmapUtils.createColorFilter(color, delta, 0.5f));
    }

    /**
     * Value 35 with a seek bar max of 100 gives intensity 0.35 and the label 35%.
     */
    public final void updateIntensity(@IntRange(from = 0, to = 100) int value) {
        intensity = (float) value / seekIntensity.getMax();
        txIntensityValue.setText(String.format("%d%%", value));
    }

    /**
     * Shared end point for download and extraction failures: stops playback, shows a message and
     * closes the loading dialog.
     */
    public final void showLoadError() {
        if (previewTimer != null) {
            previewTimer.cancel();
        }
        Toast.makeText(this, R.string.error_load_content, Toast.LENGTH_LONG).show();
        // Release dialog
        dismissDialog();
    }

    /**
     * Runs in two passes: with an empty folder it extracts frames and calls itself again from
     * onFinish, and the second pass finds the frames and builds the preview.
     */
    public final void setupPreview() {
        toolColorContainer.setVisibility(View.GONE);
        // Check folder for frames created
        if (framesFolder.listFiles().length == 0) {
            // The source here is the file at sky.thumbUri, cut at the DTO's frame rate and video
            // time.
            FrameExtractor extractor = new FrameExtractor(new File(sky.thumbUri.getPath()), framesFolder,
                    skyDto.getVideoFPS(), skyDto.getVideoTime(), new ImageListener() {
                @Override
                public void onProgress(int progress) {
                    Log.i("INFO", "Progress Sky Descompact: " + progress);
                }

                @Override
                public void onFailure(String error) {
                    showLoadError();
                }

                @Override
                public void onFinish() {
                    // Restart call it will find things on folder
                    setupPreview();
                }
            }, true);
            extractor.extractFrames();
        } else {
            // Release dialog
            dismissDialog();
            // Frame renderer for the sky mask
            frameProvider = new FrameRenderer(this, segmentation.bounds,
                    skyBitmap, projectBitmap.getWidth(), projectBitmap.getHeight(), framesFolder);
            // make tools view visible
            toolColorContainer.setVisibility(skyDto == null ? View.GONE : View.VISIBLE);
            // Scans for scene color
            Bitmap sky;
            // Decoded as ARGB_8888 so the palette reads full color from the stored sky image.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            // Load sky image from record
            sky = BitmapFactory.decodeFile(this.sky.imageUri.getPath(), options);
            // Up to seven swatches are collected in a fixed order; absent ones are skipped by
            // addColor.
            Palette palette = new Palette.Builder(sky).generate();
            paletteColors = new ArrayList<>();
            addColor(palette.getVibrantColor(0));
            addColor(palette.getLightVibrantColor(0));
            addColor(palette.getLightMutedColor(0));
            addColor(palette.getDominantColor(0));
            addColor(palette.getDarkVibrantColor(0));
            addColor(palette.getDarkMutedColor(0));
            addColor(palette.getMutedColor(0));
            // Get appropriate intensity
            intensity = selectedColor == 0 ? 0.5f : intensity;
            // Search for the selected palette
            selectedColor = selectedColor == 0 ? palette.getDominantColor(0) : selectedColor;
            // Update views
            colorAdapter = new ColorSquareAdapter(paletteColors, SkyActivity.this);
            quataNix.removeAllViews();
            quataNix.setAdapter(colorAdapter);
            // Highlights the chosen color; that color may not be one of this image's swatches when
            // it was restored from the project.
            colorAdapter.selectColor(selectedColor);

            // Intensity 0.5 with max 100 gives progress 50, which sets both the bar and the label.
            int progress = (int) (intensity * seekIntensity.getMax());
            seekIntensity.setProgress(progress);
            updateIntensity(progress);

            // The filter must be in place before playback starts, or the first frames would draw
            // the photo unfiltered.
            applyColorFilter(selectedColor, intensity);

            playPreview();
        }
    }

    /**
     * Returns without starting when no sky is chosen or the folder is missing or empty.
     */
    public final void playPreview() {
        File[] framesCreated = framesFolder.listFiles();
        if (skyDto == null || framesCreated == null || !framesFolder.exists() || framesCreated.length == 0) {
            return;
        }
        // One tick per frame
        final int duration = skyDto.getVideoTime() <= 0 ? 2000 : skyDto.getVideoTime();
        // The interval is duration divided by frame count; 60 frames over 2000 ms gives 1000 / 30,
        // truncated to 33 ms, and a video time of 0 or less falls back to 2000 ms.
        long interval = (long) (1000f / (1000f * framesCreated.length / duration));
        if (previewTimer != null) {
            previewTimer.cancel();
        }
        // Each pass lasts one video duration; onFinish calls playPreview again, which loops
        // playback and picks up the current frame count.
        previewTimer = new CountDownTimer(duration, interval) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (skyDto == null || frameProvider == null) {
                    return;
                }
                // Cache key for the frame
                int frame = (int) ((duration - millisUntilFinished) / (float) interval);
                // For code abc and frame 15 the key is abcPreviewF15, so frames of different skies
                // do not collide.
                String frameString = skyDto.getCode() + "PreviewF" + frame;
                // Render the frame overlay if it is not cached
                Bitmap frameBitmap = bitmapCache.getBitmap(frameString);
                if (frameBitmap == null) {
                    // A frame the renderer cannot produce skips this tick and is not cached.
                    frameBitmap = frameProvider.renderFrame(frame);
                    if (frameBitmap == null) {
                        return;
                    }
                    bitmapCache.cache.put(frameString, frameBitmap);
                }
                // Renders bitmap based on current sky
                Bitmap mainBitmap = Bitmap.createBitmap(projectBitmap.getWidth(), projectBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas mainCanvas = new Canvas(mainBitmap);
                mainCanvas.drawBitmap(projectBitmap, 0, 0, mainPaint);
                mainCanvas.drawBitmap(frameBitmap, 0, 0, overlayPaint);
                projectImageView.setImageBitmap(mainBitmap);
            }

            @Override
            public void onFinish() {
                playPreview();
            }
        }.start();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Load layout for controls
        setContentView(R.layout.activity_sky);
        // Views are bound before anything below touches them.
        ButterKnife.bind(this, getWindow().getDecorView());
        // The database singleton can be missing when the process starts here, so it is set up
        // before any DAO call.
        if (dbHelper == null) {
            DatabaseHelper.init(this);
            dbHelper = DatabaseHelper.getInstance();
        }
        bitmapCache = new BitmapCache();
        framesFolder = new File(getCacheDir(), "SkyFrames");
        firestore = FirebaseFirestore.getInstance();
        // Load project as current
        long projetoSelected = readLongExtra("PROJETO_ID", savedInstanceState);
        projeto = ProjectDao.getProject(dbHelper, projetoSelected);
        // Load project bitmap
        projeto.reloadBitmap();
        projectBitmap = projeto.bitmap;
        DisplayConstants.getRequestManager(getApplicationContext())
                .load(projeto.bitmap)
                .into(projectImageView);

        // Rewarded ad for free plan users
        if (!AuthManager.isStandardUser() && AuthManager.isFreePlan()) {
            rewardAd = new NativeAdManager(getApplicationContext());
            rewardAd.loadRewardedAd(new NativeAdManager.RewardedAdListener() {
                // Tracks whether the reward was earned during the current showing of the ad.
                private boolean rewarded = false;

                @Override
                public void onAdFailedToLoad(LoadAdError error) {
                    // A failed load while confirm is waiting saves without an ad.
                    adFailed = true;
                    if (pendingReward) {
                        saveSky();
                    }
                }

                @Override
                public void onAdLoaded() {
                    if (pendingReward) {
                        rewardAd.showAd(SkyActivity.this);
                    }
                }

                @Override
                public void onAdDismissedFullScreenContent() {
                    pendingReward = false;
                    dismissDialog();
                    if (!rewarded)
                        rewardAd.loadRewardedAd(this, rewardAd.context.getString(R.string.admob_video_add_sky));
                    // Saving happens only once the reward is earned and the ad is closed.
                    else
                        saveSky();
                }

                @Override
                public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                    pendingReward = false;
                    rewarded = true;
                }
            }, rewardAd.context.getString(R.string.admob_video_add_sky));
        }

        // The dialog stays up until the thumbnail task and later loading finish.
        showLoadingDialog(true);
        (new ThumbnailTask(SkyActivity.this, projeto, projectBitmap, new ThumbnailListener(this))).execute();
        // Hide color tools
        toolColorContainer.setVisibility(View.GONE);
    }

    @Override
    public void onDestroy() {
        // Frames are deleted so the next visit starts with an empty folder.
        dismissDialog();
        VideoFileUtils.deleteRecursively(framesFolder);
        if (!AuthManager.isStandardUser() && AuthManager.isFreePlan()) {
            if (rewardAd != null) {
                rewardAd.destroy();
            }
        }
        if (previewTimer != null) {
            previewTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (previewTimer != null) {
            previewTimer.cancel();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (previewTimer != null && skyDto != null) {
            previewTimer.start();
        }
        if (!AuthManager.isStandardUser() && AuthManager.isFreePlan()) {
            if (rewardAd != null) {
                rewardAd.resume();
            }
        }
        // SKY_ID is read once and removed so later resumes do not select it again;
        // onDocumentsLoaded uses it only when no sky is selected and the project has none.
        pendingSkyCode = getIntent().getStringExtra("SKY_ID");
        if (pendingSkyCode != null) {
            getIntent().removeExtra("SKY_ID");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Set reference on saved instance
        outState.putLong("PROJETO_ID", projeto.id);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDownloaded(File file, Object variant) {
        // Choose what to do based on what ID the object has
        switch ((ImageVariant) (variant)) {
            case MAIN:
                mainUri = Uri.fromFile(file);
                loadFailed = false;
                framesExtracted = false;
                // The main file is cut into frames; success marks framesExtracted and retries
                // saveSkyRecord.
                FrameExtractor mainExtractor = new FrameExtractor(file, framesFolder,
                        skyDto.getVideoFPS(), skyDto.getVideoTime(), new ImageListener() {
                    @Override
                    public void onProgress(int progress) {

                    }

                    @Override
                    public void onFailure(String error) {
                        loadFailed = true;
                        showLoadError();
                    }

                    @Override
                    public void onFinish() {
                        // A reported failure leaves framesExtracted false, so the record is never
                        // written for this attempt.
                        if (!loadFailed) {
                            framesExtracted = true;
                            saveSkyRecord();
                        }
                    }
                }, true);
                mainExtractor.extractFrames();
                break;
            case AUDIO:
                audioUri = Uri.fromFile(file);
                break;
            case THUMB:
                thumbUri = Uri.fromFile(file);
                break;
        }
        // Check for completion and setup preview
        loadedCount++;
        saveSkyRecord();
    }

    @Override
    public void onDownloadFailed(String error, Object variant) {
        // Either failed file shows the error.
        showLoadError();
    }

    @Override
    public void onProgress(float progress, Object variant) {

    }

    // Save entry in database
    public final synchronized void saveSkyRecord() {

        // Wait for both downloads and the frame extraction
        if (loadedCount < 2 || !framesExtracted) {
            return;
        }

        SkyDao skyDao = SkyDao.getInstance();
        // Load image to extract size
        // Get image from first frame
        File firstFrame = framesFolder.listFiles()[0];
        BitmapFactory.Options options;
        try {

            options = BitmapUtils.decodeBounds(firstFrame);
        } catch (Exception ex) {

            showLoadError();
            return;
        }
        // Save entry in DB so it won't have to be parsed again
        int width = options.outWidth;
        int height = options.outHeight;
        int frameCount = framesFolder.list().length;
        // Milliseconds from frames and rate: 48 frames at 24 fps gives 2000; the DTO rate must be
        // non-zero.
        int duration = (frameCount * 1000) / skyDto.getVideoFPS();
        // A missing record is inserted with id -1; an existing one is rewritten only when its
        // stored version differs, and otherwise left as it is.
        if (sky == null) {
            sky = new Sky(-1, skyDto.getCode(), skyDto.getName(), width, height,
                    thumbUri, audioUri, mainUri,
                    duration, skyDto.getVideoFPS(), skyDto.getPlanEnum(), skyDto.getVersion());
            skyDao.insertSky(sky);
        } else if (sky.duration != skyDto.getVersion()) {
            sky.description = skyDto.getName();
            sky.category = skyDto.getPlanEnum();
            sky.duration = skyDto.getVersion();
            sky.frameCount = duration;
            sky.frameRate = skyDto.getVideoFPS();
            sky.width = width;
            sky.height = height;
            sky.imageUri = thumbUri;
            sky.previewUri = audioUri;
            sky.thumbUri = mainUri;
            skyDao.updateSky(sky);
        }
        // Frames now exist, so this second setupPreview builds the preview instead of extracting.
        setupPreview();
    }

    @Override
    public void onDocumentsLoaded(List<DocumentSnapshot> documents, Class klass) {

        dismissDialog();
        for (DocumentSnapshot ds : documents) {

            SkyDTO object = ds.toObject(SkyDTO.class);
            if (skyDto != null) {

                if (object.getCode().equals(skyDto.getCode())) {

                    selectSky(object);
                }
            } else if (projeto.sky != null) {

                if (object.getCode().equals(projeto.sky.name)) {

                    // Restore color and intensity saved in the project
                    selectedColor = projeto.flags;
                    // Rotation 35 restores 0.35, which puts the bar at 35 before selectSky
                    // rebuilds the preview.
                    intensity = projeto.rotation / 100f;
                    updateIntensity((int) (intensity * seekIntensity.getMax()));
                    // set up sky item and dependencies
                    selectSky(object);
                    break;
                }
            } else if (pendingSkyCode != null) {

                if (object.getCode().equals(pendingSkyCode)) {

                    pendingSkyCode = null;
                    // set up sky item and dependencies
                    selectSky(object);
                    break;
                }
            }
        }
    }

    @Override
    public void onError(Exception ex) {
        // Closes the dialog and shows a generic message; the list is left as it is.
        dismissDialog();
        Toast.makeText(this, getString(R.string.generic_exception), Toast.LENGTH_LONG).show();
    }

    /**
     * Initialize and lock UI actions
     */
    public final void init() {

        // Scale the project bitmap so its longest side is at most 800 px
        projeto.loadImageBounds();
        // Longest side is capped at 800 px; 4000 x 3000 loads at 800 wide and gives scale 0.2, and
        // equal sides take the height branch.
        int imageWidth = projeto.imageWidth;
        projeto.loadImageBounds();
        if (imageWidth > projeto.imageHeight) {

            projeto.loadImageBounds();
            int suggestedSize = Math.min(800, projeto.imageWidth);
            projeto.loadScaledBitmap(suggestedSize);
            // Save the scale for further mapping
            float bitmapWidth = projeto.bitmap.getWidth();
            projeto.loadImageBounds();
            scale = bitmapWidth / projeto.imageWidth;
        } else {

            projeto.loadImageBounds();
            int suggestedSize = Math.min(800, projeto.imageHeight);
            projeto.loadScaledBitmap(suggestedSize);
            // Save the scale for further mapping
            float bitmapHeight = projeto.bitmap.getHeight();
            projeto.loadImageBounds();
            scale = bitmapHeight / projeto.imageHeight;
        }
        // Set required bitmap and update shown one
        projectBitmap = projeto.bitmap;
        DisplayConstants.getRequestManager(getApplicationContext()).load(projectBitmap).into(projectImageView);

        //LOAD SKY with mask
        assetLoader = new SegmentationRenderer(this, projeto);
        SegmentLabel skyType = SegmentLabel.SKY;
        // The sky mask drives both the frame renderer and the button thumbnail.
        skyBitmap = assetLoader.loadMask(skyType);

        // Without a mask the editor opens with request 1; its OK result runs init again, and a
        // cancel while the mask is still null closes this screen.
        if (skyBitmap == null) {

            Toast.makeText(this, R.string.error_load_sky, Toast.LENGTH_LONG).show();
            Intent editSky = new Intent(this, EditSkyActivity.class);
            editSky.putExtra("PROJETO", projeto.id);
            SkyActivity.this.startActivityForResult(editSky, 1);
            return;
        }

        // Set up thumbnail for the edit sky button
        Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // SRC_IN keeps the photo only where the mask thumbnail has alpha, so the button shows the
        // photo inside the sky region.
        thumbPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        Bitmap thumb = Bitmap.createScaledBitmap(skyBitmap, 100, 100, true);
        Bitmap mainThumb = Bitmap.createScaledBitmap(projectBitmap, 100, 100, true);
        Canvas canvas = new Canvas(thumb);
        canvas.drawBitmap(mainThumb, 0, 0, thumbPaint);
        btEditSky.setImageBitmap(thumb);

        // Update segmentation from db
        segmentation = SegmentationDao.getInstance().getSegmentation(projeto.id, skyType.name());
        // Scale bounds
        segmentation.scaleBounds(scale);

        skyAdapter = new SkyAdapter(this, this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        skyList.setLayoutManager(layoutManager);
        skyList.setAdapter(skyAdapter);

        // Pause the preview while the list is dragged
        skyList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (previewTimer != null) {
                    if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                        previewTimer.cancel();
                    }
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        if (skyDto != null) {
                            // Restarts only while a sky is selected, and starts again from the
                            // first frame.
                            previewTimer.start();
                        }
                    }
                }
            }
        });

        showLoadingDialog(true);

        skyQuery = firestore.collection("sky");
        // Testers also see inactive skies
        if (!AuthManager.isTester()) {
            // Other users see only active skies, ordered by plan ascending.
            skyQuery = skyQuery.whereEqualTo("active", true);
        }
        skyQuery = skyQuery.orderBy("plan", Query.Direction.ASCENDING);

        // The adapter receives the built query and fills the horizontal list from it.
        skyAdapter.setQuery(skyQuery);

        seekIntensity.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Ignored until a sky is chosen, so moving the bar with no sky changes nothing.
                if (skyDto == null) {
                    return;
                }
                updateIntensity(progress);
                applyColorFilter(selectedColor, intensity);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    @OnClick(R.id.edit_btn_sky)
    public void onClickEditSky(View view) {
        Intent editSky = new Intent(this, EditSkyActivity.class);
        editSky.putExtra("PROJETO", projeto.id);
        SkyActivity.this.startActivityForResult(editSky, 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {

            switch (resultCode) {

                case Activity.RESULT_OK:
                    init();
                    break;
                case Activity.RESULT_CANCELED:
                    // A cancel closes this screen only when no mask exists yet; otherwise the
                    // current state stays.
                    if (skyBitmap == null) {

                        setResult(Activity.RESULT_CANCELED);
                        finish();
                    }
                    break;
            }
        }
    }

    /**
     * A long extra, taken from the saved state when the screen is recreated, else from the intent.
     */
    public long readLongExtra(String key, Bundle savedInstanceState) {
        if (savedInstanceState != null && savedInstanceState.containsKey(key)) {
            return savedInstanceState.getLong(key);
        }
        // Returns -1 when the intent has no such extra.
        return getIntent().getLongExtra(key, -1);
    }

    /**
     * Host of the segmentation task: its activity is initialised when the task ends.
     */
    public static class ThumbnailListener implements ItemDragListener {
        public final SkyActivity activity;

        public ThumbnailListener(SkyActivity activity) {
            this.activity = activity;
        }
    }
}
