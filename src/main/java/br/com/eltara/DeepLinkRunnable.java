/*
 * Routes a deep link after the project has loaded. It closes the loading dialog and, if the
 * project is ready, reads the pending intent and opens the screen named by the link's path
 * segments. Five keywords are checked in order: sky, overlays, audios, tutorials and purchases.
 * Each branch logs the link to AnalyticsTracker and copies any optional query parameters into
 * extras. Afterwards both the link data and the stored deepLinkIntent are cleared. If the project
 * is not ready, the activity's onProjectUnavailable runs instead.
 */
package br.com.eltara;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;

import app.billing.AnalyticsTracker;
import app.ui2.AppUtils;

import java.util.List;

import android.text.TextUtils;

public class DeepLinkRunnable implements Runnable{
    public final DeepLinkCallback callback;

    public DeepLinkRunnable(DeepLinkCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        // The dialog is dismissed first, so it closes on both the ready and the unavailable
        // branch.
        callback.activity.dismissDialog();
        if (callback.activity.isProjectReady()) {
            JavaActivity activity = callback.activity;
            Intent intent = activity.deepLinkIntent;
            // A link stored in deepLinkIntent takes precedence, and the activity's launching
            // intent is the fallback.
            if (intent == null) {
                intent = activity.getIntent();
            }

            String action = intent.getAction();
            Uri data = intent.getData();

            // Only actions containing VIEW that carry a data Uri are routed. The test is a
            // substring match, so android.intent.action.VIEW qualifies.
            if (action != null && action.contains("VIEW") && data != null) {
                List<String> params = data.getPathSegments();
                // The branches are tried in order and the first match wins. A path containing both
                // sky and overlays therefore opens SkyActivity.
                if (AppUtils.containsIgnoreCase(params, "sky")) {
                    AnalyticsTracker.getInstance(activity).logDeepLink("sky");
                    String skyId = data.getQueryParameter("sky");
                    Intent skyIntent = new Intent(activity, SkyActivity.class);
                    // The sky and overlay screens get the project id under PROJETO_ID, while the
                    // audio screen below receives it under PROJETO.
                    skyIntent.putExtra("PROJETO_ID", activity.projeto.id);
                    if (skyId != null) {
                        skyIntent.putExtra("SKY_ID", skyId);
                    }
                    // While portraitLocked, orientation is forced to portrait before each launch.
                    if (activity.portraitLocked) {
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }
                    activity.startActivity(skyIntent);
                } else if (AppUtils.containsIgnoreCase(params, "overlays")) {
                    AnalyticsTracker.getInstance(activity).logDeepLink("overlays");
                    String overlayId = data.getQueryParameter("overlay");
                    String groupId = data.getQueryParameter("group");
                    String tag = data.getQueryParameter("tag");

                    Intent overlayIntent = new Intent(activity, OverlayActivity.class);
                    overlayIntent.putExtra("PROJETO_ID", activity.projeto.id);
                    if (overlayId != null) {
                        overlayIntent.putExtra("OVERLAY_ID", overlayId);
                    }
                    if (groupId != null) {
                        overlayIntent.putExtra("GROUP_ID", groupId);
                    }
                    if (tag != null) {
                        overlayIntent.putExtra("TAG_FILTER", tag);
                    }
                    if (activity.portraitLocked) {
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }
                    activity.startActivity(overlayIntent);
                } else if (AppUtils.containsIgnoreCase(params, "audios")) {
                    AnalyticsTracker.getInstance(activity).logDeepLink("audios");
                    String audioId = data.getQueryParameter("audio");
                    String groupId = data.getQueryParameter("group");
                    String tag = data.getQueryParameter("tag");

                    Intent audioIntent = new Intent(activity, AudioActivity.class);
                    audioIntent.putExtra("PROJETO", activity.projeto.id);
                    if (audioId != null) {
                        audioIntent.putExtra("AUDIO_ID", audioId);
                    }
                    if (groupId != null) {
                        audioIntent.putExtra("GROUP_ID", groupId);
                    }
                    if (tag != null) {
                        audioIntent.putExtra("TAG_FILTER", tag);
                    }
                    if (activity.portraitLocked) {
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }
                    // Only the audio screen is started for a result. Its result returns to the
                    // activity's onActivityResult with request code 5.
                    activity.startActivityForResult(audioIntent, 5);
                } else if (AppUtils.containsIgnoreCase(params, "tutorials")) {
                    AnalyticsTracker.getInstance(activity).logDeepLink("tutorials");
                    String videoID = data.getQueryParameter("videoID");
                    Intent tutorialIntent = new Intent(activity, TutorialGalleryVideoActivity.class);
                    // Tutorial and purchase ids are skipped when empty as well as when absent, so
                    // ?videoID= adds no extra. The branches above skip only null values.
                    if (!TextUtils.isEmpty(videoID)) {
                        tutorialIntent.putExtra("videoID", videoID);
                    }
                    if (activity.portraitLocked) {
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }
                    activity.startActivity(tutorialIntent);
                } else if (AppUtils.containsIgnoreCase(params, "purchases")) {
                    AnalyticsTracker.getInstance(activity).logDeepLink("purchases");
                    String productID = data.getQueryParameter("productID");
                    Intent purchaseIntent = new Intent(activity, PurchaseProductsActivity.class);
                    if (!TextUtils.isEmpty(productID)) {
                        purchaseIntent.putExtra("PRODUCT_ID", productID);
                    }
                    if (activity.portraitLocked) {
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }
                    activity.startActivity(purchaseIntent);
                }
                // Clearing the data makes a later run on the same intent fail the data != null
                // test. This happens even for a VIEW link that matched no branch.
                intent.setData(null);
            }
            activity.deepLinkIntent = null;
        } else {
            // In this branch deepLinkIntent is left set, so a pending link stays available for a
            // later run.
            callback.activity.onProjectUnavailable();
        }
    }
}
