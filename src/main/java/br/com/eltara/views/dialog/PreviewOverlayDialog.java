/*
 * Shows a full-screen preview of a remote overlay (image, gif or video) and, when the user's plan
 * allows, downloads its files, stores an Overlay record and returns it to the calling activity.
 * loadOverlay is the entry point: it looks up the stored record by code, builds the name/code
 * caption and any plan-limit header, then either shows the stored files or starts a
 * FileDownloadTask for the preview. The download callbacks onDownloaded, onProgress and
 * onDownloadFailed update shared fields (completedSteps, per-variant progress, extracted, failed),
 * and persistOverlay reads them to decide when to insert or update the record and call addOverlay.
 * closeDialog and dismiss cancel running work and clear the static OverlayTabActivity reference.
 */
package br.com.eltara.views.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import app.core.DisplayConstants;
import app.billing.AuthManager;
import app.ui.GracePeriodDialog;
import app.overlay.edit.StickersFragment;
import app.model.ImageVariant;
import app.ui2.AppUtils;
import b.a.a.v2.listeners.FramePreviewTimer;
import b.a.a.v2.listeners.PreviewOverlayLoadListener;
import app.preview.BitmapCache;
import app.data.dao.OverlayDao;
import app.data.dao.OverlayProjectDao;
import app.model2.PlanTier;
import app.media.BitmapUtils;
import app.media.FrameExtractor;
import app.media.ImageListener;
import app.media.VideoFileUtils;

import br.com.eltara.OverlayTabActivity;
import br.com.eltara.free.R;
import br.com.eltara.models.OverlayDTO;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.talranix.eltara.core.beans.Overlay;

import java.io.File;
import java.util.List;

/**
 * The dialog is the DownloadListener of its own download tasks, and the ImageVariant stored as
 * each task's tag tells the callbacks which file arrived.
 */
public class PreviewOverlayDialog extends GracePeriodDialog implements VideoFileUtils.FileDownloadTask.DownloadListener {

    /**
     * Remote description of the overlay; its code, version, type, links and plan drive every
     * decision in loadOverlay and persistOverlay.
     */
    public OverlayDTO overlayDTO;

    @BindView(R.id.preview_page_upgrade_box) public RelativeLayout upgradeBox;
    @BindView(R.id.txt_tips_overlay_popup) public TextView txtTipsOverlayPopup;
    @BindView(R.id.image_view_overlay) public ImageView imageViewOverlay;
    @BindView(R.id.loading_preview) public ProgressBar loadingPreview;
    @BindView(R.id.btn_cancel_add_ovl) public Button btnCancelAddOvl;
    @BindView(R.id.btn_confirm_add_ovl) public Button btnConfirmAddOvl;
    @BindView(R.id.btn_remove_overlay) public Button btnRemoveOverlay;

    @BindView(R.id.progress_download_overlay) public ProgressBar progressDownloadOverlay;
    @BindView(R.id.ic_favorite) public ImageView icFavotive;
    @BindView(R.id.txt_preview_header) public TextView txtPreviewHeader;
    @BindView(R.id.txt_preview_limited_header) public TextView txtPreviewLimitedHeader;
    @BindView(R.id.project_image_container) public ImageView projectImageContainer;

    /**
     * imageUri holds the PREVIEW file, videoUri the MAIN file and pngUri the THUMB file;
     * persistOverlay hands them to the Overlay factories in the order pngUri, imageUri, videoUri.
     */
    public Uri imageUri, videoUri, pngUri;
    /**
     * downloadTask holds the preview download started by loadOverlay; closeDialog cancels each of
     * the three that is non-null and not already cancelled.
     */
    public VideoFileUtils.FileDownloadTask downloadTask, mainDownloadTask, thumbDownloadTask;
    public PreviewHost host;
    public BitmapCache imageCache;
    /**
     * Record found by code in loadOverlay, or created by persistOverlay; null when nothing is
     * stored yet.
     */
    public Overlay overlay;
    public Activity activity;
    /**
     * Drives the frame-by-frame preview; startFrameAnimation replaces it and dismiss cancels it.
     */
    public CountDownTimer frameTimer;
    /**
     * Counts onDownloaded calls of any variant; persistOverlay does nothing until it reaches 3.
     */
    public int completedSteps = 0;
    /**
     * Shared by both extraction listeners; a failure stops the matching onFinish from going on.
     */
    public boolean failed = false;
    /**
     * Set only after the MAIN video's frames are extracted without failure; video overlays are not
     * stored before that.
     */
    public boolean extracted = false;
    /**
     * Reset to false by loadOverlay; when true, dismiss reloads the host's overlay list.
     */
    public boolean favoriteChanged = false;
    /**
     * Fractions from 0 to 1 per download variant plus frame extraction, combined by
     * updateProgress.
     */
    public float zipProgress, frameProgress, thumbProgress, videoDecodeProgress = 0;
    public float totalProgress = 0;
    /**
     * Set by closeDialog so that failures reported after closing do not raise a second error.
     */
    public boolean cancelled = false;

    /**
     * Sets up views only; nothing is loaded or shown until loadOverlay runs. defaultPreview fills
     * the project image behind the overlay.
     */
    public PreviewOverlayDialog(final Activity activity, PreviewHost host, OverlayDTO overlayDto, Bitmap defaultPreview) {
        super(activity);
        setContentView(R.layout.overlay_preview_popup);
        // Binding has to follow setContentView, or the @BindView fields have no views to find.
        ButterKnife.bind(this, getWindow().getDecorView());
        // A transparent window background leaves only the layout's own content visible over the
        // full-screen window.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.activity = activity;
        this.host = host;
        this.overlayDTO = overlayDto;
        this.projectImageContainer.setImageBitmap(defaultPreview);
        this.imageCache = new BitmapCache();

        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Back still closes the dialog, because onBackPressed is overridden to call
        // closeDialog.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        loadingPreview.setVisibility(View.INVISIBLE);
        icFavotive.setVisibility(View.GONE);
        btnRemoveOverlay.setVisibility(View.GONE);

        // loadingPreview is an indeterminate spinner, while progressDownloadOverlay is a 0–100 bar
        // filled by updateProgress.
        loadingPreview.setIndeterminate(true);
        progressDownloadOverlay.setVisibility(View.INVISIBLE);
        progressDownloadOverlay.setMax(100);
        progressDownloadOverlay.setIndeterminate(false);
        btnConfirmAddOvl.setEnabled(true);
        upgradeBox.setVisibility(View.GONE);

    }

    /**
     * Plays the frames stored in the previewVideoOverlay folder so that all of them span the
     * overlay's video time.
     */
    public static void startFrameAnimation(PreviewOverlayDialog dialog) {
        dialog.loadingPreview.setVisibility(View.INVISIBLE);
        File previewDir = VideoFileUtils.getOrCreateDir(dialog.getContext(), "previewVideoOverlay");

        // A zero or negative video time falls back to 2000 ms.
        int videoTime = dialog.overlayDTO.getVideoTime() <= 0 ? 2000 : dialog.overlayDTO.getVideoTime();
        // The frame duration is 1000 divided by the frames per second of the folder, e.g. 30
        // frames over 2000 ms give 15 fps and 1000/15 = 66 ms after the cast to long.
        long targetframeduration = (long) (1000F/(previewDir.listFiles().length*1000F/(videoTime)));

        // Cancelling any earlier timer keeps two animations from drawing into the same view.
        if (dialog.frameTimer != null) {
            dialog.frameTimer.cancel();
        }

        // An empty folder means no frames were produced, so the user gets a toast and Crashlytics
        // records the overlay code.
        if (previewDir.exists() && previewDir.listFiles().length != 0) {
            dialog.frameTimer = new FramePreviewTimer(dialog, videoTime, targetframeduration, videoTime, targetframeduration, previewDir);
            dialog.frameTimer.start();
        } else {
            Toast.makeText(dialog.getContext(), R.string.error_load_overlay, Toast.LENGTH_LONG).show();
            FirebaseCrashlytics.getInstance().recordException(new Exception("OverlayWithoutFrames: " + dialog.overlayDTO.getCode()));
        }

    }


    @Override
    public synchronized void onDownloaded(final File file, Object tag) {

        ImageVariant variant = (ImageVariant) tag;
        File previewOverlayFolder = overlayDTO.getPrivateFolder(this.getContext(), Overlay.FileKind.ZIP_MAIN);

        // Used only for the MAIN video's frame extraction; when it finishes without failure it
        // marks extracted and tries persistOverlay again.
        ImageListener imageListener = new ImageListener() {
            @Override
            public void onFailure(String error) {
                failed = true;
                showError(new Exception(error));
            }

            @Override
            public void onProgress(int progress) {
                // The extractor reports 0–100, scaled here to 0–1, e.g. 45 becomes 0.45.
                videoDecodeProgress = progress / 100F;
                updateProgress();
            }

            @Override
            public void onFinish() {
                if (!failed) {
                    extracted = true;
                    persistOverlay();
                }
            }
        };


        switch (variant) {
            case MAIN:
                videoUri = Uri.fromFile(file);
                if (overlayDTO.isVideo()) {
                    // failed is shared with processVideo's listener, so it is reset before this
                    // extraction starts.
                    failed = false;
                    // Frames of the main video go into the ZIP_MAIN private folder at the
                    // overlay's own FPS; persistOverlay later reads them from there.
                    FrameExtractor extractor = new FrameExtractor(file, previewOverlayFolder, overlayDTO.getVideoFPS(), overlayDTO.getVideoTime(), imageListener, false);
                    extractor.extractFrames();
                }
                break;
            case PREVIEW:
                imageUri = Uri.fromFile(file);

                if (overlayDTO.isVideo()) {
                    // A video preview is turned into frames and animated, while an image preview
                    // is loaded straight into the view.
                    processVideo(file);
                } else if (overlayDTO.isImage()) {
                    loadImage(file);
                }
                break;
            case THUMB:
                pngUri = Uri.fromFile(file);
                break;
        }
        // Every variant counts, including MAIN before its extraction has finished.
        completedSteps++;

        // persistOverlay returns early until all three downloads and, for video, the extraction
        // are done, so whichever of this call and the extraction's onFinish comes last stores the
        // overlay.
        persistOverlay();

    }

    /**
     * Closes the dialog and stops every running download without storing anything.
     */
    public void closeDialog() {
        // Set before the tasks are cancelled so that any failure they report is ignored by
        // onDownloadFailed.
        cancelled = true;
        if (mainDownloadTask != null && !mainDownloadTask.isCancelled()) {
                mainDownloadTask.cancel(true);
        }
        if (downloadTask != null && !downloadTask.isCancelled()) {
                downloadTask.cancel(true);
        }
        if (thumbDownloadTask != null && !thumbDownloadTask.isCancelled()) {
                thumbDownloadTask.cancel(true);
        }
        OverlayTabActivity.previewOverlayDialog = null;
        dismiss();
    }

    /**
     * Every close path ends here, so stopping the frame timer here covers closeDialog, addOverlay
     * and showError alike.
     */
    @Override
    public void dismiss() {
        if(frameTimer != null){
            frameTimer.cancel();
        }

        // When favoriteChanged is set, host must be a StickersFragment, because its overlay list is
        // reloaded.
        if(favoriteChanged){
            ((StickersFragment) host).loadOverlays(true);
            // TODO careful besides referencing
            OverlayTabActivity.previewOverlayDialog = null;
        }

        super.dismiss();
    }

    /**
     * Returns the stored overlay to the host's activity as the "OVERLAY" extra with RESULT_OK and
     * finishes that activity. The host must be a StickersFragment or the cast throws, and overlay
     * must already be set by persistOverlay.
     */
    public final void addOverlay() {
        Fragment fragment = (StickersFragment) host;
        Intent intent = new Intent();
        intent.putExtra("OVERLAY", overlay);
        fragment.getActivity().setResult(Activity.RESULT_OK, intent);
        fragment.getActivity().finish();

        // TODO careful besides referencing
        OverlayTabActivity.previewOverlayDialog = null;
        dismiss();
    }


    /**
     * Extracts the preview video's frames at 15 fps into the previewVideoOverlay folder and starts
     * the animation once extraction finishes; progress updates are ignored.
     */
    public final void processVideo(File file) {
        // Clears a failure left by an earlier extraction, because both listeners share this field.
        failed = false;
        ImageListener imageListener = new ImageListener() {

            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onFinish() {
                Log.i("FFMPEG", "onFinish");

                if (!failed) {
                    imageViewOverlay.setVisibility(View.VISIBLE);
                    startFrameAnimation(PreviewOverlayDialog.this);
                }
            }

            @Override
            public void onFailure(String error) {
                Log.i("FFMPEG", "onFailure: " + error);
                failed = true;
                showError(new Exception(error));
            }
        };
        Context context = getContext();
        File previewDir = VideoFileUtils.getOrCreateDir(context, "previewVideoOverlay");
        FrameExtractor extractor = new FrameExtractor(file, previewDir, 15, overlayDTO.getVideoTime(), imageListener, false);
        extractor.extractFrames();
    }

    /**
     * Every failure ends the preview: the CPU ABI and the exception go to Crashlytics, the user
     * gets a toast and the dialog closes.
     */
    public final void showError(Exception e) {
        FirebaseCrashlytics.getInstance().log("ABI: " + Build.CPU_ABI);
        FirebaseCrashlytics.getInstance().recordException(e);
        e.printStackTrace();
        Toast.makeText(getContext(), R.string.error_load_content, Toast.LENGTH_LONG).show();
        closeDialog();
    }

    /**
     * Loads a local file into the overlay view through the app's Glide request manager, with a
     * spinner placeholder and an alert icon on error.
     */
    public final void loadImage(File file) {
        RequestBuilder<Drawable> builder = DisplayConstants.getRequestManager(this.activity.getApplicationContext())
                .asDrawable()
                .load(file)
                .placeholder(AppUtils.createLoadingSpinner(getContext()))
                .error(BitmapUtils.getDrawableCompat(getContext(), R.drawable.alert_circle));
        RequestListener listener =  new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                Toast.makeText(getContext(), R.string.error_load_content, Toast.LENGTH_LONG).show();
                closeDialog();
                // Returning false from both callbacks lets Glide still set the error or loaded
                // drawable on the view.
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                loadingPreview.setVisibility(View.INVISIBLE);
                imageViewOverlay.setVisibility(View.VISIBLE);
                return false;
            }
        };
        builder.listener(listener).into(imageViewOverlay);
    }

    /**
     * Main entry point: sets up the caption and plan limits, starts showing or downloading the
     * preview, and shows the dialog if it is not already showing.
     */
    public void loadOverlay(){

        overlay = OverlayDao.getInstance().findByCode(overlayDTO.getCode());
        favoriteChanged = false;

        // A stored copy counts as current only when its sortOrder equals the remote version; a
        // missing or stale copy needs the network, so without one the dialog closes.
        if ((overlay == null || overlay.sortOrder != overlayDTO.getVersion()) && !AppUtils.isNetworkAvailable(getContext())) {
            Toast.makeText(getContext(), R.string.no_internet_error, Toast.LENGTH_LONG).show();
            closeDialog();
            return;
        } else {

            // A locked record gets the favorite icon, and the remove button appears only when no
            // project uses the overlay.
            if (overlay != null && overlay.locked) {
                List<?> usages = OverlayProjectDao.getInstance().findByOverlayId(overlay.id);
                if (usages.size() == 0) {
                    btnRemoveOverlay.setVisibility(View.VISIBLE);
                }
                updateFavoriteIcon();
                icFavotive.setVisibility(View.VISIBLE);
            }

            ImageVariant variant = ImageVariant.PREVIEW;
            Overlay.FileKind fileKind = Overlay.FileKind.PREVIEW;

            /* Exibir caixa de texto com nome, id do projeto, ou dica*/
            // TODO data binding
            String textName = getContext().getString(R.string.name);
            String textCode = getContext().getString(R.string.code);

            String ovlName = overlayDTO.getName();
            String ovlCode = overlayDTO.getCode();

            boolean favorited = overlay != null && overlay.locked;

            // Markers wrap the values, e.g. "Name: $start_name$Foo$end_name$ | Code:
            // $start_code$A1$end_code$". The name part is left out when the overlay is favorited.
            String texto = (favorited ? "" :  (textName + ": $start_name$" +  ovlName + "$end_name$ | "))
                    + textCode + ": $start_code$" + ovlCode + "$end_code$" ;

            SpannableStringBuilder builder = new SpannableStringBuilder(texto);
            if (!favorited) {
                int colorName = ContextCompat.getColor(getContext(), R.color.padrao);
                // Each span runs from the start of the opening marker to the start of the closing
                // marker, so it covers the marker plus the value; once the markers are deleted,
                // the span shrinks to just the value.
                builder.setSpan(
                        new ForegroundColorSpan(colorName),
                        texto.indexOf("$start_name$"),
                        texto.indexOf("$end_name$"),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.setSpan(
                        new StyleSpan(Typeface.BOLD),
                        texto.indexOf("$start_name$"),
                        texto.indexOf("$end_name$"),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }


            int colorCode = ContextCompat.getColor(getContext(), R.color.padrao);
            builder.setSpan(
                    new ForegroundColorSpan(colorCode),
                    texto.indexOf("$start_code$"),
                    texto.indexOf("$end_code$"),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(
                    new StyleSpan(Typeface.BOLD),
                    texto.indexOf("$start_code$"),
                    texto.indexOf("$end_code$"),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            // Markers are removed only after the spans are set, so the Spannable moves the spans
            // along with the deleted text. The indexes are looked up again before each delete
            // because every delete shifts the text.
            if (!favorited) {
                // replace token of name first to not affect index of code$
                int atStartName = builder.toString().indexOf("$start_name$");
                builder.delete(atStartName, atStartName + "$start_name$".length());
                int atEndName = builder.toString().indexOf("$end_name$");
                builder.delete(atEndName, atEndName + "$end_name$".length());
            }
            int atStartCode = builder.toString().indexOf("$start_code$");
            builder.delete(atStartCode, atStartCode + "$start_code$".length());
            int atEndCode = builder.toString().indexOf("$end_code$");
            builder.delete(atEndCode, atEndCode + "$end_code$".length());

            // AuthManager.instance.user must be non-null here.
            PlanTier activePlan = AuthManager.instance.user.getPlanEnum();
            PlanTier requiredPlan = overlayDTO.getPlanEnum();

            txtTipsOverlayPopup.setText(builder);

            // When the overlay needs a higher plan level than the user has, the confirm and cancel
            // buttons give way to the limited header and the upgrade box.
            if(requiredPlan.level > activePlan.level) {
                txtPreviewHeader.setVisibility(View.GONE);
                btnConfirmAddOvl.setVisibility(View.GONE);
                btnCancelAddOvl.setVisibility(View.GONE);
                txtPreviewLimitedHeader.setVisibility(View.VISIBLE);
                upgradeBox.setVisibility(View.VISIBLE);

                String textoLimited = getContext().getResources().getString(R.string.preview_header_if_limited_content);
                SpannableStringBuilder builderLimitedText = new SpannableStringBuilder(textoLimited);
                // "%1$s" is 4 characters long, so end_pos is the index just past the placeholder
                // that the plan names replace.
                int start_pos = builderLimitedText.toString().indexOf("%1$s");
                int end_pos = builderLimitedText.toString().indexOf("%1$s") + 4;
                // Background color for the upgrade box views; it stays 0, which is fully
                // transparent, when the required plan is neither PRO nor CLUB.
                int cor = 0;

                switch (requiredPlan) {
                    case PRO: {
                        cor = getContext().getResources().getColor(R.color.blue_call_to_action);
                        PlanTier targetPlan = PlanTier.CLUB;
                        // The placeholder becomes "PRO/CLUB" in the template string.
                        builderLimitedText.replace(start_pos, end_pos, PlanTier.PRO.name() + "/" + targetPlan.name());
                        ForegroundColorSpan foregroundColorSpanSaibaMais = new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.blue_call_to_action));
                        textoLimited = builderLimitedText.toString();
                        // Offsets come from the text after the replacement: the blue span starts
                        // one character past the end of $start_color$ and covers the 3 characters
                        // of PRO.
                        builderLimitedText.setSpan(foregroundColorSpanSaibaMais, textoLimited.indexOf("$start_color$") + "$start_color$".length() + 1, textoLimited.indexOf("$start_color$") + "$start_color$".length() + 1 + PlanTier.PRO.name().length() , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.padrao));
                        textoLimited = builderLimitedText.toString();
                        // This span ends at $end_color$ and starts the 4 characters of CLUB plus
                        // one before it.
                        builderLimitedText.setSpan(foregroundColorSpan, textoLimited.indexOf("$end_color$") - targetPlan.name().length() - 1, textoLimited.indexOf("$end_color$"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        break;
                    }
                    case CLUB: {
                        cor = getContext().getResources().getColor(R.color.padrao);
                        PlanTier targetPlan = PlanTier.CLUB;
                        builderLimitedText.replace(start_pos, end_pos, targetPlan.name());
                        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.padrao));
                        // Colors the range between the two markers as found in the template string
                        // held in textoLimited.
                        builderLimitedText.setSpan(foregroundColorSpan, textoLimited.indexOf("$start_color$"), textoLimited.indexOf("$end_color$"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        break;
                    }
                }
                // The color markers are removed after the spans are set, so the spans shift with
                // the text; 11 is the length of "$end_color$".
                int atStartColor = builderLimitedText.toString().indexOf("$start_color$");
                builderLimitedText.delete(atStartColor, atStartColor + "$start_color$".length());
                builderLimitedText.delete(builderLimitedText.toString().indexOf("$end_color$"), builderLimitedText.toString().indexOf("$end_color$") + 11);
                txtPreviewLimitedHeader.setText(builderLimitedText);

                ((RelativeLayout) findViewById(R.id.root_layout_upgrade_plan)).setBackgroundColor(cor);
                LinearLayout layoutUpgradePlanDesctiption = (LinearLayout) findViewById(R.id.layout_upgrade_plan_description_and_button);
                layoutUpgradePlanDesctiption.setBackgroundColor(cor);

                TextView menuLabel = ((TextView) findViewById(R.id.upgradeplan_label_menu));
                menuLabel.setBackgroundColor(cor);

                ((TextView) findViewById(R.id.text_view_upgrade_plan_description)).setBackgroundColor(cor);

                Button btnUpgrade = (Button) findViewById(R.id.upgradeplan_btn_menu);
                btnUpgrade.setTextColor(getContext().getResources().getColor(R.color.txt_btn_pro_plan));

                // The button shows the login label when AuthManager.shouldShowPaywall returns
                // true, and the upgrade label otherwise.
                if (AuthManager.shouldShowPaywall(getContext())) {
                    btnUpgrade.setText(getContext().getResources().getString(R.string.login));
                } else {
                    btnUpgrade.setText(getContext().getResources().getString(R.string.upgrade_button));
                }

            }

            switch (overlayDTO.getOverlayTypeEnum()) {
                case Imagem: {

                    // Image overlays show the remote preview at once, with the overlay's maximum
                    // alpha.
                    imageViewOverlay.setVisibility(View.VISIBLE);
                    imageViewOverlay.setAlpha(overlayDTO.getMaxAlpha());
                    loadingPreview.setVisibility(View.VISIBLE);

                    RequestBuilder<Drawable> loader = DisplayConstants.getRequestManager(this.activity.getApplicationContext())
                            .load(overlayDTO.getLinkPreview().trim())
                            .placeholder(AppUtils.createLoadingSpinner(getContext()))
                            .error(BitmapUtils.getDrawableCompat(getContext(), R.drawable.alert_circle));
                    // Results of the remote image load go to PreviewOverlayLoadListener.
                    PreviewOverlayLoadListener imageListener =  new PreviewOverlayLoadListener(this);

                    loader.listener(imageListener).into(imageViewOverlay);
                    // persistOverlay counts the PREVIEW download too, as for Gif and Video.
                    if (overlay == null || overlay.sortOrder != overlayDTO.getVersion()) {
                        // The extension runs from the link's last dot, e.g. ".../a.png" gives
                        // ".png"; a link without a dot makes substring(-1) throw.
                        String imageExt = overlayDTO.getLinkPreview().substring(overlayDTO.getLinkPreview().lastIndexOf("."));
                        downloadTask = new VideoFileUtils.FileDownloadTask(new File(overlayDTO.getPrivateFolder(getContext(), fileKind), "preview" + imageExt));
                        downloadTask.downloadListener = this;
                        downloadTask.tag = variant;
                        downloadTask.execute(overlayDTO.getLinkPreview());
                    }

                } break;

                case Gif: {
                    imageViewOverlay.setAlpha(overlayDTO.getMaxAlpha());
                    imageViewOverlay.setVisibility(View.INVISIBLE);
                    loadingPreview.setVisibility(View.VISIBLE);

                    File previewOverlayFolder = overlayDTO.getPrivateFolder(this.getContext(), fileKind);
                    String videoExt = overlayDTO.getLinkPreview().substring(overlayDTO.getLinkPreview().lastIndexOf("."));
                    if (overlay != null && overlay.sortOrder == overlayDTO.getVersion()) {
                        // A current stored copy is shown from overlay.thumbUri, which
                        // persistOverlay sets to the downloaded preview file.
                        loadImage(new File(overlay.thumbUri.getPath()));
                    } else {
                        downloadTask = new VideoFileUtils.FileDownloadTask(new File(previewOverlayFolder, "preview" + videoExt));
                        downloadTask.downloadListener = this;
                        downloadTask.tag = variant;
                        downloadTask.execute(overlayDTO.getLinkPreview());
                    }
                } break;

                case Video: {
                    File previewOverlayFolder = overlayDTO.getPrivateFolder(this.getContext(), fileKind);
                    String videoExt = overlayDTO.getLinkPreview().substring(overlayDTO.getLinkPreview().lastIndexOf("."));
                    if (overlay != null && overlay.sortOrder == overlayDTO.getVersion()) {
                        loadingPreview.setVisibility(View.INVISIBLE);
                        imageViewOverlay.setVisibility(View.VISIBLE);
                        // A current stored video has its preview re-extracted into frames instead
                        // of being downloaded again.
                        processVideo(new File(overlay.thumbUri.getPath()));
                    } else {
                        loadingPreview.setVisibility(View.VISIBLE);
                        imageViewOverlay.setVisibility(View.INVISIBLE);

                        downloadTask = new VideoFileUtils.FileDownloadTask(new File(previewOverlayFolder, "preview" + videoExt));
                        downloadTask.downloadListener = this;
                        downloadTask.tag = variant;
                        downloadTask.execute(overlayDTO.getLinkPreview());
                    }
                } break;
            }

            // loadOverlay can run on a dialog that is already showing, so show is called only
            // once.
            if (!isShowing()) {
                FirebaseCrashlytics.getInstance().log("Preview Overlay: " + overlayDTO.getCode());
                show();
            }
        }
    }

    @Override
    public synchronized void onDownloadFailed(String error, Object tag) {
        progressDownloadOverlay.setVisibility(View.INVISIBLE);
        btnConfirmAddOvl.setEnabled(true);
        // Failures that arrive after closeDialog are ignored. The dialog is already closing.
        if (!cancelled) {
            showError(new Exception("Erro no download: " + error));
        }
    }

    /**
     * Averages the three download fractions, e.g. thumb 1, preview 0.5 and main 0 give 0.5. For
     * video with extraction at 0.2 this becomes (1.5 + 0.2) / 4 = 0.425, so the bar shows 42.
     */
    public final void updateProgress() {
        totalProgress = (thumbProgress + frameProgress + zipProgress) / 3F;
        float progressDownload = totalProgress;
        if (overlayDTO.isVideo()) {
            // the frame extraction counts as a fourth step next to the three downloads
            progressDownload = (totalProgress * 3 + videoDecodeProgress) / 4;
        }
        Log.i("Zoe", "progressDownload: " + totalProgress + " progressDescompactVideo: " + videoDecodeProgress);
        progressDownloadOverlay.setProgress((int) (progressDownload * 100f));
        Log.i("Zoe", "PROGRESS DOWNLOAD " + overlayDTO.getName() + " TOTAL: " + (progressDownload * 100f) + "%");
    }

    /**
     * overlay.muted picks a filled star in the highlight color, or a clear star in the disabled
     * grey; overlay must be non-null.
     */
    public final void updateFavoriteIcon(){
        int corIcFavButtonHex = ContextCompat.getColor(this.activity,
                overlay.muted ?
                        R.color.padraoDestaque  :
                        R.color.corCinzaDesativado);


        Drawable icFavActive = BitmapUtils.getTintedDrawable(this.activity,
                overlay.muted ?
                        R.drawable.ic_star_filled :
                        R.drawable.ic_star_clear,
                corIcFavButtonHex);

        icFavotive.setImageDrawable(icFavActive);

    }

    /**
     * Stores the overlay once all three downloads are in and, for video, frame extraction is done;
     * after that it hands the overlay to the host through addOverlay.
     */
    public final synchronized void persistOverlay() {
        int completedRequirements = 3;

        if (completedSteps < completedRequirements || overlayDTO.isVideo() && !extracted) {
            return;
        }

        OverlayDao overlayDao = OverlayDao.getInstance();

        int width;
        int height;
        int frameCount = 0;

        if (overlayDTO.isVideo()) {
            // This local shadows the extracted field and points at the ZIP_MAIN folder that holds
            // the extracted frames.
            File extracted = overlayDTO.getPrivateFolder(getContext(), Overlay.FileKind.ZIP_MAIN);
            // Width and height come from the first frame the folder lists, and the folder must
            // hold at least one frame.
            File firstFrame = extracted.listFiles()[0];

            BitmapFactory.Options bitmapOptions;
            try {
                bitmapOptions = BitmapUtils.decodeBounds(firstFrame);
            } catch (Exception e) {
                // A frame that cannot be read ends the preview through showError, and nothing is
                // stored.
                showError(e);
                return;
            }
            width = bitmapOptions.outWidth;
            height = bitmapOptions.outHeight;

            // Despite its name this holds milliseconds, e.g. 45 frames at 15 fps give 45 * 1000 /
            // 15 = 3000. A mismatch with the stated video time is only logged to Crashlytics. The
            // FPS must be non-zero.
            frameCount = (extracted.list().length * 1000 / overlayDTO.getVideoFPS());

            if(frameCount != overlayDTO.getVideoTime()){
                FirebaseCrashlytics.getInstance().setCustomKey("OVERLAY", overlayDTO.getCode());
                FirebaseCrashlytics.getInstance().setCustomKey("TIME_FIXED",Integer.toString(frameCount));
                FirebaseCrashlytics.getInstance().log("TempoOverlay:" + overlayDTO.getVideoTime());
                FirebaseCrashlytics.getInstance().log("TempoCalculado:" + frameCount);
            }
        } else {
            BitmapFactory.Options bitmapOptions;
            try {
                // Non-video overlays take their size from the MAIN file held in videoUri.
                bitmapOptions = BitmapUtils.decodeBounds(new File(videoUri.getPath()));
            } catch (Exception e) {
                showError(e);
                return;
            }
            width = bitmapOptions.outWidth;
            height = bitmapOptions.outHeight;
        }

        // A new record gets id -1 and is inserted.
        if (overlay == null) {

            switch (overlayDTO.getOverlayTypeEnum()) {
                case Video:
                   overlay = Overlay.createVideo(-1, false, false, overlayDTO.getCode(),
                            overlayDTO.getName(), width, height,
                            overlayDTO.getMaxAlpha(),
                            overlayDTO.getChromaKey(), overlayDTO.getSimilarity(), overlayDTO.getBlend(),
                            pngUri, imageUri, videoUri, frameCount, overlayDTO.getVideoFPS(), overlayDTO.getPlanEnum(), overlayDTO.getVersion());
                    break;
                case Gif:
                    overlay = Overlay.createGif(-1, false, false, overlayDTO.getCode(),
                            overlayDTO.getName(), width, height,
                            overlayDTO.getMaxAlpha(),
                            pngUri, imageUri, videoUri, overlayDTO.getPlanEnum(), overlayDTO.getVersion());
                    break;
                case Imagem:
                    overlay = Overlay.createImage(-1, false, false, overlayDTO.getCode(),
                            overlayDTO.getName(), width, height,
                            overlayDTO.getMaxAlpha(),
                            pngUri, imageUri, videoUri, overlayDTO.getPlanEnum(), overlayDTO.getVersion());
                    break;
            }

            overlayDao.insertOverlay(overlay);
        } else if (overlayDTO != null && overlay.sortOrder != overlayDTO.getVersion()) {
            overlay.label = overlayDTO.getName();
            overlay.licenseTier = overlayDTO.getPlanEnum();
            overlay.sortOrder = overlayDTO.getVersion();

            if (overlayDTO.getOverlayTypeEnum() == Overlay.MediaType.Video) {
                overlay.extraData = overlayDTO.getChromaKey();
                overlay.width = overlayDTO.getSimilarity();
                overlay.height = overlayDTO.getBlend();
                overlay.frameCount = frameCount;
                overlay.frameRate = overlayDTO.getVideoFPS();
            }
            overlay.positionX = width;
            overlay.positionY = height;
            overlay.imageUri = pngUri;
            overlay.thumbUri = imageUri;
            overlay.previewUri = videoUri;
            overlay.scale = overlayDTO.getMaxAlpha();

            overlayDao.updateOverlay(overlay);
        }

        // addOverlay finishes the host's activity, so the bar is hidden first.
        progressDownloadOverlay.setVisibility(View.INVISIBLE);
        addOverlay();
    }

    @Override
    public void onBackPressed() {
        // Pressing back also cancels the running downloads through closeDialog.
        closeDialog();
    }


    @Override
    public void onStop() {
        // Drops the cached bitmaps whenever the dialog stops.
        imageCache.cache.evictAll();
        super.onStop();
    }

    @Override
    public synchronized void onProgress(float progress, Object tag) {
        // The tag selects the progress field, with PREVIEW progress stored in frameProgress; the
        // tag must be an ImageVariant.
        switch ((ImageVariant) tag) {
            case THUMB:
                thumbProgress = progress;
                break;
            case PREVIEW:
                frameProgress = progress;
                break;
            case MAIN:
                zipProgress = progress;
                break;
        }
        updateProgress();
    }


    /**
     * Has no methods, but dismiss and addOverlay cast the host to StickersFragment, so any other
     * implementation fails there.
     */
    public interface PreviewHost {
    }
}
