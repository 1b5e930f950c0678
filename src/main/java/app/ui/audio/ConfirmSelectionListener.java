/*
 * Click handler that slides the audio selection tool view out and stops the tool panel's audio
 * preview unless that preview is visible.
 */
package app.ui.audio;

import android.view.View;

import app.billing.ToolPanel;
import app.ui2.AppUtils;

import br.com.eltara.componentes.audio.AudioPlayer;
import br.com.eltara.componentes.audio.AudioSelectToolView;

public class ConfirmSelectionListener implements View.OnClickListener {
    public final AudioPlayer player;

    public ConfirmSelectionListener(AudioPlayer player) {
        this.player = player;
    }

    @Override
    public void onClick(View view) {
        // Requires the player's listener to be an AudioPlayerCallback and the tool view's
        // listener, when set, to be a ToolPanel.AudioEditorAction.
        AudioPlayerCallback listener = (AudioPlayerCallback) player.listener;
        AppUtils.slideOut(listener.toolView);
        AudioSelectToolView.AudioSelectListener callback = listener.toolView.listener;
        if (callback != null) {
            ToolPanel panel = ((ToolPanel.AudioEditorAction) callback).toolPanel;
            if (!panel.previewVisible) {
                panel.stopAudioPreview();
            }
        }
    }
}
