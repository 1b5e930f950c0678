/*
 * Range-change callback that holds the player and declares no methods beyond its constructor.
 */
package app.ui.audio;

import br.com.eltara.componentes.audio.AudioPlayer;
import br.com.eltara.componentes.ui.RangeSeekProgressBar;

/**
 * Range change callback
 */
public class SeekRangeListener implements RangeSeekProgressBar.OnRangeSeekBarChangeListener<Integer> {
  public final AudioPlayer player;

  public SeekRangeListener(AudioPlayer player) {
    this.player = player;
  }

}
