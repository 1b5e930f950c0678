/*
 * A compound view that plays one Audio through a MediaPlayer and shows its title, elapsed and
 * total times, and a seek bar that can also hold a selected min/max range. loadAudio replaces the
 * player and prepares it asynchronously. Only after the prepared callback sets prepared can play
 * start playback; updateDisplay then resets the bar and seeks to the range start. play, pause,
 * resume and stop share the playing and stopped flags; play starts progressTimer and pause and
 * stop cancel it. clearAudio tears the player down and, through the listener, sends the owning
 * AudioSelectToolView back to its selection screen.
 */
package br.com.eltara.componentes.audio;

import android.content.Context;
import android.content.res.TypedArray;
import android.media.MediaPlayer;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.ui.audio.AudioPlayerCallback;
import app.ui.audio.ConfirmSelectionListener;
import app.ui.audio.PauseClickListener;
import app.ui.audio.PlayClickListener;
import app.ui.audio.PlaybackTimer;
import app.ui.audio.RangeLabelFormatter;
import app.ui.audio.ResetClickListener;
import app.ui.audio.SeekBarListener;
import app.ui.audio.SeekRangeListener;
import app.ui.audio.TogglePlayListener;
import app.billing.ToolPanel;
import app.ui2.AppUtils;
import app.media.VideoFileUtils;

import app.core.AudioPlayerAttrs;

import br.com.eltara.componentes.ui.RangeSeekProgressBar;
import br.com.eltara.free.R;

import com.talranix.eltara.core.beans.Audio;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class AudioPlayer extends RelativeLayout {

    public ImageButton playButton, stopButton, removeButton, closeButton, configButton;
    public TextView titleView, currentTimeView, totalTimeView;
    public RangeSeekProgressBar<Integer> seekBar;
    public CountDownTimer progressTimer;
    /**
     * Read from XML attributes in the constructor and applied to the close and remove buttons on
     * every onLayout.
     */
    public boolean closeVisible, removeVisible;
    public boolean rangeEnabled = false, showConfig = true;
    public MediaPlayer mediaPlayer;
    /**
     * These flags are not simple opposites. After pause both are false, and after stop only
     * stopped is true. resume uses stopped to decide whether the released player must be loaded
     * again.
     */
    public boolean playing = false, stopped = true;
    public boolean startOnLoad = false;
    /**
     * Range bounds in the same millisecond units passed to seekTo. updateDisplay copies them to
     * the bar, and clearAudio zeroes them.
     */
    public int selectedMin, selectedMax;
    public Audio currentAudio;
    public AudioPlayerListener listener;
    public boolean enabledFlag = true;
    /**
     * False from loadAudio until onPrepared fires. play ignores calls while it is false.
     */
    public boolean prepared = false;

    public AudioPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        prepared = false;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.audio_player, this);

        // When attrs is null (view built in code), the fields keep their Java defaults, so close
        // and remove start hidden. When the view comes from XML but omits an attribute, close and
        // remove default to visible.
        if (attrs != null) {
            // The indexes 0 to 3 below are positions inside the AudioPlayerAttrs.attrsFirst array.
            // The finally block recycles the TypedArray even if a read throws.
            TypedArray a = context.obtainStyledAttributes(attrs, AudioPlayerAttrs.attrsFirst, 0, 0);

            try {
                closeVisible = a.getBoolean(0, true);
                removeVisible = a.getBoolean(1, true);
                showConfig = a.getBoolean(2, true);
                rangeEnabled = a.getBoolean(3, false);
            } finally {
                a.recycle();
            }
        }

        // Created once and reused across plays. play starts it, and pause and stop cancel it.
        progressTimer = new PlaybackTimer(this, 100L, 1L);
        closeButton = this.findViewById(R.id.closeAudio);
        removeButton = this.findViewById(R.id.removerAudio);
        configButton = this.findViewById(R.id.configAudio);
        playButton = this.findViewById(R.id.audioPlayerPlay);
        stopButton = this.findViewById(R.id.audioPlayerStop);
        titleView = this.findViewById(R.id.tv_audio_title);
        RelativeLayout layoutAudioPlayer = this.findViewById(R.id.layoutAudioPlayer);

        seekBar = this.findViewById(R.id.seekBarTimePlayer);
        // The bar stays disabled at construction, and clearAudio disables it again.
        seekBar.setEnabled(false);
        // Must come after the attribute read, because rangeEnabled is only set there.
        seekBar.setFlatStyle(rangeEnabled);


        seekBar.setOnSeekBarChangeListener(new SeekBarListener(this));
        seekBar.setOnRangeSeekBarChangeListener(new SeekRangeListener(this));

        seekBar.setOnTextChangeListener(new RangeLabelFormatter(this));

        // The editor preview gets no click listeners, no time views and no MediaPlayer, so
        // currentTimeView and totalTimeView stay null there.
        if (!isInEditMode()) {

            closeButton.setOnClickListener(new ConfirmSelectionListener(this));
            removeButton.setOnClickListener(new PlayClickListener(this));
            configButton.setOnClickListener(new ResetClickListener(this));
            playButton.setOnClickListener(new TogglePlayListener(this));
            stopButton.setOnClickListener(new PauseClickListener(this));

            titleView.setText("");

            totalTimeView = (TextView) findViewById(R.id.txAudioTempoTotal);
            currentTimeView = (TextView) findViewById(R.id.txAudioTempoAtual);

            // Creates an empty player with no data source, so mediaPlayer is non-null before any
            // audio is chosen. prepared stays false, so play does nothing yet.
            loadAudio(null,false);
        }
    }

    /**
     * Any previous player is released before a new looping one is built. The callbacks are
     * registered before setDataSource and prepareAsync, so the prepared event cannot be missed.
     * The title is set at once, but the bar and duration are filled only when onPrepared runs
     * later. With null audio nothing is prepared and prepared stays false.
     */
    public final void loadAudio(Audio audio,final boolean playOnPrepare) {
        prepared = false;
        this.currentAudio = audio;

        if (mediaPlayer != null) {
            mediaPlayer.release();
        }

        mediaPlayer = new MediaPlayer();
        // With looping on, playback wraps back to the start at the end of the track.
        mediaPlayer.setLooping(true);

        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                stop();
            }
        });

        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                prepared = true;
                // This must run after preparation, because updateDisplay reads getDuration for the
                // seek bar maximum.
                updateDisplay(audio);
                if (playOnPrepare) {
                    play();
                }
            }
        });

        if (audio != null) {
            try {
                mediaPlayer.setDataSource(getContext(), audio.uri);
                mediaPlayer.prepareAsync();
            } catch (Exception e) {
                e.printStackTrace();
                FirebaseCrashlytics.getInstance().recordException(e);
            }

            Log.i("Zoe", "AUDIO TITULO: " + audio.fileName);
            setTitulo(audio.fileName);
        }
    }

    /**
     * The playing guard makes repeated calls no-ops. stopped stays false, so a later resume keeps
     * this player instead of reloading.
     */
    public void pause() {
        if (playing) {
            playing = false;
            mediaPlayer.pause();
            playButton.setImageResource(R.drawable.play);
            progressTimer.cancel();
        }
    }

    /**
     * The bar progress is read first so the position survives a reload. After a pause at 5000 ms,
     * stopped is false, so the code calls seekTo(5000) and play, and playback continues there.
     * After stop, the player was released, so loadAudio rebuilds it with playOnPrepare set. The
     * play call here is then ignored because prepared is false, and playback starts from the
     * prepared callback at the range start.
     */
    public void resume() {
        if (currentAudio != null) {
            int progress = seekBar.getProgress();
            if (stopped) {
                loadAudio(currentAudio,true);
            }
            mediaPlayer.seekTo(progress);
            seekBar.setProgress(progress);
            play();
        }
    }

    /**
     * With null audio, the view resets to an empty title, zero times, a bar maximum of 1 and a
     * 0..0 range. Otherwise the total-time label uses audio.durationMillis, while the bar maximum
     * comes from the player. The null check on mediaPlayer matters when clearAudio calls this
     * after nulling the player.
     */
    public final void updateDisplay(Audio audio) {
        titleView.setText(audio == null ? "" : audio.fileName);

        currentTimeView.setText(AppUtils.formatDuration(0));
        totalTimeView.setText(AppUtils.formatDuration(audio == null ? 0 : audio.durationMillis));


        seekBar.setMax(audio == null ? 1 : mediaPlayer.getDuration());
        seekBar.setSelectedMinValue(audio == null ? 0 : selectedMin);
        seekBar.setSelectedMaxValue(audio == null ? 0 : selectedMax);
        seekBar.setProgress(audio == null ? 0 : selectedMin);
        if (mediaPlayer != null) {
            mediaPlayer.seekTo(seekBar.getSelectedMinValue());
        }
    }

    /**
     * Returns false and changes nothing when no audio is loaded. The player is released and nulled
     * first, so updateDisplay skips its seek and stop skips a second release. The listener must be
     * an AudioPlayerCallback, and its tool view's listener must be a ToolPanel.AudioEditorAction,
     * or the casts throw.
     */
    public boolean clearAudio() {

        if (currentAudio != null) {
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }

            this.currentAudio = null;
            selectedMin = 0;
            selectedMax = 0;
            updateDisplay(null);
            stop();

            seekBar.setEnabled(false);

            invalidate();
            requestLayout();

            if (listener != null) {
                AudioPlayerCallback callback = (AudioPlayerCallback) listener;
                AudioSelectToolView toolView = callback.toolView;
                toolView.selectedAudio = null;
                toolView.swapViews();
                callback.toolView.player.stop();
                AudioSelectToolView.AudioSelectListener audioListener = callback.toolView.listener;
                if (audioListener != null) {
                    ((ToolPanel.AudioEditorAction) audioListener).onRemoveAudio();
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Runs only when the player is prepared and not already playing. It clears stopped so the next
     * resume does not reload, and it switches the button to the pause icon.
     */
    public final synchronized void play() {
        if (prepared && !playing) {

            playing = true;
            stopped = false;
            mediaPlayer.start();

            playButton.setImageResource(R.drawable.pause);

            progressTimer.start();
        }
    }

    /**
     * Runs only when not already stopped. Because the player is released here, the next resume has
     * to go through loadAudio. The time label and bar return to the selected range start.
     */
    public void stop() {
        if (!stopped) {

            playing = false;
            stopped = true;

            if (mediaPlayer != null) {
                mediaPlayer.release();
            }

            playButton.setImageResource(R.drawable.play);

            currentTimeView.setText(AppUtils.formatDuration(seekBar.getSelectedMinValue()));
            seekBar.setProgress(seekBar.getSelectedMinValue());

            progressTimer.cancel();
        }
    }

    public Audio getAudioAtual() {
        return this.currentAudio;
    }

    public TextView getTxTitulo() {
        return titleView;
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The remove button is hidden when removeVisible is false, or, outside the editor preview,
        // when no audio is loaded.
        removeButton.setVisibility((!removeVisible || (!isInEditMode() && currentAudio == null)) ? RelativeLayout.INVISIBLE : RelativeLayout.VISIBLE);

        configButton.setVisibility(showConfig ? RelativeLayout.VISIBLE : RelativeLayout.INVISIBLE);

        closeButton.setVisibility(closeVisible ? RelativeLayout.VISIBLE : RelativeLayout.INVISIBLE);

        // The title ends at the start of the first enabled button in this order: remove, then
        // config, then stop. For example, with removeVisible false and showConfig true, the anchor
        // is configAudio.
        int id = removeVisible ? R.id.removerAudio : (showConfig ? R.id.configAudio : R.id.audioPlayerStop);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) titleView.getLayoutParams();
        params.addRule(RelativeLayout.START_OF, id);

        if (currentAudio != null) {
            // The play button is tinted white while audio is loaded and grey otherwise, and this
            // is re-checked on each layout pass.
            playButton.setColorFilter(VideoFileUtils.getColorCompat(getContext(), R.color.colorTextoBranco));
        } else {
            playButton.setColorFilter(VideoFileUtils.getColorCompat(getContext(), R.color.corCinzaDesativado));
        }


        super.onLayout(changed, left, top, right, bottom);
    }


    public void setAudioPlayerListener(AudioPlayerListener listener) {
        this.listener = listener;
    }

    /**
     * Passed straight to the seek bar as its minimum range. AudioSelectToolView sets it to 2000.
     */
    public void setMinTrim(int minTrim) {
        seekBar.setMinRange(minTrim);
    }

    /**
     * Visibility changes at once. requestLayout makes onLayout recompute the title anchor, which
     * depends on showConfig.
     */
    public void setShowConfig(boolean showConfig) {
        this.showConfig = showConfig;
        configButton.setVisibility(showConfig ? RelativeLayout.VISIBLE : RelativeLayout.INVISIBLE);
        invalidate();
        requestLayout();
    }

    public void setTitulo(String titulo) {
        this.titleView.setText(titulo);
    }

    public interface AudioPlayerListener {
    }
}
