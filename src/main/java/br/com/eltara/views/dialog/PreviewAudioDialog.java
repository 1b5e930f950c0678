/*
 * Shows a full-screen modal preview of one catalog audio item: its cover image, a name/code
 * caption and a player, or an upgrade box when the user's plan does not cover the audio's plan.
 * Callers build the dialog and then call showPreview, which decides the path and calls show(). A
 * local copy whose stored version matches the item's version plays at once. Otherwise the main and
 * preview files are downloaded in parallel; their progress is averaged, and the second completion
 * saves the repository record and prepares a MediaPlayer. closeDialog is the single exit path: it
 * cancels downloads, stops and releases the player and clears the host's dialog reference.
 */
package br.com.eltara.views.dialog;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import app.core.DisplayConstants;
import app.billing.AuthManager;
import app.ui.GracePeriodDialog;
import b.a.a.v2.listeners.AudioCompletionListener;
import b.a.a.v2.listeners.AudioPreparedListener;
import b.a.a.v2.listeners.AudioSeekListener;
import app.ui2.AppUtils;

import br.com.eltara.AudioActivity;
import br.com.eltara.free.R;
import br.com.eltara.models.AudioDTO;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.talranix.eltara.core.beans.Audio;


import app.data.dao.AudioRepository;
import app.media.VideoFileUtils;
import app.media.VideoFileUtils.FileDownloadTask;
import app.model2.PlanTier;

import java.io.File;

public class PreviewAudioDialog extends GracePeriodDialog implements FileDownloadTask.DownloadListener {

    /**
     * Host supplied at construction; closeDialog casts it to AudioActivity, so any other
     * implementation fails there with a ClassCastException.
     */
    public OnAudioSelectedListener listener;
    public AudioDTO audioDTO;
    /**
     * Counts finished downloads out of two; onDownloaded acts only when this reaches 2.
     */
    public int downloadsDone = 0;
    /**
     * True while the downloads run; it makes playOrPauseAudio and updateProgress return early so
     * they never touch a player that is not yet prepared.
     */
    public boolean isPreparing = false;
    public Uri mainUri;
    public Uri previewUri;

    /**
     * Download fractions that onProgress averages into the single progress bar; the factor of 100
     * applied there implies each runs from 0 to 1.
     */
    public float previewProgress = 0f;
    public float mainProgress = 0f;

    @BindView(R.id.ivProjectImage)
    public ImageView ivProjectImage;
    @BindView(R.id.rvAudioPlayerContainer)
    public RelativeLayout rvAudioPlayerContainer;
    @BindView(R.id.ivAudioPlayerPlay)
    public ImageView ivAudioPlayerPlay;
    @BindView(R.id.ivAudioPlayerPause)
    public ImageView ivAudioPlayerPause;
    @BindView(R.id.tvAudioTitle)
    public TextView tvAudioTitle;
    @BindView(R.id.seekBar)
    public SeekBar seekBar;
    @BindView(R.id.tvTempoAtual)
    public TextView tvTempoAtual;
    @BindView(R.id.tvTempoTotal)
    public TextView tvTempoTotal;
    @BindView(R.id.loadingPreview)
    public ProgressBar loadingPreview;
    @BindView(R.id.progressPreviewAudio)
    public ProgressBar progressPreviewAudio;
    @BindView(R.id.txtTipsAudioPopup)
    public TextView txtTipsAudioPopup;

    @BindView(R.id.btnCancelAddOvl)
    public Button btnCancelAddOvl;
    @BindView(R.id.btnConfirmAddOvl)
    public Button btnConfirmAddOvl;
    @BindView(R.id.txtPreviewHeader)
    public TextView txtPreviewHeader;
    @BindView(R.id.rlUpgradePlanBox)
    public RelativeLayout rlUpgradePlanBox;
    @BindView(R.id.txtPreviewLimitedHeader)
    public TextView txtPreviewLimitedHeader;

    /**
     * Replaced by a new instance in preparePlayer; closeDialog stops and releases whichever
     * instance is current.
     */
    public MediaPlayer mediaPlayer = new MediaPlayer();
    public Runnable updateRunnable;
    public Handler handler;
    public Audio audio;
    public Bitmap bitmap;
    public FileDownloadTask mainDownload;
    public FileDownloadTask previewDownload;
    /**
     * Set first in closeDialog so that failures reported by the downloads it cancels do not raise
     * a second error toast or a second close.
     */
    public boolean cancelled = false;
    public Activity activity;
    /**
     * Decided in showPreview from the user's plan compared with the audio's plan; only when true
     * is the player set up or a download started.
     */
    public boolean previewAllowed = false;


    /**
     * Builds the layout, binds views, tints the seek bar and sets the dialog to its loading state;
     * the dialog is not shown until showPreview runs.
     */
    public PreviewAudioDialog(@NonNull final Activity activity, @NonNull OnAudioSelectedListener host, @NonNull AudioDTO audioDTO) {
        super(activity);
        setContentView(R.layout.audio_preview_popup);
        ButterKnife.bind(this, getWindow().getDecorView());
        getWindow().setBackgroundDrawable(new ColorDrawable(
                android.graphics.Color.TRANSPARENT));
        this.activity = activity;
        this.listener = host;
        this.audioDTO = audioDTO;
        // Layers 0 and 1 of the seek bar's layered drawable both get the accent colour, so track
        // and progress share one tint, while the thumb is tinted white.
        LayerDrawable progressDrawable = (LayerDrawable) seekBar.getProgressDrawable();

        Drawable drawable = progressDrawable.getDrawable(0);
        Drawable drawable1 = progressDrawable.getDrawable(1);

        drawable.setColorFilter(
                ContextCompat.getColor(getContext(), R.color.padraoDestaque),
                android.graphics.PorterDuff.Mode.SRC_IN);
        drawable1.setColorFilter(
                ContextCompat.getColor(getContext(), R.color.padraoDestaque),
                android.graphics.PorterDuff.Mode.SRC_IN);
        seekBar.getThumb().setColorFilter(
                ContextCompat.getColor(getContext(), R.color.pure_white),
                PorterDuff.Mode.SRC_IN);
        getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // The dialog cannot be dismissed by touch or by default back handling; back goes through
        // onBackPressed to closeDialog, which also cleans up downloads and the player.
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        // Inicializa os componentes do dialog
        rvAudioPlayerContainer.setEnabled(false);
        rvAudioPlayerContainer.setClickable(false);
        // Player controls start disabled and only the indeterminate spinner is visible; the
        // determinate bar, range 0 to 100, stays hidden until a download begins.
        seekBar.setEnabled(false);
        seekBar.setClickable(false);
        loadingPreview.setVisibility(View.VISIBLE);
        loadingPreview.setIndeterminate(true);
        progressPreviewAudio.setVisibility(View.INVISIBLE);
        progressPreviewAudio.setMax(100);
        progressPreviewAudio.setIndeterminate(false);

        tvAudioTitle.setText(audioDTO.getName());
        btnConfirmAddOvl.setEnabled(true);

    }


    /**
     * Entry point after construction. It loads the cover, picks the preview-or-upgrade path,
     * starts playback or downloads, and shows the dialog if it is not already showing.
     */
    public void showPreview(Bitmap bitmap) {
        this.bitmap = bitmap;
        DisplayConstants.getRequestManager(activity.getApplicationContext())
                .asDrawable()
                .load(bitmap)
                .placeholder(AppUtils.createLoadingSpinner(getContext()))
                .into(ivProjectImage);

        // Looks up a saved copy by code; its flags field holds the stored version and is compared
        // with the item's version to decide whether the copy is current.
        audio = AudioRepository.getInstance().findByCode(audioDTO.getCode());
        // Continues when a current local copy exists or the network is reachable; otherwise a
        // toast appears and the dialog closes, so even the upgrade box needs one of the two.
        if ((audio != null && audio.flags == audioDTO.getVersion()) || AppUtils.isNetworkAvailable(getContext())) {

            String textName = getContext().getString(R.string.name);
            String textCode = getContext().getString(R.string.code);
            String audioName = audioDTO.getName();
            String audioCode = audioDTO.getCode();
            // Markers wrap the name and the code so their positions can be found, for example
            // "Name: $start_name$Rain$end_name$ | Code: $start_code$A1$end_code$".
            String completeText = textName + ": $start_name$" + audioName + "$end_name$ | " + textCode + ": $start_code$" + audioCode + "$end_code$";


            SpannableStringBuilder sb = new SpannableStringBuilder(completeText);
            ForegroundColorSpan padraoColorSpan = new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.padrao));
            // Each span starts at its opening marker and ends at its closing marker, so at first
            // it also covers the marker text.
            sb.setSpan(padraoColorSpan, completeText.indexOf("$start_name$"), completeText.indexOf("$end_name$"), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            sb.setSpan(new StyleSpan(Typeface.BOLD), completeText.indexOf("$start_name$"), completeText.indexOf("$end_name$"), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            sb.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.padrao)), completeText.indexOf("$start_code$"), completeText.indexOf("$end_code$"), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            sb.setSpan(new StyleSpan(Typeface.BOLD), completeText.indexOf("$start_code$"), completeText.indexOf("$end_code$"), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Deletes the markers, whose lengths are 12 and 10 characters. The exclusive spans
            // shrink with the deleted text, so in the example only "Rain" and "A1" stay coloured
            // and bold.
            sb.delete(sb.toString().indexOf("$start_name$"), sb.toString().indexOf("$start_name$") + 12);
            sb.delete(sb.toString().indexOf("$end_name$"), sb.toString().indexOf("$end_name$") + 10);
            sb.delete(sb.toString().indexOf("$start_code$"), sb.toString().indexOf("$start_code$") + 12);
            sb.delete(sb.toString().indexOf("$end_code$"), sb.toString().indexOf("$end_code$") + 10);

            // Gate: a FREE audio is open to everyone, a PRO user gets PRO or FREE audio, and a
            // CLUB user gets CLUB, PRO or FREE audio. Any other pairing, for example a FREE user
            // opening a PRO audio, shows the upgrade box.
            PlanTier userPlan = AuthManager.instance.user.getPlanEnum();
            PlanTier currentAudio = PlanTier.fromLevel(audioDTO.getPlan());

            if (currentAudio == PlanTier.FREE) {
                txtTipsAudioPopup.setText(sb);
                previewAllowed = true;
            } else if (userPlan == PlanTier.PRO && (currentAudio == PlanTier.PRO || currentAudio == PlanTier.FREE)) {
                txtTipsAudioPopup.setText(sb);
                previewAllowed = true;
            } else if (userPlan == PlanTier.CLUB && (currentAudio == PlanTier.CLUB || currentAudio == PlanTier.PRO || currentAudio == PlanTier.FREE)) {
                txtTipsAudioPopup.setText(sb);
                previewAllowed = true;
            } else {
                // PLAN UPGRADE
                txtPreviewHeader.setVisibility(View.GONE);
                txtTipsAudioPopup.setVisibility(View.GONE);
                btnConfirmAddOvl.setVisibility(View.GONE);
                btnCancelAddOvl.setVisibility(View.GONE);
                loadingPreview.setVisibility(View.GONE);
                rvAudioPlayerContainer.setVisibility(View.GONE);

                txtPreviewLimitedHeader.setVisibility(View.VISIBLE);
                rlUpgradePlanBox.setVisibility(View.VISIBLE);

                TextView txtview = txtPreviewLimitedHeader;
                String text = getContext().getResources().getString(R.string.preview_header_if_limited_content);
                SpannableStringBuilder builder = new SpannableStringBuilder(text);
                // Locates the format placeholder "%1$s" in the resource text, a 4-character run
                // that is replaced by plan names below.
                int placeholderStart = builder.toString().indexOf("%1$s");
                int placeholderEnd = builder.toString().indexOf("%1$s") + 4;

                switch (currentAudio) {
                    case PRO: {
                        String[] plansName = new String[2];
                        plansName[0] = PlanTier.PRO.name();
                        plansName[1] = PlanTier.CLUB.name();
                        builder.replace(
                                placeholderStart,
                                placeholderEnd,
                                plansName[0] + "/" + plansName[1]);

                        text = builder.toString();
                        ForegroundColorSpan proColor = new ForegroundColorSpan(
                                ContextCompat.getColor(
                                        getContext(),
                                        R.color.blue_call_to_action
                                )
                        );

                        // The PRO span starts one character past the 13-character $start_color$
                        // marker and lasts as long as the PRO name. Both offsets depend on how the
                        // resource text is laid out around the markers.
                        int proNameIndex = text.indexOf("$start_color$") + 13 + 1;

                        builder.setSpan(
                                proColor,
                                proNameIndex,
                                PlanTier.PRO.name().length() + (text.indexOf("$start_color$") + 13 + 1),
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                        );

                        ForegroundColorSpan clubColor = new ForegroundColorSpan(
                                ContextCompat.getColor(
                                        getContext(),
                                        R.color.padrao
                                )
                        );

                        // The CLUB span is measured backward from $end_color$: it covers the CLUB
                        // name's length plus one character before the marker.
                        int clubNameEndIndex = text.indexOf("$end_color$");

                        builder.setSpan(
                                clubColor,
                                clubNameEndIndex - 1 - PlanTier.CLUB.name().length(),
                                clubNameEndIndex,
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                        );
                        break;
                    }
                    case CLUB: {
                        builder.replace(
                                placeholderStart,
                                placeholderEnd,
                                PlanTier.CLUB.name());
                        ForegroundColorSpan clubColor = new ForegroundColorSpan(
                                ContextCompat.getColor(
                                        getContext(),
                                        R.color.padrao
                                )
                        );
                        builder.setSpan(
                                clubColor,
                                text.indexOf("$start_color$"),
                                text.indexOf("$end_color$"),
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                        );
                        break;
                    }
                }

                // Removes the 13-character $start_color$ and 11-character $end_color$ markers; the
                // spans set above move with the remaining text.
                builder.delete(
                        builder.toString().indexOf("$start_color$"),
                        builder.toString().indexOf("$start_color$") + 13
                );
                builder.delete(
                        builder.toString().indexOf("$end_color$"),
                        builder.toString().indexOf("$end_color$") + 11
                );
                txtview.setText(builder);

                // Stays 0, a fully transparent colour, when the audio plan matches neither PRO nor
                // CLUB.
                int colorUpgradeToUse = 0;
                switch (currentAudio) {
                    case PRO:
                        colorUpgradeToUse = getContext().getResources().getColor(R.color.blue_call_to_action);
                        break;
                    case CLUB:
                        colorUpgradeToUse = getContext().getResources().getColor(R.color.padrao);
                        break;
                    default:
                        break;
                }

                ((RelativeLayout) findViewById(R.id.root_layout_upgrade_plan)).setBackgroundColor(colorUpgradeToUse);
                ((LinearLayout) findViewById(R.id.layout_upgrade_plan_description_and_button)).setBackgroundColor(colorUpgradeToUse);
                ((TextView) findViewById(R.id.upgradeplan_label_menu)).setBackgroundColor(colorUpgradeToUse);
                ((TextView) findViewById(R.id.text_view_upgrade_plan_description)).setBackgroundColor(colorUpgradeToUse);
                Button upgradeRar = (Button) findViewById(R.id.upgradeplan_btn_menu);
                upgradeRar.setTextColor(getContext().getResources().getColor(R.color.txt_btn_pro_plan));

                // The same button reads as a login prompt when shouldShowPaywall is true, and as
                // an upgrade prompt otherwise.
                if (AuthManager.shouldShowPaywall(getContext())) {
                    upgradeRar.setText(getContext().getResources().getString(R.string.login));
                } else {
                    upgradeRar.setText(getContext().getResources().getString(R.string.upgrade_button));
                }

                //END PLAN UPGRADE
                previewAllowed = false;
            }
            // The cover is loaded a second time here to make sure the image view is visible and
            // filled on the playable path.
            if (previewAllowed) {

                //garante q imagem esta visivel
                ivProjectImage.setVisibility(View.VISIBLE);
                DisplayConstants.getRequestManager(activity.getApplicationContext())
                        .load(this.bitmap)
                        .into(ivProjectImage);


                // With a current local copy no download is needed; the player is prepared straight
                // from the saved record's file URI.
                if (audio != null && audio.flags == audioDTO.getVersion()) {
                    //AUDIO JA BAIXADO
                    loadingPreview.setVisibility(View.INVISIBLE);
                    preparePlayer(audio);
                } else {
                    //DOWNLOAD DO AUDIO
                    AudioDTO dto = audioDTO;

                    btnConfirmAddOvl.setEnabled(false);
                    loadingPreview.setVisibility(View.VISIBLE);

                    // The extension is everything from the last dot of each link, for example
                    // ".mp3"; a link with no dot makes substring(-1) throw.
                    String extensionMain = dto.getLinkMain().substring(dto.getLinkMain().lastIndexOf("."));
                    String extensionPreview = dto.getLinkPreview().substring(dto.getLinkPreview().lastIndexOf("."));

                    // Each audio gets its own folder under audioLib named by its code, holding
                    // "main" and "preview" files. An existing file with the same name is reused by
                    // path.
                    File outFolder = VideoFileUtils.getOrCreateDir(getContext(), "audioLib/" + dto.getCode());
                    if (!outFolder.exists()) {
                        outFolder.mkdirs();
                    }
                    // Set before either task starts, so play and progress calls are blocked until
                    // onDownloaded clears it.
                    isPreparing = true;
                    mainDownload = new FileDownloadTask(new File(outFolder, "main" + extensionMain));
                    mainDownload.downloadListener = this;
                    mainDownload.tag = DownloadKind.MAIN;
                    previewDownload = new FileDownloadTask(new File(outFolder, "preview" + extensionPreview));
                    previewDownload.downloadListener = this;
                    previewDownload.tag = DownloadKind.PREVIEW;


                    // Both tasks report back to this dialog with their DownloadKind tag, which is
                    // how onProgress and onDownloaded tell them apart.
                    previewDownload.execute(dto.getLinkPreview());
                    mainDownload.execute(dto.getLinkMain());

                    // The spinner is swapped for the determinate bar, reset to 0, which onProgress
                    // then fills.
                    loadingPreview.setVisibility(View.INVISIBLE);
                    progressPreviewAudio.setProgress(0);
                    progressPreviewAudio.setVisibility(View.VISIBLE);
                }
            }
            // showPreview may run while the dialog is already visible; the check keeps show() and
            // the crash log breadcrumb to a single time.
            if (!isShowing()) {
                FirebaseCrashlytics.getInstance().log("Preview Audio: " + audioDTO.getCode());
                show();
            }

        } else {
            // Offline with no current local copy, nothing can be played, so the user is told and
            // the dialog cleans up and closes.
            Toast.makeText(getContext(), R.string.no_internet_error, Toast.LENGTH_LONG).show();
            closeDialog();
        }
    }

    /**
     * Synchronized with onProgress and onDownloadFailed so the two download callbacks update the
     * counter and URIs one at a time.
     */
    @Override
    public synchronized void onDownloaded(File result, Object tag) {
        DownloadKind kind = (DownloadKind) tag;
        AudioRepository audioRep = AudioRepository.getInstance();
        switch (kind) {
            case MAIN:
                mainUri = Uri.fromFile(result);
                break;
            case PREVIEW:
                previewUri = Uri.fromFile(result);
                break;
        }
        // The first completion only records its URI and returns; the second, main or preview in
        // either order, goes on with both URIs set.
        downloadsDone++;
        if (downloadsDone < 2) {
            return;
        }
        // A new record is created with id -1L and inserted. An existing record with an older
        // version is overwritten in place and updated, so the next showPreview finds a current
        // copy.
        if (audio == null) {
            audio =
                    Audio.createExternal(-1L,
                            audioDTO.getCode(), previewUri, mainUri,
                            audioDTO.getName(),
                            audioDTO.getAuthor(),
                            audioDTO.getDuration(),
                            audioDTO.getVersion(),
                            PlanTier.fromLevel(audioDTO.getPlan()));

            audioRep.insert(audio);
        } else if (audio.flags != audioDTO.getVersion()) {
            //ATUALIZANDO AUDIO
            // TODO TESTAR PARA VERIFICAR SE CAMPOS SAO ATUALIZADOS
            audio.fileName = audioDTO.getName();
            audio.licenseTier = PlanTier.fromLevel(audioDTO.getPlan());
            audio.flags = audioDTO.getVersion();
            audio.previewUri = previewUri;
            audio.uri = mainUri;
            audio.artist = audioDTO.getAuthor();
            audio.title = audioDTO.getCode();
            audio.durationMillis = audioDTO.getDuration();
            audio.flags = audioDTO.getVersion();
            audioRep.update(audio);
        }

        // Playback uses the main file's URI; afterwards the bar is hidden and isPreparing cleared
        // so controls respond.
        preparePlayer(audio);
        progressPreviewAudio.setVisibility(View.INVISIBLE);
        isPreparing = false;
        btnConfirmAddOvl.setEnabled(true);
    }

    /**
     * Builds a fresh player from the record's main file path and prepares it asynchronously; the
     * prepared, seek and completion listeners all receive this dialog.
     */
    public final void preparePlayer(Audio audio) {
        try {
            // Play and pause are disabled before preparation starts so neither can act on a player
            // that is still preparing.
            ivAudioPlayerPlay.setEnabled(false);
            ivAudioPlayerPause.setEnabled(false);
            String audioPath = audio.uri.getPath();
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setDataSource(audioPath);
            mediaPlayer.setOnPreparedListener(new AudioPreparedListener(PreviewAudioDialog.this));
            seekBar.setOnSeekBarChangeListener(new AudioSeekListener(PreviewAudioDialog.this));
            mediaPlayer.setOnCompletionListener(new AudioCompletionListener(this));
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            // Any setup failure, such as a missing file, is reported with the audio code attached;
            // the dialog stays open without a player.
            FirebaseCrashlytics.getInstance().setCustomKey("audioCode", audioDTO.getCode());
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * Tears down in order: flag the cancel, cancel both downloads, stop playback, dismiss through
     * the host, stop the polling runnable, release the player, then refresh the host's list.
     */
    public void closeDialog() {
        cancelled = true;
        if (mainDownload != null && !mainDownload.isCancelled()) {
            mainDownload.cancel(true);
        }
        if (previewDownload != null && !previewDownload.isCancelled()) {
            previewDownload.cancel(true);
        }
        try {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (mainDownload != null && !mainDownload.isCancelled()) {
            mainDownload.cancel(true);
        }

        // The host keeps its own reference to the open preview; dismissing through it and then
        // nulling it keeps the host and this dialog in step.
        AudioActivity act = (AudioActivity) listener;
        if (act.previewDialog != null) {
            act.previewDialog.dismiss();
        }
        // The pending poll is removed before release, because updateProgress reads the player
        // position and would otherwise run against a released player.
        if (handler != null && updateRunnable != null) {
            handler.removeCallbacks(updateRunnable);
        }
        mediaPlayer.release();
        act.previewDialog = null;
        // Refreshes the host's online audio list so rows reflect any copy saved during this
        // preview.
        act.recyclerViewAudioOnLine.getAdapter().notifyDataSetChanged();
    }

    /**
     * Tags attached to the two download tasks so that progress and completion callbacks can route
     * to the right field.
     */
    public enum DownloadKind {
        MAIN,
        PREVIEW
    }

    /**
     * Moves the seek bar and elapsed time to the player position, in milliseconds, and schedules
     * itself again one second later only while playing. Pausing therefore ends the chain at its
     * next tick, and handler must already be set when playback starts.
     */
    public final void updateProgress() {

        if (isPreparing) {
            return;
        }
        seekBar.setProgress(mediaPlayer.getCurrentPosition());
        tvTempoAtual.setText(formatTime(mediaPlayer.getCurrentPosition()));

        if (mediaPlayer.isPlaying()) {
            updateRunnable = new Runnable() {
                @Override
                public void run() {
                    updateProgress();
                }
            };
            handler.postDelayed(updateRunnable, 1000);
        }
    }

    @Override
    public void onBackPressed() {
        closeDialog();
    }

    /**
     * Splits milliseconds into minutes and seconds, for example 3725000 gives 3725 s and 62 min,
     * which become "02 : 05" after the modulo steps.
     */
    public final String formatTime(long milliseconds) {
        long seconds = milliseconds / 1000;
        long minutes = seconds / 60;
        long hours = minutes / 60;

        // Each unit is reduced within its own range, so minutes wrap at 60 and the result never
        // exceeds "59 : 59".
        seconds = seconds % 60;
        minutes = minutes % 60;
        hours = hours % 60;

        String secondsStr = String.valueOf(seconds);
        String minutesStr = String.valueOf(minutes);
        String hoursStr = String.valueOf(hours);

        if (seconds < 10) {
            secondsStr = "0" + seconds;
        }
        if (minutes < 10) {
            minutesStr = "0" + minutes;
        }

        return minutesStr + " : " + secondsStr;
    }

    /**
     * When the dialog stops while audio is playing, playback is paused through the same toggle
     * used by the button, so the icon and cover update too.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (mediaPlayer.isPlaying()) {
            playOrPauseAudio();
        }
    }

    /**
     * Toggles playback. Pause restores the cover and shows the play icon; start shows the pause
     * icon in the same view and begins polling the position.
     */
    @OnClick
    public void playOrPauseAudio() {

        if (isPreparing) {
            return;
        }
        Context appContext = activity.getApplicationContext();
        // While isPreparing is true the method has already returned, so a toggle never reaches a
        // player that is still downloading.
        if (mediaPlayer.isPlaying()) {
            DisplayConstants.getRequestManager(appContext)
                    .load(bitmap)
                    .placeholder(AppUtils.createLoadingSpinner(getContext()))
                    .into(ivProjectImage);
            mediaPlayer.pause();
            DisplayConstants.getRequestManager(appContext)
                    .load(R.drawable.play)
                    .into(ivAudioPlayerPlay);
        } else {
            DisplayConstants.getRequestManager(appContext)
                    .load(R.drawable.pause)
                    .into(ivAudioPlayerPlay);
            mediaPlayer.start();
            updateProgress();
        }
    }


    /**
     * Stores the fraction for the reporting download, then shows their average. For example,
     * preview at 1.0 and main at 0.5 gives 0.75, shown as 75 on the 0 to 100 bar.
     */
    @Override
    public synchronized void onProgress(float progress, Object kind) {
        switch ((DownloadKind) kind) {
            case MAIN:
                mainProgress = progress;
                break;
            case PREVIEW:
                previewProgress = progress;
                break;
        }
        float avg = ((previewProgress + mainProgress) / 2);
        progressPreviewAudio.setProgress((int) (avg * 100));
        Log.i("Zoe", "PROGRESS DOWNLOAD " + this.audioDTO.getName() + " TOTAL: " + (avg * 100) + "%");
    }

    /**
     * A failure of either download closes the whole dialog, which cancels the other one. When the
     * dialog is already closing, only the bar and button are reset.
     */
    @Override
    public synchronized void onDownloadFailed(String result, Object tag) {
        progressPreviewAudio.setVisibility(View.INVISIBLE);
        btnConfirmAddOvl.setEnabled(true);
        if (!cancelled) {
            Exception e = new Exception("Erro no download: " + result);

            FirebaseCrashlytics.getInstance().recordException(e);
            Toast.makeText(getContext(), R.string.error_load_content, Toast.LENGTH_LONG).show();
            closeDialog();
        }
    }

    /**
     * Marker type for the host passed to the constructor; it declares no methods.
     */
    public interface OnAudioSelectedListener {
    }
}
