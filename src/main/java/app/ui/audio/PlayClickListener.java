/*
 * Click handler that calls clearAudio on the player, with no check of playback state.
 */
package app.ui.audio;

import android.view.View;

import br.com.eltara.componentes.audio.AudioPlayer;

public class PlayClickListener implements View.OnClickListener {
  public final AudioPlayer player;

  public PlayClickListener(AudioPlayer player) {
    this.player = player;
  }

  @Override
  public void onClick(View v) {
    player.clearAudio();
  }
}
