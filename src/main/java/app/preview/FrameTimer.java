/*
 * A repeating preview countdown: on each tick, under the controller's lock, it turns the elapsed
 * time into a frame index, renders that frame and shows it in the activity's preview image. It
 * shows the frame only when preview is enabled and the panel is visible. Any exception stops
 * playback, shows an error toast, records the error and hides the panel.
 */
package app.preview;

import android.graphics.Bitmap;
import android.os.CountDownTimer;
import android.util.Log;
import android.widget.Toast;

import br.com.eltara.JavaActivity;
import br.com.eltara.free.R;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class FrameTimer extends CountDownTimer {

  public final PreviewController controller;

  public FrameTimer(PreviewController controller, long millisInFuture,
      long countDownInterval) {
    super(millisInFuture, countDownInterval);
    this.controller = controller;
  }

  @Override
  public void onFinish() {
    // The controller's timer field holds this timer during playback, so finishing starts the
    // 60-second countdown over and playback loops.
    controller.timer.start();
  }

  @Override
  public void onTick(long millisUntilFinished) {
    synchronized (controller.lock) {
      long now = System.currentTimeMillis();
      // Assumes the 60000 ms countdown that startPlayback creates.
      float tempoDecorrido = (60000-millisUntilFinished);
      // 66.666664 ms is one frame at 15 fps, so 1000 ms elapsed gives frame 15.
      int i = Math.round(tempoDecorrido / 66.666664f);
      Bitmap gl = null;
      Log.i("INFO", "Frame: " + i + " TempoAtual: " + tempoDecorrido);
      try {
        gl = controller.renderer.getFrame(i, controller.overlaysVisible, 1.0f, false, 0);

        Bitmap bImg = gl;

        if (controller.callback != null) {
          JavaActivity activity = ((JavaActivity.PreviewFrameCallback) controller.callback).activity;
          if (activity.previewEnabled && (activity.previewPanel.visible)) {
            activity.previewImage.setImageBitmap(bImg);
          }
        }
      } catch (Exception e) {
        // Cancelling first prevents later ticks from repeating the same failure.
        controller.timer.cancel();
        
        if (controller.callback != null) {
          JavaActivity.PreviewFrameCallback callback = (JavaActivity.PreviewFrameCallback) controller.callback;
          
          Toast.makeText(callback.activity, R.string.error_load_content, Toast.LENGTH_LONG).show();
          FirebaseCrashlytics.getInstance().recordException(e);
          callback.activity.previewPanel.hide();
        }
      }
    }
  }

}
