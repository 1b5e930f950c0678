/*
 * Seek bar callbacks that update the time label as progress changes. When a user drag ends during
 * playback, they seek the media player to the new position and restart the progress timer.
 * startOnLoad is held true for the length of the drag.
 */
package app.ui.audio;

import android.widget.SeekBar;

import app.ui2.AppUtils;

import br.com.eltara.componentes.audio.AudioPlayer;

/**
 * SeekBar callback
 */
public class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
  public final AudioPlayer player;
  /**
   * Whether the latest progress change came from the user; read when the drag ends.
   */
  public boolean fromUser;

  public SeekBarListener(AudioPlayer player) {
    this.player = player;
    this.fromUser = false;
  }

  @Override
  public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    this.fromUser = fromUser;
    player.currentTimeView.setText(AppUtils.formatDuration(progress));
  }

  @Override
  public void onStartTrackingTouch(SeekBar seekBar) {
    player.startOnLoad = true;
  }

  @Override
  public void onStopTrackingTouch(SeekBar seekBar) {
    if (player.playing && fromUser) {
      player.mediaPlayer.seekTo(seekBar.getProgress());
      player.progressTimer.start();
    }
    player.startOnLoad = false;
  }
}
