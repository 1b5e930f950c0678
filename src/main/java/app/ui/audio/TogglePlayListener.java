/*
 * Click handler that pauses the player while it is playing and resumes it otherwise; clicks are
 * ignored while no audio is loaded.
 */
package app.ui.audio;

import android.view.View;

import br.com.eltara.componentes.audio.AudioPlayer;

/** Toggles between pause and resume */
public class TogglePlayListener implements View.OnClickListener {
  public final AudioPlayer player;

  public TogglePlayListener(AudioPlayer player) {
    this.player = player;
  }

  @Override
  public void onClick(View v) {
    if (player.currentAudio != null) {
      if (player.playing) {
        player.pause();
      } else {
        player.resume();
      }
    }
  }
}
