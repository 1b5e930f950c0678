/*
 * Click handler that slides the audio tool view out and stops the tool panel's audio preview
 * unless the preview is visible. The slide-out happens even when no selection callback is set.
 */
package app.ui.audio;

import android.view.View;

import app.billing.ToolPanel;
import app.ui2.AppUtils;

import br.com.eltara.componentes.audio.AudioSelectToolView;

public class SelectToolClickListener implements View.OnClickListener {
  public final AudioSelectToolView toolView;

  public SelectToolClickListener(AudioSelectToolView toolView) {
    this.toolView = toolView;
  }

  @Override
  public void onClick(View v) {
    AppUtils.slideOut(toolView);
    AudioSelectToolView.AudioSelectListener listener = toolView.listener;
    if (listener != null) {
      ToolPanel panel = ((ToolPanel.AudioEditorAction) listener).toolPanel;
      if (!panel.previewVisible) {
        panel.stopAudioPreview();
      }
    }
  }
}
