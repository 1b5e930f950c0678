/*
 * When the load task succeeds, it runs a SafeAsyncTask, kept in activity.tutorialHelper, that
 * calls generateImage as a test if hasAiModel reports no model. The test outcome is recorded in
 * shared preferences under testAI. On completion the mask history is reset and the activity
 * finishes with RESULT_OK. A failed task or an error in the background work shows a load error
 * toast and closes the dialog.
 */
package app.core;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import androidx.annotation.NonNull;

import app.project.save.SafeAsyncTask;
import app.ui2.Prefs;
import br.com.eltara.ParallaxMapActivity;
import br.com.eltara.free.R;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public class ParallaxMapLoadListener implements OnCompleteListener {

    // Activity
    public final ParallaxMapActivity activity;

    public ParallaxMapLoadListener(ParallaxMapActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete(@NonNull Task task) {
        if (task.isSuccessful()) {
            activity.tutorialHelper = new SafeAsyncTask(new SafeAsyncTask.Work() {

                @Override
                public void execute() throws Exception {
                    // The whole test runs only when hasAiModel returns false; otherwise execute
                    // returns without touching preferences.
                    if (!activity.mapEditor.hasAiModel(activity, false)) {

                        // Register test failed
                        if (Prefs.getAiTestResult(activity)
                                == Prefs.AiTestResult.NOT_TESTED) {
                            SharedPreferences sharedPref = activity.getSharedPreferences(
                                    activity.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
                            sharedPref.edit().putString("testAI", Prefs.AiTestResult.FAILED.name()).commit();
                        }

                        activity.mapEditor.generateImage(activity, 1.0F);

                        SharedPreferences sharedPref = activity.getSharedPreferences(
                                activity.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
                        // This is reached only when generateImage returns without throwing, so
                        // PASS replaces the provisional FAILED.
                        sharedPref.edit().putString("testAI", Prefs.AiTestResult.PASS.name()).commit();
                    }
                }

                @Override
                public void onError(final Exception e) {

                    // If the stored result is FAILED, it is set back to NOT_TESTED, which also
                    // undoes the FAILED marker written at the start of execute for a thrown
                    // exception.
                    if (Prefs.getAiTestResult(activity)
                            == Prefs.AiTestResult.FAILED) {
                        SharedPreferences sharedPref = activity.getSharedPreferences(
                                activity.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
                        sharedPref.edit().putString("testAI", Prefs.AiTestResult.NOT_TESTED.name()).commit();
                    }

                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);

                    // runOnUiThread is used because the toast and dialog must be handled on the UI
                    // thread.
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
                    activity.mapMaskHistory.reset();
                    activity.setResult(Activity.RESULT_OK);
                    activity.finish();
                }
            });
            activity.tutorialHelper.execute(new Void[0]);
        } else {
            Toast.makeText(activity, R.string.error_load_content, Toast.LENGTH_LONG).show();
            activity.dismissDialog();
        }
    }
}
