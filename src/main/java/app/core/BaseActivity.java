/*
 * Screens extend this class and call its helpers from their own lifecycle. Media access runs
 * through pendingCallback and permissions: requestMediaAccess stores both. The system result in
 * onRequestPermissionsResult then runs or drops the callback, and a return from the camera
 * tutorial in onActivityResult asks again for the same permissions. refreshUserState ends in the
 * caller's GracePeriodCallback in each of its branches, whether or not a user document was read.
 */
package app.core;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import app.billing.AuthManager;
import app.firebase.FirestoreRepository;
import app.ui.LoadingDialog;
import app.ui2.AppUtils;

import br.com.eltara.models.UserFirestoreDTO;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;

import java.io.Serializable;

/**
 * Base of the app's screens: loading dialog, arguments read from the saved state or the intent,
 * media permissions, keyboard hiding and the user refresh.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Request code of the media permission request; 4442 is the camera permission tutorial
     * (NewMemoryOptionsActivity), after which the permissions are asked.
     */
    public static final int MEDIA_PERMISSION_REQUEST = 4441;
    public static final int CAMERA_PERMISSION_TUTORIAL = 4442;

    /**
     * Created on the first show and reused afterwards.
     */
    public LoadingDialog loadingDialog;

    /**
     * When true, the screen is put in portrait before it starts another one.
     */
    public boolean portraitLocked;

    /**
     * Runs once the permissions asked for are granted.
     */
    public AppUtils.Callback pendingCallback;

    /**
     * The permissions the pending callback needs.
     */
    public String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};

    public void showLoadingDialog(boolean indeterminate) {
        // No dialog is shown for a finishing screen, whose window is going away.
        if (isFinishing()) {
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        loadingDialog.setIndeterminate(indeterminate);
        loadingDialog.show();
    }

    public void dismissDialog() {
        // Does nothing when no dialog was made or it is already hidden, so callers may dismiss
        // without checking.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * The value kept in the saved state wins; otherwise the intent extra, or -1.
     */
    public long getLongArg(String key, @Nullable Bundle savedInstanceState) {
        if (savedInstanceState != null && savedInstanceState.containsKey(key)) {
            // Bundle.getLong also gives -1 when the saved value is not a long.
            return savedInstanceState.getLong(key, -1);
        }
        return getIntent().getLongExtra(key, -1);
    }

    public Serializable getSerializableArg(String key, @Nullable Bundle savedInstanceState) {
        if (savedInstanceState != null && savedInstanceState.containsKey(key)) {
            return savedInstanceState.getSerializable(key);
        }
        // Null when the intent has no such extra.
        return getIntent().getSerializableExtra(key);
    }

    public boolean checkStoragePermission() {
        return AppUtils.hasPermissions(this, mediaPermissions());
    }

    /**
     * Storage access up to Android 12; from Android 13 (API 33), which grants no storage access,
     * the media kinds this screen reads: photos and videos.
     */
    public String[] mediaPermissions() {
        return Build.VERSION.SDK_INT >= 33
                ? new String[]{Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO}
                : new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    }

    /**
     * Runs the callback at once when storage access is granted; otherwise asks for it and runs the
     * callback once it is granted.
     */
    public void requestMediaAccess(AppUtils.Callback callback) {
        // Stored before the check, then cleared at once on an immediate grant, so a later
        // permission result cannot run it a second time.
        pendingCallback = callback;
        // Replaces the default list, so the request made after the camera tutorial asks for the
        // same media permissions.
        permissions = mediaPermissions();
        if (checkStoragePermission()) {
            pendingCallback = null;
            callback.onDone();
        } else {
            ActivityCompat.requestPermissions(this, permissions, MEDIA_PERMISSION_REQUEST);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result code from the tutorial leads to the request, made under the tutorial's own
        // request code, which onRequestPermissionsResult also accepts.
        if (requestCode == CAMERA_PERMISSION_TUTORIAL && pendingCallback != null) {
            ActivityCompat.requestPermissions(this, permissions, requestCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results of other requests are left to subclasses.
        if (requestCode != MEDIA_PERMISSION_REQUEST && requestCode != CAMERA_PERMISSION_TUTORIAL) {
            return;
        }
        for (int result : grantResults) {
            // One denial drops the callback: results of GRANTED and DENIED leave nothing to run.
            if (result != PackageManager.PERMISSION_GRANTED) {
                pendingCallback = null;
                return;
            }
        }
        AppUtils.Callback callback = pendingCallback;
        pendingCallback = null;
        // An empty result array, as from a cancelled request, clears the callback without running
        // it.
        if (callback != null && grantResults.length > 0) {
            callback.onDone();
        }
    }

    /**
     * Touching any view but a text box hides the keyboard; containers are walked recursively.
     */
    public void updateKeyboardPresence(View view) {
        // Text boxes get no listener, so touching one keeps the keyboard open.
        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    Activity activity = BaseActivity.this;
                    View focus = activity.getCurrentFocus();
                    if (focus != null && focus.getWindowToken() != null) {
                        ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
                                .hideSoftInputFromWindow(focus.getWindowToken(), 0);
                    }
                    // Returning false lets the touch go on to the view's own handling.
                    return false;
                }
            });
        }
        // A container gets the listener itself and then hands each child to the same walk.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                updateKeyboardPresence(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    public void configFullScreen(boolean fullScreen) {
        if (fullScreen) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * Reloads the signed-in user's document (grace period, plan) into AuthManager, then reports;
     * a guest, a failed read or a missing document keep the local user.
     */
    public void refreshUserState(final GracePeriodCallback callback) {
        DocumentReference document = FirestoreRepository.getInstance().userDocument();
        // A null document means no signed-in user, so the callback runs at once.
        if (document == null) {
            callback.onResolved();
            return;
        }
        // Tied to this activity: the Tasks API removes the listener when the activity stops, and
        // the callback then does not run.
        document.get().addOnCompleteListener(this, new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                if (task.isSuccessful() && task.getResult() != null && task.getResult().exists()) {
                    UserFirestoreDTO user = task.getResult().toObject(UserFirestoreDTO.class);
                    if (user != null) {
                        AuthManager.instance.setUser(user, BaseActivity.this);
                    }
                }
                // Reached on success and on failure alike.
                callback.onResolved();
            }
        });
    }

    public interface GracePeriodCallback {
        void onResolved();
    }
}
