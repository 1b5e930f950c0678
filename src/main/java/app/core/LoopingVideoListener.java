/*
 * When the login screen's background video finishes playing once, this keeps its player on the
 * activity, turns on looping, mutes it, crops it to fill the view, and restarts the video view.
 */
package app.core;

import android.media.MediaPlayer;

import br.com.eltara.LoginActivity;

public final class LoopingVideoListener implements MediaPlayer.OnCompletionListener {
    public final LoginActivity activity;

    public LoopingVideoListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCompletion(MediaPlayer mediaPlayer) {
        LoginActivity activity = this.activity;
        // An exception at any step is swallowed, so any later steps, including the restart, do not
        // run.
        try {
            activity.mediaPlayer = mediaPlayer;
            mediaPlayer.setLooping(true);
            mediaPlayer.setVolume(0.0F, 0.0F);
            mediaPlayer.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);
            activity.videoView.start();
        } catch (Exception e) {
        }
    }
}
