/*
 * When playback reaches the end while the preview dialog is still showing, this pauses the
 * dialog's player and reloads the dialog's stored bitmap into its project image view. The first
 * load uses a loading spinner as its placeholder, and the second load has no placeholder.
 */
package b.a.a.v2.listeners;

import android.content.Context;
import android.media.MediaPlayer;

import app.core.DisplayConstants;

import br.com.eltara.views.dialog.PreviewAudioDialog;

import app.ui2.AppUtils;

public class AudioCompletionListener implements MediaPlayer.OnCompletionListener {

    public final PreviewAudioDialog dialog;

    public AudioCompletionListener(PreviewAudioDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // Once the dialog has gone, a late completion callback leaves its views and player
        // untouched.
        if (dialog.isShowing()) {
            Context context = dialog.activity.getApplicationContext();
            DisplayConstants.getRequestManager(context).load(dialog.bitmap).placeholder(AppUtils.createLoadingSpinner(dialog.getContext())).into(dialog.ivProjectImage);
            dialog.mediaPlayer.pause();
            DisplayConstants.getRequestManager(context).load(dialog.bitmap).into(dialog.ivProjectImage);
        }
    }
}
