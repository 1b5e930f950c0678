/*
 * Shows a full-screen chooser for a new memory and finishes with result code 1 for the camera or 2
 * for the gallery, so the caller can tell which was picked. The camera button stores a callback in
 * the inherited pendingCallback. It then runs the callback at once when the permissions are
 * granted, or opens the permission tutorial. The gallery button hands its callback to
 * requestMediaAccess. Tapping the background finishes without setting a result, which Android
 * reports as RESULT_CANCELED.
 */
package br.com.eltara;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import app.core.BaseActivity;
import app.ui2.AppUtils;

import br.com.eltara.free.R;

public class NewMemoryOptionsActivity extends BaseActivity implements AppUtils.Callback {

    /**
     * Gives the same outcome as the gallery callback: result 2, then finish.
     */
    @Override
    public void onDone() {
        setResult(2);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(getString(R.string.menu_new_memory_choose));
        setContentView(R.layout.activity_new_memory_options);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        final ImageButton btOpenCamera = findViewById(R.id.btOpenCamera);
        final ImageButton btOpenGallery = findViewById(R.id.btOpenGallery);
        RelativeLayout fundoNovaLembranca = findViewById(R.id.fundoNovaLembranca);

        btOpenCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseActivity activity = NewMemoryOptionsActivity.this;
                AppUtils.Callback callback = new AppUtils.Callback() {
                    @Override
                    public void onDone() {
                        setResult(1);
                        finish();
                    }
                };
                // The callback is kept on the activity and also called directly below, so other
                // code can run the same callback later.
                activity.pendingCallback = callback;
                // From API 29 the camera also needs read access to external storage
                if (Build.VERSION.SDK_INT >= 29) {
                    // Below API 29 the inherited permissions array is left as BaseActivity set it.
                    activity.permissions = new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.CAMERA"};
                }
                if (AppUtils.hasPermissions(activity, activity.permissions)) {
                    callback.onDone();
                } else {
                    // When a permission is missing, the tutorial is opened for a result and this
                    // activity stays open.
                    TutorialActivity.openTutorialForResult(activity, CAMERA_PERMISSION_TUTORIAL, TutorialActivity.TutorialStep.CAMERA_PERMISSION, false);
                }
            }
        });
        btOpenGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestMediaAccess(new AppUtils.Callback() {
                    @Override
                    public void onDone() {
                        setResult(2);
                        finish();
                    }
                });
            }
        });
        fundoNovaLembranca.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
