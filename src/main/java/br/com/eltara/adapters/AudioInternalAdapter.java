/*
 * Lists audio entries in a RecyclerView, mixes in native ad rows for free-plan users, and plays a
 * chosen entry through one shared MediaPlayer. Rows come from items, or from filteredItems once
 * filter has been called, and getItemCount, getItemViewType and onBindViewHolder all read
 * whichever list is active. getItemViewType decides whether a row is an ad (type 1) or audio (type
 * 2). It may also insert or remove ads, but it defers each such change to settleAfterLayout so
 * that the change happens outside a layout pass. Each audio row's holder starts and stops
 * playback, and the adapter-wide playingPosition and playing fields tell onBindViewHolder which
 * row shows the pause icon.
 */
package br.com.eltara.adapters;

import android.content.ContentUris;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.billing.AuthManager;
import app.billing.NativeAdManager;
import app.ui.gallery.Callback;
import app.ui.gallery.NativeAdViewHolder;
import app.ui2.AppUtils;

import br.com.eltara.AudioActivity;
import br.com.eltara.free.R;
import br.com.eltara.models.AudioDTO;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.ads.nativead.NativeAd;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.ListIterator;

public class AudioInternalAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Holds AudioDTO entries and NativeAd objects side by side; anything that is not a NativeAd is
     * cast to AudioDTO when it is read.
     */
    public List<Object> items = new ArrayList<>();

    /**
     * Null until filter runs; from then on it replaces items as the list the adapter shows.
     */
    public List<Object> filteredItems = null;

    public Context context;
    public Callback audioCallback;
    public NativeAdManager nativeAdProvider;
    /**
     * Created in the constructor and shared by every row; each new playback resets this player
     * rather than making a new one.
     */
    public MediaPlayer mediaPlayer;

    /**
     * Adapter position of the row last clicked for playback, or -1 before any click; together with
     * playing it picks the row that shows the pause icon.
     */
    public int playingPosition = -1;
    public boolean playing = false;

    @Override
    public int getItemCount() {
        if (filteredItems != null) {
            return filteredItems.size();
        }
        return items.size();
    }

    public void filter(String query) {
        // Rebuilt from items on every call and never holds ads at first, so getItemViewType places
        // fresh ads in the filtered list. Example: items [a, ad, b] with a blank query gives [a,
        // b].
        filteredItems = new ArrayList<>();
        for (Object item: items) {
            if (!(item instanceof NativeAd)) {
                // A null or blank query keeps every audio row. Otherwise the lower-cased query is tested as a
                // substring of the lower-cased name.
                if (query == null || query.trim().isEmpty() || ((AudioDTO)item).getName().toLowerCase().contains(query.toLowerCase())) {
                    filteredItems.add(item);
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * True while settleAfterLayout asks a view type again: getItemViewType may then change the
     * lists, since no layout pass is running.
     */
    public boolean settling = false;

    /**
     * RecyclerView asks view types inside its layout pass, where the lists must not change unseen.
     * This asks the type of position again once the pass is over, lets the ad placement change the
     * list there, and redraws it.
     */
    public void settleAfterLayout(final int position) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The lists may have shrunk between posting and running, so positions past the end
                // are skipped.
                if (position < getItemCount()) {
                    // While settling is true, getItemViewType applies its change instead of
                    // scheduling another pass.
                    settling = true;
                    getItemViewType(position);
                    settling = false;
                    // The whole list is redrawn because an insertion or removal shifts every later
                    // position.
                    notifyDataSetChanged();
                }
            }
        });
    }

    // For free users a native ad is placed on every seventh row; ads found elsewhere are dropped.
    @Override
    public int getItemViewType(int position) {
        // isTrial is true only for a user who is not standard and is on the free plan; every other
        // user gets no ads.
        boolean isStandardUser = AuthManager.isStandardUser();
        final boolean isTrial = !isStandardUser && AuthManager.isFreePlan();
        int adGap = 7;
        // Example: position 6 gives (6 + 1) % 7 == 0, so rows 6, 13, 20 and so on are ad slots,
        // while position 5 is not.
        final boolean needAdSection = (position + 1) % adGap == 0;
        // mustShowNativeAd only says the provider has an ad ready; shouldShowNativeAd says the row
        // already holds one.
        boolean mustShowNativeAd = nativeAdProvider != null && nativeAdProvider.hasNativeAd();

        if (filteredItems != null) {
            boolean shouldShowNativeAd = filteredItems.get(position) instanceof NativeAd;

            if (isTrial) {
                // An ad that already sits in an ad slot is kept, and the list is left untouched.
                if (needAdSection && mustShowNativeAd && shouldShowNativeAd) {
                    return 1;
                }

                if (shouldShowNativeAd && !needAdSection) {
                    if (!settling) { settleAfterLayout(position); return 1; }
                    // After the removal the next entry moves up into this position; needAdSection
                    // is false here, so the call ends by returning 2.
                    filteredItems.remove(position);
                }

                // Inserting an ad here shifts every later entry down by one, so the item count
                // grows, once the layout pass is over (settleAfterLayout).
                if (needAdSection && mustShowNativeAd) {
                    // Outside settling the row still reports audio (2), which matches the list as
                    // it stands until the insertion runs.
                    if (!settling) { settleAfterLayout(position); return 2; }
                    NativeAd nativeAd = nativeAdProvider.getNativeAd();
                    filteredItems.add(position, nativeAd);
                    return 1;
                }
            } else {
                // For users without ads, any ad found at this position is removed on the deferred
                // pass.
                if (shouldShowNativeAd) {
                    if (!settling) { settleAfterLayout(position); return 1; }
                    filteredItems.remove(position);
                }
            }
            return 2;
        }

        // The same rules as above, applied to the full list when no filter is active.
        boolean shouldShowNativeAd = items.get(position) instanceof NativeAd;
        if (isTrial) {
            if (needAdSection && mustShowNativeAd && shouldShowNativeAd) {
                return 1;
            }

            if (shouldShowNativeAd && !needAdSection) {
                if (!settling) { settleAfterLayout(position); return 1; }
                items.remove(position);
            }

            if (needAdSection && mustShowNativeAd) {
                if (!settling) { settleAfterLayout(position); return 2; }
                NativeAd nativeAd = nativeAdProvider.getNativeAd();
                items.add(position, nativeAd);

                return 1;
            }
        } else {
            if (shouldShowNativeAd) {
                if (!settling) { settleAfterLayout(position); return 1; }
                items.remove(position);
            }
        }
        return 2;
    }

    @Override
    public void onBindViewHolder(
            @NonNull RecyclerView.ViewHolder holder,
            int position) {

        // The type is worked out again here rather than taken from the holder; inside the layout
        // pass it leaves the list as it is.
        int viewType = getItemViewType(position);
        // Ad rows take their NativeAd from the active list; onCreateViewHolder made this holder
        // for type 1.
        if (viewType == 1) {
            NativeAdViewHolder nvh = (NativeAdViewHolder) holder;
            if (filteredItems != null) {
                nvh.bindAd((NativeAd) filteredItems.get(position));
            } else {
                nvh.bindAd((NativeAd) items.get(position));
            }
        } else {
            AudioLocalViewHolder audioHolder = (AudioLocalViewHolder) holder;

            // The position is stored so that the holder's click handlers can compare it with
            // playingPosition.
            audioHolder.position = position;
            if (filteredItems != null) {
                audioHolder.audio = (AudioDTO) filteredItems.get(position);
            } else {
                audioHolder.audio = (AudioDTO) items.get(position);
            }

            audioHolder.audioTitle.setText(audioHolder.audio.getName());
            audioHolder.audioTime.setText(AppUtils.formatDuration(audioHolder.audio.getDuration()));

            // The add button always shows the same icon; it carries no state.
            audioHolder.btnDownloadAudio.setImageResource(R.drawable.ic_add_audio_project);

            // Only the row at playingPosition with playing set shows pause, and every other row
            // shows play. tintIcon runs after each setImageResource because it tints whichever
            // drawable the button holds at that moment.
            if (playingPosition == position) {
                if (playing) {
                    audioHolder.btnPlayAudio.setImageResource(R.drawable.ic_pause_circle_filled);
                    audioHolder.tintIcon(audioHolder.btnPlayAudio);
                } else {
                    audioHolder.btnPlayAudio.setImageResource(R.drawable.ic_play);
                    audioHolder.tintIcon(audioHolder.btnPlayAudio);
                }
            } else {
                audioHolder.btnPlayAudio.setImageResource(R.drawable.ic_play);
                audioHolder.tintIcon(audioHolder.btnPlayAudio);
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(
            @NonNull ViewGroup parent,
            int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Type 1 inflates the ad layout that NativeAdManager names; any other type gets an audio
        // row.
        if (viewType == 1) {
            return new NativeAdViewHolder(inflater.inflate(
                    NativeAdManager.getLayoutId(),
                    parent,
                    false));
        }

        return new AudioLocalViewHolder(inflater.inflate(
                R.layout.audio_item,
                parent,
                false));
    }

    public AudioInternalAdapter(Callback audioCallback, Context context, NativeAdManager nativeAdManager) {
        this.mediaPlayer = new MediaPlayer();

        this.audioCallback = audioCallback;
        this.context = context;
        this.nativeAdProvider = nativeAdManager;
    }

    /**
     * Holds one audio row; as an inner class, its handlers read and write the adapter's player,
     * playingPosition and playing directly.
     */
    public class AudioLocalViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.btnPlayAudio)
        public ImageView btnPlayAudio;

        @BindView(R.id.btnDownloadAudio)
        public ImageView btnDownloadAudio;

        @BindView(R.id.textViewAudioTitle) public TextView audioTitle;
        @BindView(R.id.textViewTotalAudioTime) public TextView audioTime;

        @BindView(R.id.audio_playing_animation) public ImageView ivPlayingAnimation;

        public int position;
        public AudioDTO audio;

        public AudioLocalViewHolder(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        /**
         * Local entries are tinted green and other entries grey; onBindViewHolder must have set
         * audio first.
         */
        public final void tintIcon(ImageView icon) {
            if (audio.isLocal()) {
                DrawableCompat.setTint(icon.getDrawable(),
                        ContextCompat.getColor(icon.getContext(), R.color.padraoGreenLogo)
                );
            } else {
                DrawableCompat.setTint(icon.getDrawable(),
                        ContextCompat.getColor(icon.getContext(), R.color.audio_grey_icons)
                );
            }
        }

        @OnClick
        public void clickplayAudio() {
            // Example: if row 5 is playing and row 5 is tapped, playback stops and playing becomes
            // false. If row 2 is tapped instead, or nothing is playing, startPlayback plays the
            // tapped entry and playing becomes true.
            boolean clickingCurrentAudio = playingPosition == position;

            if (mediaPlayer.isPlaying()) {
                if (clickingCurrentAudio) {
                    stopPlayback();
                    playing = false;
                } else {
                    startPlayback();
                    playing = true;
                }
            } else {
                startPlayback();
                playing = true;
            }

            // This is set only after startPlayback, so the notifyItemChanged(playingPosition)
            // inside it redraws the previously playing row; the new row is redrawn once the player
            // is prepared.
            playingPosition = position;
        }

        public final void startPlayback() {
            // reset returns the player to its idle state, which MediaPlayer requires before
            // setDataSource can be called again.
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
            } else {
                mediaPlayer.reset();
            }

            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            try {
                // The entry's code is parsed as the numeric id of a MediaStore audio row. A
                // non-numeric code raises NumberFormatException, which is a kind of
                // IllegalArgumentException and is caught below.
                Uri uri = ContentUris.withAppendedId(
                        android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                        Long.parseLong(audio.getCode()));

                mediaPlayer.setDataSource(context, uri);
                // The loading animation is shown only for entries that are not local, and
                // onPrepared hides it again.
                if (!audio.isLocal())
                    ivPlayingAnimation.setVisibility(View.VISIBLE);

                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mp.start();
                        ivPlayingAnimation.setVisibility(View.GONE);
                        // Redraws this row so that onBindViewHolder shows the pause icon;
                        // getAdapter is used because this code runs inside an anonymous listener.
                        getAdapter().notifyItemChanged(position);
                    }
                });

                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // At the end of the track the icon goes back to play and the player
                        // returns to idle; playing and playingPosition are left unchanged.
                        btnPlayAudio.setImageResource(R.drawable.ic_play);
                        mediaPlayer.reset();
                    }
                });

                // Preparation runs asynchronously, so playback starts in onPrepared and not here.
                mediaPlayer.prepareAsync();
                notifyItemChanged(playingPosition);

            } catch (IOException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }

        public void stopPlayback() {
            // Stops the player only when it is running and this row is the current one; the
            // current row is redrawn either way.
            if (mediaPlayer.isPlaying() && (position == playingPosition)) {
                mediaPlayer.stop();
            }
            notifyItemChanged(playingPosition);
        }

        @OnClick(R.id.btnDownloadAudio)
        public void downloadOrAddAudio(ImageView icon) {
            // playing is cleared before stopPlayback so that the redraw it triggers shows the play
            // icon. The entry is then handed to the activity, which audioCallback must be.
            getAdapter().playing = false;

            stopPlayback();
            ((AudioActivity) audioCallback).playAudio(audio);
        }

        /**
         * Returns the enclosing adapter, because a plain this inside an anonymous listener would
         * refer to the listener.
         */
        final AudioInternalAdapter getAdapter() {
            return AudioInternalAdapter.this;
        }
    }

    public class SortableArrayList<T> extends ArrayList<T> {
        public SortableArrayList() {
        }
        @Override
        public void sort(@Nullable Comparator<? super T> comparator) {
            // Sorts a copy of the elements as an array, then writes them back in order through a
            // list iterator, so the list object and its size stay the same. A null comparator
            // sorts by natural order, which the elements must then support.
            T[] a = (T[]) toArray();

            Arrays.sort(a, comparator);

            ListIterator<T> ti = listIterator();
            for (T aa : a) {
                ti.next();
                ti.set(aa);
            }
        }
    }
}
