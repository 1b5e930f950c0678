/*
 * Connects the views of one audio row to its AudioLocalViewHolder and routes their clicks to the
 * holder's methods. The constructor looks up each view by id under the row's root, casts it to the
 * expected widget type and stores it in the holder. Three of these views also get debounced click
 * listeners that call back into the holder. Those three views are kept in fields so that unbind
 * can detach their listeners, and unbind relies on the constructor having filled them.
 */
package br.com.eltara.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.UiThread;

import br.com.eltara.free.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class AudioInternalAdapter$AudioLocalViewHolder_ViewBinding implements Unbinder {

    @UiThread
    public AudioInternalAdapter$AudioLocalViewHolder_ViewBinding(final AudioInternalAdapter.AudioLocalViewHolder viewHolder, View view) {

        // The description string only names the field and method in the error raised when the row
        // layout lacks this id.
        View view2 = Utils.findRequiredView(view , R.id.btnPlayAudio, "field 'btnPlayAudio' and method 'clickplayAudio'");
        viewHolder.btnPlayAudio = Utils.castView(view2, R.id.btnPlayAudio, "field 'btnPlayAudio'", ImageView.class);
        playView = view2;
        // The debounced listener drops a repeated click that arrives before the previous one is
        // handled, so a double tap does not toggle playback twice.
        view2.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View view) {
                viewHolder.clickplayAudio();
            }
        });

        view2 = Utils.findRequiredView(view, R.id.btnDownloadAudio, "field 'btnDownloadAudio' and method 'downloadOrAddAudio'");
        viewHolder.btnDownloadAudio = Utils.castView(view2, R.id.btnDownloadAudio, "field 'btnDownloadAudio'", ImageView.class);
        downloadView = view2;
        view2.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View view) {
                // The clicked view is cast to ImageView and passed on as the single argument of
                // downloadOrAddAudio.
                viewHolder.downloadOrAddAudio(Utils.castParam(view, "doClick", 0, "downloadOrAddAudio", 0, ImageView.class));
            }
        });

        view2 = Utils.findRequiredView(view, R.id.textViewAudioTitle, "field 'audioTitle'");
        viewHolder.audioTitle = Utils.castView(view2, R.id.textViewAudioTitle, "field 'audioTitle'", TextView.class);

        view2 = Utils.findRequiredView(view, R.id.textViewTotalAudioTime, "field 'audioTime'");
        viewHolder.audioTime = Utils.castView(view2, R.id.textViewTotalAudioTime, "field 'audioTime'", TextView.class);

        view2 = Utils.findRequiredView(view, R.id.audio_playing_animation, "field 'ivPlayingAnimation'");
        viewHolder.ivPlayingAnimation = Utils.castView(view2, R.id.audio_playing_animation, "field 'ivPlayingAnimation'",  ImageView.class);

        // The root view is only looked up and type-checked; nothing in the holder receives it.
        view2 = Utils.findRequiredView(view, R.id.root_audio_id, "field 'rlRoot'");
        Utils.castView(view2, R.id.root_audio_id, "field 'rlRoot'", RelativeLayout.class);

        // Tapping anywhere in the info area acts like the play button.
        infoContainerView = Utils.findRequiredView(view, R.id.audioInfoContainer, "method 'clickplayAudio'");
        infoContainerView.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View view) {
                viewHolder.clickplayAudio();
            }
        });
    }

    @Override
    public void unbind() {
        // Each listener is cleared before its reference is dropped, so the views no longer hold
        // the anonymous listeners and, through them, the holder.
        playView.setOnClickListener(null);
        playView = null;
        downloadView.setOnClickListener(null);
        downloadView = null;
        infoContainerView.setOnClickListener(null);
        infoContainerView = null;
    }


    /**
     * Kept only so that unbind can reach the views that carry listeners.
     */
    public View playView;

    public View downloadView;

    public View infoContainerView;
}
