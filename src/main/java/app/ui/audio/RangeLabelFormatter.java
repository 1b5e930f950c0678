/*
 * Label formatter for the range seek bar that renders each value as a duration; the player
 * argument is not stored.
 */
package app.ui.audio;

import app.ui2.AppUtils;

import br.com.eltara.componentes.audio.AudioPlayer;
import br.com.eltara.componentes.ui.RangeSeekProgressBar;

/**
 * Formats range labels as durations
 */
public class RangeLabelFormatter implements RangeSeekProgressBar.OnTextChangeListener<Integer> {

  public RangeLabelFormatter(AudioPlayer player) {
  }

  @Override
  public String formatValue(Number value) {
    // The value must be an Integer, or the cast throws.
    return AppUtils.formatDuration((Integer) value);
  }
}
