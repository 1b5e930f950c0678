/*
 * Lists audio items loaded through FirestoreAdapter, mixes native ads into the list for free-plan
 * users, and plays item previews with one player shared by all rows. getItemViewType both
 * classifies a row and edits snapshots in place, adding an ad at every ninth slot or removing a
 * misplaced one, but only once settling is set after settleAfterLayout. onBindViewHolder calls it
 * again to choose how to bind. It also marks each item as saved or out of date against
 * AudioRepository and picks the download, plan and play icons. Playback state (mediaPlayer,
 * selectedPosition, playing) lives in the adapter, every holder reads and writes it, and changed
 * rows are refreshed with notifyItemChanged.
 */
package br.com.eltara.adapters;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.core.DisplayConstants;
import app.billing.AuthManager;
import app.billing.NativeAdManager;
import app.billing.TooltipHelper;
import app.ui.gallery.Callback;
import app.ui.gallery.FirestoreAdapter;
import app.ui.gallery.FirestoreListener;
import app.ui.gallery.NativeAdViewHolder;
import app.ui2.AppUtils;

import br.com.eltara.free.R;
import br.com.eltara.models.AudioDTO;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.ads.nativead.NativeAd;
import com.talranix.eltara.core.beans.Audio;


import app.data.dao.AudioRepository;
import app.model2.PlanTier;
import app.media.VideoFileUtils;

public class AudioExternalAdapter extends FirestoreAdapter<AudioDTO, RecyclerView.ViewHolder> {

    /**
     * Shared by every row; startPlayback resets and reuses it, so starting one row's preview
     * replaces whatever another row was playing.
     */
    public MediaPlayer mediaPlayer = new MediaPlayer();
    /**
     * Row last clicked for playback; -1 means none, so no bound row matches it until the first
     * click.
     */
    public int selectedPosition = -1;

    /**
     * onBindViewHolder shows the pause icon only when this is true and the row is the selected
     * one.
     */
    public boolean playing = false;
    /**
     * The download button casts this callback to AudioActivity to add or download the item.
     */
    public Callback listener2;
    public NativeAdManager adManager;

    public AudioExternalAdapter(Callback listener, FirestoreListener firestoreListener,
                                NativeAdManager adManager

    ) {
        super(AudioDTO.class, firestoreListener);
        this.listener2 = listener;
        this.adManager = adManager;
    }

    // Tipos de view: 1 = anúncio nativo, 2 = item de áudio
    @Override
    public int getItemViewType(int position) {
        // When this is false, any ad still in snapshots is removed, one row at a time, as each
        // row's type is requested.
        boolean showAds = !AuthManager.isStandardUser() && AuthManager.isFreePlan();
        // Zero-based positions 8, 17, 26 and so on give (position + 1) % 9 == 0, so every ninth
        // slot is meant to hold an ad.
        boolean shouldShowAdAtPosition = (position + 1) % 9 == 0;
        boolean adManagerAvailable = adManager != null && adManager.hasNativeAd();

        // Se o usuário está no plano gratuito, tratamos anúncios
        if (showAds) {
            // Se deve mostrar um anúncio nesta posição (a cada 9 itens)
            if (shouldShowAdAtPosition) {
                // This reads and, once the layout pass is over (settleAfterLayout), changes
                // snapshots. The position must be in range.
                if (!(snapshots.get(position) instanceof NativeAd)) {
                    if(adManagerAvailable) {
                        // Before settling, the row is still reported as audio because snapshots
                        // has not changed yet and binding must still find an AudioDTO here; with
                        // no ad loaded, the slot simply stays an audio item.
                        if (!settling) { settleAfterLayout(position); return 2; }
                        NativeAd nativeAd = adManager.getNativeAd();
                        // Inserting shifts every later item down by one, so the item that was here
                        // is now at position + 1.
                        snapshots.add(position, nativeAd);
                        return 1;
                    }
                }else{
                    return 1;
                }

            } else {
                // Remove um anúncio ocupando a posição errada
                if(snapshots.get(position) instanceof NativeAd) {
                    // Before settling, the ad is still at this position, so type 1 is returned and
                    // binding can still cast it to NativeAd.
                    if (!settling) { settleAfterLayout(position); return 1; }
                    // Removal shifts later items up by one, so this position now holds the next
                    // item and falls through to type 2.
                    snapshots.remove(position);
                }
            }
        } else {
            // Sem anúncios, remove possível anúncio antigo
            if(snapshots.get(position) instanceof NativeAd) {
                if (!settling) { settleAfterLayout(position); return 1; }
                snapshots.remove(position);
            }
        }
        return 2;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // Type 1 inflates the ad layout supplied by NativeAdManager; any other type builds an
        // audio row.
        if (viewType == 1){
            return new NativeAdViewHolder(inflater.inflate(NativeAdManager.getLayoutId(), parent, false));
        }
        return new AudioExternalViewHolder(inflater.inflate(R.layout.audio_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Calling getItemViewType here can itself insert or remove an ad once settling is set; the
        // casts below require the type it returns to match the holder that was created for this
        // position.
        int viewType = getItemViewType(position);
        if (viewType == 1) {
            NativeAdViewHolder adViewHolder = (NativeAdViewHolder) holder;
            NativeAd nativeAd = (NativeAd) snapshots.get(position);
            adViewHolder.bindAd(nativeAd);
        }else {
            AudioExternalViewHolder audioViewHolder = (AudioExternalViewHolder) holder;
            AudioDTO audioDto = (AudioDTO) snapshots.get(position);
            // Stored on the holder because the click handlers and player callbacks read them after
            // binding.
            audioViewHolder.position = position;
            audioViewHolder.audioDto = audioDto;

            Audio audio = AudioRepository.getInstance().findByCode(audioDto.getCode());
            if(audio != null) {
                // An item counts as out of date when a saved copy exists whose flags differ from
                // the item's version; with no saved copy, the flag keeps its previous value.
                audioDto.setOutDated(audioDto.getVersion() != audio.flags);
            }
            audioViewHolder.audioTitle.setText(audioDto.getName());
            audioViewHolder.audioTime.setText(AppUtils.formatDuration(audioDto.getDuration()));

            //Check if is downloaded
            audioDto.setLocal(AudioRepository.getInstance().findByCode(audioDto.getCode()) != null);
            int downoadButtonResource = R.drawable.ic_file_download_grey;

            // The add-to-project icon appears only for a saved copy with a matching version; a
            // saved copy with a different version still shows the download icon.
            if (audioDto.isLocal() && !audioDto.isOutDated()) {
                downoadButtonResource = R.drawable.ic_add_audio_project;
            }
            audioViewHolder.btnDownloadAudio.setImageResource(downoadButtonResource);

            audioDto.isActive();
            audioViewHolder.audioTitle.setTextColor(VideoFileUtils.getColorCompat(audioViewHolder.itemView.getContext(), R.color.audio_themes_labels));
            // The free icon is the default, replaced only for PRO or CLUB items.
            int planResId = R.drawable.ic_plan_free;
            if (audioDto.getPlanEnum() == PlanTier.PRO) {
                planResId = R.drawable.ic_plan_pro;
            } else if (audioDto.getPlanEnum() == PlanTier.CLUB) {
                planResId = R.drawable.ic_plan_club;
            }
            DisplayConstants.getRequestManager(audioViewHolder.iconPlan.getContext())
                    .load(planResId)
                    .into(audioViewHolder.iconPlan);

            audioViewHolder.iconPlan.setVisibility(View.VISIBLE);

            //Atualizar icone em tocando
            AudioExternalAdapter adapter = audioViewHolder.getAdapter();
            // Only the selected row, and only while playing is set, shows pause; tintIcon runs
            // after setImageResource because the tint goes on the drawable that was just set.
            if(adapter.selectedPosition == position){
                if(adapter.playing) {
                    audioViewHolder.btnPlayAudio.setImageResource(R.drawable.ic_pause_circle_filled);
                    audioViewHolder.tintIcon(audioViewHolder.btnPlayAudio);
                }
                else {
                    audioViewHolder.btnPlayAudio.setImageResource(R.drawable.ic_play);
                    audioViewHolder.tintIcon(audioViewHolder.btnPlayAudio);
                }
            }
            else{
                audioViewHolder.btnPlayAudio.setImageResource(R.drawable.ic_play);
                audioViewHolder.tintIcon(audioViewHolder.btnPlayAudio);
            }

            // A new helper is made on every bind; the click paths dismiss the tooltip through this
            // field, so it must be set by binding before any click.
            audioViewHolder.tooltip = new TooltipHelper(audioViewHolder.itemView.getContext(), audioViewHolder.itemView);
            audioViewHolder.tooltip.updateVisibility(audioDto, R.id.tv_new_item_tooltip_audio);
        }
    }

    /**
     * Inner class, so it reaches the adapter's mediaPlayer, selectedPosition, playing and
     * notifyItemChanged directly.
     */
    public class AudioExternalViewHolder extends RecyclerView.ViewHolder  {
        @BindView(R.id.btnPlayAudio)
        public ImageView btnPlayAudio;
        @BindView(R.id.ic_banner_audio)
        public ImageView iconPlan;
        @BindView(R.id.btnDownloadAudio)
        public ImageView btnDownloadAudio;
        @BindView(R.id.textViewAudioTitle)
        public TextView audioTitle;

        @BindView(R.id.textViewTotalAudioTime)
        public TextView audioTime;
        @BindView(R.id.audio_playing_animation)
        public ImageView ivPlayingAnimation;
        public AudioDTO audioDto;
        public int position;
        public TooltipHelper tooltip;

        public AudioExternalViewHolder(@NonNull View itemView) {
            super(itemView);
            // Fills the @BindView fields and click handlers through the generated binding class.
            ButterKnife.bind(this, itemView);
        }

        /**
         * Green when the item is saved on the device, grey otherwise; audioDto must already be set
         * by onBindViewHolder.
         */
        public final void tintIcon(ImageView icon) {
            if (audioDto.isLocal()) {
                DrawableCompat.setTint(icon.getDrawable(), ContextCompat.getColor(icon.getContext(), R.color.padraoGreenLogo));
            } else {
                DrawableCompat.setTint(icon.getDrawable(), ContextCompat.getColor(icon.getContext(), R.color.audio_grey_icons));
            }
        }

        public void resetPlayback(){
            // Stops the player only when this row is the selected one and something is playing,
            // but always refreshes the selected row so its icon can return to play.
            if(mediaPlayer.isPlaying() && position == selectedPosition){
                mediaPlayer.stop();
            }
            notifyItemChanged(selectedPosition);
        }
        /**
         * Shows the loading animation, reuses the shared player, attaches the error, prepared and
         * completion handlers, and prepares asynchronously; the animation is hidden again when
         * preparing succeeds or an error arrives.
         */
        public final void startPlayback(){
            ivPlayingAnimation.setVisibility(View.VISIBLE);
            if(mediaPlayer == null){
                mediaPlayer = new MediaPlayer();
            }else{
                // reset returns the player to its idle state so that a new data source is
                // accepted, and it also ends any other row's preview.
                mediaPlayer.reset();
            }
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

            // Handle MediaPlayer errors
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mediaPlayer, int i, int extra) {
                    String message = "";
                    // Only a server-died code gets its own name; every other code is reported as
                    // unknown, and any extra code not listed below is reported as system.
                    switch (i) {
                        case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                            message = "MEDIA_ERROR_SERVER_DIED";
                            break;
                        default:
                            message = "MEDIA_ERROR_UNKNOWN";
                            break;
                    }
                    String extraValue = "";
                    switch (extra) {
                        case MediaPlayer.MEDIA_ERROR_IO:
                            extraValue = "MEDIA_ERROR_IO";
                            break;
                        case MediaPlayer.MEDIA_ERROR_MALFORMED:
                            extraValue = "MEDIA_ERROR_MALFORMED";
                            break;
                        case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
                            extraValue = "MEDIA_ERROR_UNSUPPORTED";
                            break;
                        case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
                            extraValue = "MEDIA_ERROR_TIMED_OUT";
                            break;
                        default:
                            extraValue = "MEDIA_ERROR_SYSTEM";
                            break;
                    }

                    // The preview link is logged before the exception so that the report shows
                    // which source failed.
                    FirebaseCrashlytics.getInstance().log(audioDto.getLinkPreview());
                    Exception e = new Exception(message.concat(" - ").concat(extraValue));
                    FirebaseCrashlytics.getInstance().recordException(e);
                    Toast.makeText(itemView.getContext(), R.string.error_load_content, Toast.LENGTH_SHORT).show();
                    ivPlayingAnimation.setVisibility(View.GONE);
                    getAdapter().notifyItemChanged(position);
                    // Return false to let the OnCompletionListener handle it
                    return false;
                }
            });

            try {
                // Both branches pass the same link, so file URLs and remote links reach the same
                // setDataSource call.
                if(URLUtil.isFileUrl(audioDto.getLinkPreview())){
                    mediaPlayer.setDataSource(audioDto.getLinkPreview());
                }else{
                    mediaPlayer.setDataSource(audioDto.getLinkPreview());
                }
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mediaPlayer) {
                        mediaPlayer.start();
                        ivPlayingAnimation.setVisibility(View.GONE);
                        // Refreshes this row once playback has started, so the bind shows the
                        // pause icon.
                        getAdapter().notifyItemChanged(position);
                    }
                });
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        btnPlayAudio.setImageResource(R.drawable.ic_play);
                        AudioExternalAdapter adapter = getAdapter();
                        adapter.playing = false;
                        adapter.notifyItemChanged(position);
                        // The callback's mediaPlayer parameter hides the field, so the adapter's
                        // player is named through the outer instance.
                        AudioExternalAdapter.this.mediaPlayer.reset(); //resetar media quando completo
                    }
                });
                // Configure and start the MediaPlayer
                mediaPlayer.prepareAsync();
                // The rebind happens on a later layout pass, after clickPlayAudio has moved
                // selectedPosition, so the previously selected row then shows play.
                notifyItemChanged(selectedPosition);

            } catch (Exception e) {
                // Handle IOException or other exceptions
                FirebaseCrashlytics.getInstance().setCustomKey("audioCode", audioDto.getCode());
                FirebaseCrashlytics.getInstance().recordException(e);
                e.printStackTrace();
            }
        }

        /**
         * Gives the generated binding and the player callbacks access to the enclosing adapter.
         */
        final AudioExternalAdapter getAdapter(){
            return AudioExternalAdapter.this;
        }

        @OnClick({R.id.btnPlayAudio, R.id.audioInfoContainer})
        public void clickPlayAudio() {

            // If this row is playing, playback stops; in every other case this row's preview
            // starts. For example, with row 3 playing, tapping row 5 resets the shared player and
            // starts row 5.
            boolean isSamePosition = selectedPosition == position;
            if(mediaPlayer.isPlaying()){
                if(isSamePosition){
                    resetPlayback();
                    playing = false;
                }else
                {
                    startPlayback();
                    playing = true;
                }
            }else{
                startPlayback();
                playing = true;
            }

            // Updated only after startPlayback, so that its refresh of selectedPosition reaches
            // the row that was selected before.
            selectedPosition = position;

            tooltip.dismissTooltip(audioDto, R.id.tv_new_item_tooltip_audio);
        }

    }
}
