package br.com.eltara.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.UiThread;

import br.com.eltara.AudioActivity;
import br.com.eltara.free.R;

import butterknife.Unbinder;

import c.b.b_2;
import c.b.c_2;

/**
 * Binds the holder's fields to their views by id and wires the click handlers. unbind() detaches
 * the handlers.
 */
public class AudioExternalAdapter$AudioExternalViewHolder_ViewBinding implements Unbinder {

    public View playAudioView;

    public View downloadAudioView;
    public View infoContainerView;

    @UiThread
    public AudioExternalAdapter$AudioExternalViewHolder_ViewBinding(final AudioExternalAdapter.AudioExternalViewHolder target, View source) {

        View view;
        // Both the play button and the info container lead to clickPlayAudio.
        view = c_2.c(source, R.id.btnPlayAudio, "field 'btnPlayAudio' and method 'clickPlayAudio'");
        target.btnPlayAudio = c_2.b(view, R.id.btnPlayAudio, "field 'btnPlayAudio'", ImageView.class);
        playAudioView = view;
        view.setOnClickListener(new b_2() {
            @Override
            public void a(View clickedView) {
                target.clickPlayAudio();
            }
        });

        target.iconPlan = c_2.b(c_2.c(source, R.id.ic_banner_audio, "field 'iconPlan'"), R.id.ic_banner_audio, "field 'iconPlan'", ImageView.class);

        view = c_2.c(source, R.id.btnDownloadAudio, "field 'btnDownloadAudio' and method 'downloadOrAddAudio'");
        target.btnDownloadAudio = c_2.b(view, R.id.btnDownloadAudio, "field 'btnDownloadAudio'", ImageView.class);
        downloadAudioView = view;
        view.setOnClickListener(new b_2() {
            @Override
            public void a(View clickedView) {
                // Any preview is stopped and its row refreshed before the audio goes to listener2.
                // listener2 must be an AudioActivity, otherwise the cast throws
                // ClassCastException.
                target.getAdapter().playing = false;
                target.resetPlayback();
                ((AudioActivity) target.getAdapter().listener2).playAudio(target.audioDto);

                //Dismiss tooltip
                target.tooltip.dismissTooltip(target.audioDto, R.id.tv_new_item_tooltip_audio);

            }
        });
        target.audioTitle = c_2.b(c_2.c(source, R.id.textViewAudioTitle, "field 'audioTitle'"), R.id.textViewAudioTitle, "field 'audioTitle'", TextView.class);
        target.audioTime = c_2.b(c_2.c(source, R.id.textViewTotalAudioTime, "field 'audioTime'"), R.id.textViewTotalAudioTime, "field 'audioTime'", TextView.class);

        target.ivPlayingAnimation = c_2.b(c_2.c(source, R.id.audio_playing_animation, "field 'ivPlayingAnimation'"), R.id.audio_playing_animation, "field 'ivPlayingAnimation'", ImageView.class);

        view = c_2.c(source, R.id.audioInfoContainer, "method 'clickPlayAudio'");
        infoContainerView = view;
        view.setOnClickListener(new b_2() {
            @Override
            public void a(View clickedView) {
                target.clickPlayAudio();
            }
        });
    }

    /**
     * Only the three click listeners and their view references are cleared. The holder's fields
     * keep their views.
     */
    @Override
    public void unbind() {
        playAudioView.setOnClickListener(null);
        playAudioView = null;
        downloadAudioView.setOnClickListener(null);
        downloadAudioView = null;
        infoContainerView.setOnClickListener(null);
        infoContainerView = null;
    }
}
