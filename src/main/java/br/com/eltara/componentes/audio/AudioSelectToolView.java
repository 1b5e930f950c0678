/*
 * A panel that holds, in one parent, either a "select audio" group or an AudioPlayer, and shows
 * the player only while selectedAudio is set. The constructor wires the close button, the player
 * (with a 2000 minimum trim and an AudioPlayerCallback pointing back here) and the select group.
 * clearSelection and the player's clearAudio both return the panel to the select group and report
 * the removal to the AudioSelectListener.
 */
package br.com.eltara.componentes.audio;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import app.ui.audio.AudioPlayerCallback;
import app.ui.audio.SelectToolActionListener;
import app.ui.audio.SelectToolClickListener;
import app.billing.ToolPanel;

import br.com.eltara.free.R;

import com.talranix.eltara.core.beans.Audio;

public class AudioSelectToolView extends RelativeLayout {

    public AudioSelectListener listener;

    public AudioPlayer player;
    public ViewGroup container;
    public RelativeLayout selectGroup; // Elemento inicial da tela

    public Audio selectedAudio = null;

    /*Construtores*/
    public AudioSelectToolView(Context context, AttributeSet attrs) {
        super(context, attrs);
        RelativeLayout.inflate(getContext(), R.layout.tool_select_audio, this);

        if (!isInEditMode()) {
            // [1] Botao de Fechar
            ImageButton closeButton = findViewById(R.id.closeAudioSelect);
            closeButton.setOnClickListener(new SelectToolClickListener(this));

            // [2] Player de Audio
            player = findViewById(R.id.audioPlayerSelected);
            // The bar's minimum range, in the same millisecond units the player uses for seeking.
            player.setMinTrim(2000);

            // swapViews adds and removes both children on this parent. ViewGroup.removeView
            // ignores a view that is not currently its child.
            container = (ViewGroup) player.getParent();
            player.setAudioPlayerListener(new AudioPlayerCallback(this));

            // [3] Plano de Fundo
            selectGroup = findViewById(R.id.grupoSelecioneAudio);
            selectGroup.setOnClickListener(new SelectToolActionListener(this));
        }
    }

    // Muda a visualizacao caso seja adicionado um novo audio para ser editado
    public final void swapViews() {
        // Does nothing in the editor preview, where selectGroup stays null. Removing both views
        // and then adding one leaves exactly one of them in container, appended as its last child.
        if (selectGroup != null) {
            container.removeView(selectGroup);
            container.removeView(player);

            if (selectedAudio != null) {
                container.addView(player);
            } else {
                container.addView(selectGroup);
            }
        }
    }

    /**
     * The view swap and the listener call happen only when the player actually had audio to clear.
     * Otherwise only selectedAudio is reset.
     */
    public void clearSelection() {
        selectedAudio = null;
        if (player.clearAudio()) {
            swapViews();

            if (listener != null) {
                listener.onRemoveAudio();
            }
        }
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    public void setAudioListener(AudioSelectListener audListener) {
        this.listener = audListener;
    }

    public interface AudioSelectListener {
        void onSelectAudio();

        void onRemoveAudio();
    }
}
