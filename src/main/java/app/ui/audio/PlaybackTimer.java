/*
 * Countdown timer that drives playback progress; it restarts itself on finish, so it keeps ticking
 * until cancelled. Each tick while playing keeps playback within the seek bar's selected range and
 * updates the seek bar and time label.
 */
package app.ui.audio;

import android.os.CountDownTimer;

import app.ui2.AppUtils;

import br.com.eltara.componentes.audio.AudioPlayer;

public class PlaybackTimer extends CountDownTimer {
  public final AudioPlayer player;

  public PlaybackTimer(AudioPlayer player, long millisInFuture, long countDownInterval) {
    super(millisInFuture, countDownInterval);
    this.player = player;
  }

  @Override
  public void onFinish() {
    start();
  }

  @Override
  public void onTick(long millisUntilFinished) {
    if (player.playing) {
      if (player.mediaPlayer.getCurrentPosition() >= player.seekBar.getSelectedMaxValue().intValue()) {
        // With enabledFlag set, reaching the range end jumps back to the range start; otherwise
        // playback stops and the timer cancels itself.
        if (player.enabledFlag) {
          player.mediaPlayer.seekTo(player.seekBar.getSelectedMinValue().intValue());
        } else {
          player.stop();
          cancel();
          return;
        }
      }
      // SeekBarListener sets startOnLoad while the user drags the seek bar, so ticks then leave
      // the thumb and label alone.
      if (!player.startOnLoad) {
        player.seekBar.setProgress(player.mediaPlayer.getCurrentPosition());
        player.currentTimeView.setText(AppUtils.formatDuration(player.mediaPlayer.getCurrentPosition()));
      }
    }
  }
}
