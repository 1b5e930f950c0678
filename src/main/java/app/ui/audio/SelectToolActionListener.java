/*
 * Click handler that forwards to the tool view's selection callback, which must be a
 * ToolPanel.AudioEditorAction, to open audio selection; with no callback set, the click does
 * nothing.
 */
package app.ui.audio;

import android.view.View;

import app.billing.ToolPanel;

import br.com.eltara.componentes.audio.AudioSelectToolView;

public class SelectToolActionListener implements View.OnClickListener {
    public final AudioSelectToolView toolView;

    public SelectToolActionListener(AudioSelectToolView toolView) {
        this.toolView = toolView;
    }

    @Override
    public void onClick(View view) {
        AudioSelectToolView.AudioSelectListener listener = toolView.listener;
        if (listener != null) {
            ((ToolPanel.AudioEditorAction) listener).onSelectAudio();
        }
    }
}
