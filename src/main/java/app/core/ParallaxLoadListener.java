/*
 * Reacts to the end of a load task. On success it runs a SafeAsyncTask that generates the
 * activity's depth image when none exists, then shows the shader preview. On any failure it shows
 * a toast and closes the dialog.
 */
package app.core;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import android.widget.Toast;

import androidx.annotation.NonNull;

import app.project.save.SafeAsyncTask;
import br.com.eltara.ParallaxEffectActivity;
import br.com.eltara.free.R;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/**
 * Once the last model is loaded, builds the AI depth layer of the parallax effect screen and
 * shows the preview again.
 */
public class ParallaxLoadListener implements OnCompleteListener {

    // Activity
    public final ParallaxEffectActivity activity;

    public ParallaxLoadListener(ParallaxEffectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete(@NonNull Task task) {
        if (task.isSuccessful()) {
            // The task is stored in activity.preferenceStore, so the activity holds a reference to
            // the running work.
            activity.preferenceStore = new SafeAsyncTask(new SafeAsyncTask.Work() {

                @Override
                public void execute() throws Exception {
                    // Generation is skipped when parallaxMapManager already has a model, so a
                    // repeat load only refreshes the preview.
                    if (!activity.parallaxMapManager.hasAiModel(activity, false)) {
                        activity.parallaxMapManager.generateImage(activity, 1.0F);
                    }
                }

                @Override
                public void onError(final Exception e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);

                    // onError moves to the UI thread because the Toast and the dialog calls must
                    // run there.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(activity, R.string.error_load_content, Toast.LENGTH_LONG).show();
                            activity.dismissDialog();
                        }
                    });
                }

                @Override
                public void onComplete() {
                    activity.showShaderPreview(activity.shaderDto);
                    activity.dismissDialog();
                }
            });
            activity.preferenceStore.execute(new Void[0]);
        } else {
            // A failed load skips the background step entirely and shows the same error string as
            // a failed generation.
            Toast.makeText(activity, R.string.error_load_content, Toast.LENGTH_LONG).show();
            activity.dismissDialog();
        }
    }
}
