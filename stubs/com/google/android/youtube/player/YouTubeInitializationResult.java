// Stand-in for com.google.android.youtube.player.YouTubeInitializationResult of the YouTube Android Player API:
// why a player could not start, with a dialog that leads the user to fix it (get, enable or update the
// YouTube app); the dialog's button starts the fix for a result under the given request code.
package com.google.android.youtube.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

/**
 * Only the three user-recoverable results exist here, while the API's enum also has SUCCESS and
 * errors such as NETWORK_ERROR and INTERNAL_ERROR.
 */
public enum YouTubeInitializationResult {
    SERVICE_MISSING("Get YouTube App",
            "This app won't run without the YouTube App, which is missing from your device", "Get YouTube App"),
    SERVICE_VERSION_UPDATE_REQUIRED("Update YouTube App",
            "This app won't work unless you update the YouTube App.", "Update YouTube App"),
    SERVICE_DISABLED("Enable YouTube App",
            "This app won't work unless you enable the YouTube App.", "Enable YouTube App");

    static final String YOUTUBE_PACKAGE = "com.google.android.youtube";

    private final String title;
    private final String message;
    private final String action;

    YouTubeInitializationResult(String title, String message, String action) {
        this.title = title;
        this.message = message;
        this.action = action;
    }

    public Dialog getErrorDialog(final Activity activity, final int requestCode) {
        final Intent recoveryIntent;
        if (this == SERVICE_DISABLED) {
            recoveryIntent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS")
                    .setData(Uri.fromParts("package", YOUTUBE_PACKAGE, null));
        } else {
            recoveryIntent = new Intent(Intent.ACTION_VIEW)
                    .setData(Uri.parse("market://details").buildUpon().appendQueryParameter("id", YOUTUBE_PACKAGE).build())
                    .setPackage("com.android.vending")
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        }
        return new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(action, (dialog, which) -> {
                    try {
                        activity.startActivityForResult(recoveryIntent, requestCode);
                    } catch (ActivityNotFoundException e) {
                        Log.e("YouTubeAndroidPlayerAPI", "No activity to recover: " + recoveryIntent, e);
                    }
                    dialog.dismiss();
                })
                .create();
    }
}
