/*
 * Click handler that stops the tool view's player and then asks the audio editor action to open
 * audio selection again.
 */
package app.ui.audio;

import android.view.View;

import app.billing.ToolPanel;

import br.com.eltara.componentes.audio.AudioPlayer;
import br.com.eltara.componentes.audio.AudioSelectToolView;

public class ResetClickListener implements View.OnClickListener {
  public final AudioPlayer player;

  public ResetClickListener(AudioPlayer player) {
    this.player = player;
  }

  @Override
  public void onClick(View v) {
    // Nothing happens without a player listener; when present it must be an AudioPlayerCallback.
    if (player.listener != null) {
      AudioPlayerCallback listener = (AudioPlayerCallback) player.listener;
      // Stops playback before the audio picker is opened.
      listener.toolView.player.stop();

      AudioSelectToolView.AudioSelectListener callback = listener.toolView.listener;
      if (callback != null) {
        ((ToolPanel.AudioEditorAction) callback).onSelectAudio();
      }
    }
  }
}
