/*
 * Wires the crop screen's views into CropVideoActivity's fields and attaches debounced handlers to
 * its confirm and cancel buttons. Confirm checks the selected trim length against a 1 to 15 second
 * window. It shows a toast when the length is out of range, and otherwise schedules a
 * CropVideoTask for the activity. Cancel goes through the activity's onBackPressed, which reports
 * a cancelled result. unbind detaches both click listeners.
 */
package br.com.eltara;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import app.common.core.CropVideoTask;
import app.async.tasks.TaskScheduler;

import br.com.eltara.componentes.video.CustomVideoRangeSeekBar;
import br.com.eltara.componentes.video.TileView;
import br.com.eltara.free.R;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class CropVideoActivity_ViewBinding implements Unbinder {
  public View cancelButtonContainer;
  public View confirmButtonContainer;

  @UiThread
  public CropVideoActivity_ViewBinding(CropVideoActivity target, View source) {

    // findRequiredView fails when an id is absent from the layout, and castView checks the view's
    // type, naming the field in the message.
    target.txtVideoTrimStart = Utils.castView(Utils.findRequiredView(source, R.id.txtVideoTrimStart, "field 'txtVideoTrimStart'"), R.id.txtVideoTrimStart, "field 'txtVideoTrimStart'", TextView.class);
    target.txtVideoTrimEnd = Utils.castView(Utils.findRequiredView(source, R.id.txtVideoTrimEnd, "field 'txtVideoTrimEnd'"), R.id.txtVideoTrimEnd, "field 'txtVideoTrimEnd'", TextView.class);
    target.rlVideoView = Utils.castView(Utils.findRequiredView(source, R.id.llVideoView, "field 'rlVideoView'"), R.id.llVideoView, "field 'rlVideoView'", RelativeLayout.class);
    target.tileView = Utils.castView(Utils.findRequiredView(source, R.id.timeLineView, "field 'tileView'"), R.id.timeLineView, "field 'tileView'", TileView.class);
    target.mCustomVideoRangeSeekBarNew = Utils.castView(Utils.findRequiredView(source, R.id.timeLineBar, "field 'mCustomVideoRangeSeekBarNew'"), R.id.timeLineBar, "field 'mCustomVideoRangeSeekBarNew'", CustomVideoRangeSeekBar.class);
    target.mVideoView = Utils.castView(Utils.findRequiredView(source, R.id.videoView, "field 'mVideoView'"), R.id.videoView, "field 'mVideoView'", VideoView.class);
    target.imgPlay = Utils.castView(Utils.findRequiredView(source, R.id.imgPlay, "field 'imgPlay'"), R.id.imgPlay, "field 'imgPlay'", ImageView.class);
    target.seekBarVideo = Utils.castView(Utils.findRequiredView(source, R.id.seekBarVideo, "field 'seekBarVideo'"), R.id.seekBarVideo, "field 'seekBarVideo'", SeekBar.class);
    target.txtVideoLength = Utils.castView(Utils.findRequiredView(source, R.id.txtVideoLength, "field 'txtVideoLength'"), R.id.txtVideoLength, "field 'txtVideoLength'", TextView.class);
    target.txtVideoCurrentTime = Utils.castView(Utils.findRequiredView(source, R.id.txtVideoCurrentTime, "field 'txtVideoCurrentTime'"), R.id.txtVideoCurrentTime, "field 'txtVideoCurrentTime'", TextView.class);

    // The two button containers are kept in fields only so unbind can clear their listeners.
    this.confirmButtonContainer = Utils.findRequiredView(source, R.id.containerBtConfirm, "method 'onClickConfirm'");
    confirmButtonContainer.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View paramAnonymousView) {
        // Uses the activity's second-based trim fields. For example, start 10 and end 25 give 15,
        // which passes. End 26 gives 16, which triggers the maximum-length toast.
        final int confirmInterval = target.trimEndSeconds - target.trimStartSeconds;
        // A length of 0 (equal thumbs) is below the 1 second minimum.
        if (confirmInterval < 1) {
          Toast.makeText(target, target.getString(R.string.video_min_length_validation), Toast.LENGTH_LONG).show();
        } else if (confirmInterval > 15) {
          Toast.makeText(target, target.getString(R.string.video_max_length_validation), Toast.LENGTH_LONG).show();
        } else {
          if (target.cropListener != null) {
            target.showLoadingDialog(true);
          }
          // The task receives the activity itself plus the fixed arguments shown. Its work runs
          // through TaskScheduler.
          TaskScheduler.execute(new CropVideoTask(target, "",
                  0L, ""));
        }
      }
    });

    this.cancelButtonContainer = Utils.findRequiredView(source, R.id.containerBtCancel, "method 'onClickBack'");
    cancelButtonContainer.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View paramAnonymousView) {
        // Routed through onBackPressed so cancel also sets RESULT_CANCELED before closing.
        target.onBackPressed();
      }
    });
  }

  @Override @CallSuper public void unbind() {
    // Clears the listeners and fields so the views no longer refer to the activity through these
    // handlers.
    this.confirmButtonContainer.setOnClickListener(null);
    this.confirmButtonContainer = null;
    this.cancelButtonContainer.setOnClickListener(null);
    this.cancelButtonContainer = null;
  }
}
