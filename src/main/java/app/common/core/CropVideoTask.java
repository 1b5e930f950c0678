/*
 * Runs as a scheduled task. The trim itself happens in doWork on the scheduler's thread, and only
 * the result handling is posted to the UI thread, where the activity's dialog, toast and listener
 * are used.
 */
package app.common.core;

import android.widget.Toast;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.IOException;

import app.async.tasks.TaskScheduler;
import app.ui2.VideoTrimmer;
import br.com.eltara.CropVideoActivity;
import br.com.eltara.free.R;

/**
 * Cuts the activity's video to the chosen seconds with VideoTrimmer, then hands the cut file to
 * the activity's crop listener on the main thread.
 */
public class CropVideoTask extends TaskScheduler.ScheduledTask {
    public final CropVideoActivity activity;

    public CropVideoTask(CropVideoActivity activity, String name, long delay, String groupKey) {
        super(name, delay, groupKey);
        this.activity = activity;
    }

    @Override
    public void doWork() {
        // Seconds become milliseconds: a cut from 2 to 5 seconds passes 2000 and 5000.
        final boolean ok = VideoTrimmer.trim(activity.originalVideoUri, activity.croppedVideoUri,
                activity.trimStartSeconds * 1000, activity.trimEndSeconds * 1000);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Failure or a missing listener ends with the dialog dismissed; only a failed trim
                // shows the error toast.
                if (!ok || activity.cropListener == null) {
                    activity.dismissDialog();
                    if (!ok) {
                        Toast.makeText(activity, R.string.error_load_content, Toast.LENGTH_LONG).show();
                    }
                    return;
                }
                try {
                    // On success this task leaves the dialog as it is.
                    activity.cropListener.onVideoCropped(activity.croppedVideoUri);
                } catch (IOException e) {
                    activity.dismissDialog();
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
        });
    }
}
