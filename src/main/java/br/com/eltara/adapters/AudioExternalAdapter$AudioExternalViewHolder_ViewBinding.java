/*
 * Wires an AudioExternalViewHolder to the views of one inflated audio row: each required view is
 * looked up by id, cast into the holder's field, and given a debounced click listener where it has
 * a handler. The play button and the info container both call clickPlayAudio. The download button
 * stops the adapter's current preview, passes the item to the activity and dismisses the new-item
 * tooltip. The constructor must finish before the holder's fields are read, and unbind later
 * detaches the three listeners it attached.
 */
package br.com.eltara.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.UiThread;

import br.com.eltara.AudioActivity;
import br.com.eltara.free.R;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class AudioExternalAdapter$AudioExternalViewHolder_ViewBinding implements Unbinder {

    /**
     * Kept only so unbind can detach the listeners; views that get no listener need no reference
     * here.
     */
    public View playAudioView;

    public View downloadAudioView;
    public View infoContainerView;

    @UiThread
    public AudioExternalAdapter$AudioExternalViewHolder_ViewBinding(final AudioExternalAdapter.AudioExternalViewHolder target, View source) {

        View view;
        // The string only describes the view in the error raised when the id is missing from the
        // row layout, so the layout and this binding must keep the same ids.
        view = Utils.findRequiredView(source, R.id.btnPlayAudio, "field 'btnPlayAudio' and method 'clickPlayAudio'");
        target.btnPlayAudio = Utils.castView(view, R.id.btnPlayAudio, "field 'btnPlayAudio'", ImageView.class);
        playAudioView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.clickPlayAudio();
            }
        });

        target.iconPlan = Utils.castView(Utils.findRequiredView(source, R.id.ic_banner_audio, "field 'iconPlan'"), R.id.ic_banner_audio, "field 'iconPlan'", ImageView.class);

        view = Utils.findRequiredView(source, R.id.btnDownloadAudio, "field 'btnDownloadAudio' and method 'downloadOrAddAudio'");
        target.btnDownloadAudio = Utils.castView(view, R.id.btnDownloadAudio, "field 'btnDownloadAudio'", ImageView.class);
        downloadAudioView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                // Clearing playing before resetPlayback makes the refreshed selected row show the
                // play icon again; the cast requires the adapter's callback to be an
                // AudioActivity.
                target.getAdapter().playing = false;
                target.resetPlayback();
                ((AudioActivity) target.getAdapter().listener2).playAudio(target.audioDto);

                //Dismiss tooltip
                target.tooltip.dismissTooltip(target.audioDto, R.id.tv_new_item_tooltip_audio);

            }
        });
        target.audioTitle = Utils.castView(Utils.findRequiredView(source, R.id.textViewAudioTitle, "field 'audioTitle'"), R.id.textViewAudioTitle, "field 'audioTitle'", TextView.class);
        target.audioTime = Utils.castView(Utils.findRequiredView(source, R.id.textViewTotalAudioTime, "field 'audioTime'"), R.id.textViewTotalAudioTime, "field 'audioTime'", TextView.class);

        target.ivPlayingAnimation = Utils.castView(Utils.findRequiredView(source, R.id.audio_playing_animation, "field 'ivPlayingAnimation'"), R.id.audio_playing_animation, "field 'ivPlayingAnimation'", ImageView.class);

        // Bound only for its click and not stored in a field, so tapping anywhere in the info area
        // behaves like the play button.
        view = Utils.findRequiredView(source, R.id.audioInfoContainer, "method 'clickPlayAudio'");
        infoContainerView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.clickPlayAudio();
            }
        });
    }

    @Override
    public void unbind() {
        // Each listener is removed before its reference is dropped, so the views stop holding the
        // holder through the anonymous listeners.
        playAudioView.setOnClickListener(null);
        playAudioView = null;
        downloadAudioView.setOnClickListener(null);
        downloadAudioView = null;
        infoContainerView.setOnClickListener(null);
        infoContainerView = null;
    }
}
