/*
 * Once the dialog's player has prepared its source, this enables the playback controls and sizes
 * the seek bar to the track. It then starts playback, swaps the play button image to the pause
 * drawable, and starts the dialog's progress updates.
 */
package b.a.a.v2.listeners;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;

import app.core.DisplayConstants;

import br.com.eltara.free.R;
import br.com.eltara.views.dialog.PreviewAudioDialog;

public class AudioPreparedListener implements MediaPlayer.OnPreparedListener {

    public final PreviewAudioDialog dialog;

    public AudioPreparedListener(PreviewAudioDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {

        dialog.ivAudioPlayerPlay.setEnabled(true);
        dialog.ivAudioPlayerPause.setEnabled(true);
        dialog.rvAudioPlayerContainer.setEnabled(true);
        dialog.rvAudioPlayerContainer.setClickable(true);
        dialog.seekBar.setEnabled(true);
        dialog.seekBar.setClickable(true);

        dialog.handler = new Handler();
        // The seek bar maximum is the duration in milliseconds, so a seek bar progress value can
        // be passed straight to seekTo as a position.
        dialog.seekBar.setMax(mediaPlayer.getDuration());
        dialog.tvTempoTotal.setText(dialog.formatTime(dialog.mediaPlayer.getDuration()));
        dialog.mediaPlayer.start();

        Context context = dialog.activity.getApplicationContext();
        DisplayConstants.getRequestManager(context).load(R.drawable.pause).into(dialog.ivAudioPlayerPlay);
        // This is called after start, so the first progress update reads a position from a playing
        // track.
        dialog.updateProgress();
    }
}
