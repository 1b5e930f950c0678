/*
 * Click handler that stops the player, but only when audio is loaded and playback is not already
 * stopped.
 */
package app.ui.audio;

import android.view.View;

import br.com.eltara.componentes.audio.AudioPlayer;

public class PauseClickListener implements View.OnClickListener {
  public final AudioPlayer player;

  public PauseClickListener(AudioPlayer player) {
    this.player = player;
  }

  @Override
  public void onClick(View v) {
    if (player.currentAudio != null && !player.stopped) {
      this.player.stop();
    }
  }
}
