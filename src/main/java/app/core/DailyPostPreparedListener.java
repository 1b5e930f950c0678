/*
 * Runs once the daily post video is prepared. It keeps the MediaPlayer on the activity, sets muted
 * looping playback and hides the progress bar. It then resizes the video's RelativeLayout parent
 * to the video's aspect ratio, starts playback and logs a view event.
 */
package app.core;

import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import br.com.eltara.DailyPostActivity;

import com.google.firebase.analytics.FirebaseAnalytics;

public class DailyPostPreparedListener implements MediaPlayer.OnPreparedListener {

    // Activity
    public final DailyPostActivity activity;

    public DailyPostPreparedListener(DailyPostActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        activity.mediaPlayer = mp;

        // We can start video playing
        mp.setLooping(true);
        mp.setVolume(0f, 0f);
        activity.progressBar.setVisibility(View.INVISIBLE);

        // Resize here
        mp.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT);

        // This will fetch video original width and height
        int videowidth = mp.getVideoWidth();
        int videoheight = mp.getVideoHeight();
        //calculate aspect ratio
        RelativeLayout relativeLayout = (RelativeLayout) activity.videoView.getParent();

        int rlWidth = relativeLayout.getWidth();
        int rlHeight = relativeLayout.getHeight();

        ViewGroup.LayoutParams lp = relativeLayout.getLayoutParams();

        // Landscape or square video fills the parent width and derives its height. For example, a
        // 1920x1080 video in a 1000 px wide parent gives 1000 * 0.5625 = 562.
        if (videowidth >= videoheight) {
            lp.width = rlWidth;
            float ratio = ((float) videoheight / (float) videowidth);
            lp.height = (int) ((lp.width) * ratio);
        } else {
            // Portrait video fills the parent height instead. For example, a 1080x1920 video in a
            // 1600 px high parent gives 0.5625 * 1600 = 900.
            lp.width = (int) ((float) videowidth / (float) videoheight * (float) rlHeight);
            lp.height = rlHeight;
        }

        relativeLayout.setLayoutParams(lp);
        activity.videoView.start();

        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(activity);
        firebaseAnalytics.logEvent("DAILYPOST_VIEW", null);
    }
}
