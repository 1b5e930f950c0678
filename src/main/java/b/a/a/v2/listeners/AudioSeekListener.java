/*
 * Moves the preview dialog's player to the seek bar position the user drags to and refreshes the
 * current-time label.
 */
package b.a.a.v2.listeners;

import android.widget.SeekBar;

import br.com.eltara.views.dialog.PreviewAudioDialog;

public class AudioSeekListener implements SeekBar.OnSeekBarChangeListener {

    public final PreviewAudioDialog dialog;

    public AudioSeekListener(PreviewAudioDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress changes made by code, not by the user, are ignored, so calls to setProgress
        // never trigger a seek.
        if (fromUser) {
            dialog.mediaPlayer.seekTo(progress);
            dialog.tvTempoAtual.setText(dialog.formatTime(dialog.mediaPlayer.getCurrentPosition()));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
