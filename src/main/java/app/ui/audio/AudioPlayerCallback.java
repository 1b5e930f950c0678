/*
 * Player listener that only carries its tool view; the click listeners cast AudioPlayer.listener
 * to this class to reach that view and its selection callback.
 */
package app.ui.audio;

import br.com.eltara.componentes.audio.AudioPlayer;
import br.com.eltara.componentes.audio.AudioSelectToolView;

public class AudioPlayerCallback implements AudioPlayer.AudioPlayerListener {
    public final AudioSelectToolView toolView;


    public AudioPlayerCallback(AudioSelectToolView toolView) {
        this.toolView = toolView;
    }
}
