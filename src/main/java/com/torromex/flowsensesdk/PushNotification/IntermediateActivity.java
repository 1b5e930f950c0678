/*
 * Handles a tap on a push notification or on one of its action buttons. onCreate unpacks the
 * pushOptions bundle and chooses an intent to start, with an action button bundle taking priority
 * over the push's own URI or activity. It records push_clicked, push_dismissed and actionButton
 * events through EventTracker, and it may store a partner tag and cancel the notification before
 * starting the chosen intent. createOpenIntent supplies the app-or-store choice, and
 * sendActionButtonEvent reports the button's fields. Exceptions are logged, and the activity then
 * clears its intent and finishes.
 */
package com.torromex.flowsensesdk.PushNotification;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import core.diagnostics.logging.Logger;
import core.geo.engine.events.EventTracker;
import sdk.flowsense.core.tags.PartnerTagStore;
import sdk.flowsense.core.config.SdkConfig;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Objects;

/**
 * A custom Activity class, which is called when the user clicks on a push notification
 * It opens the Universal Link, if it finds any, falls back to Play Store link, if it doesn't
 * and launches the activity, if it can find any set
 */
public class IntermediateActivity extends Activity {

    //creates the intent to open the app by the given link
    public final Intent createOpenIntent(String appURI, String storeLink) {
        Intent intent;
        PackageManager manager = getApplicationContext().getPackageManager();
        try {
            manager.getPackageInfo(
                    storeLink, 0);
            Uri uri = Uri.parse(appURI);
            intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } catch (PackageManager.NameNotFoundException e) {
            try {
                intent = new Intent(
                        Intent.ACTION_VIEW, Uri.parse("market://details?id="
                        + storeLink));
            } catch (ActivityNotFoundException anfe) {
                intent = new Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/details?id="
                                + storeLink));
            }
        }
        return intent;
    }

    /**
     * Reports an actionButton event from the button bundle. id and text have no default and may be
     * null, optional strings default to empty, and booleans become "true" or "false". Failures are
     * logged and not rethrown, so onCreate goes on.
     */
    public final void sendActionButtonEvent(Bundle b, String pushId){
        try {
            HashMap<String, String> actionButtonEventDescription = new HashMap<String, String>();
            actionButtonEventDescription.put("timestamp", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            actionButtonEventDescription.put("push_uuid", pushId);
            actionButtonEventDescription.put("id", b.getString("id"));
            actionButtonEventDescription.put("text", b.getString("text"));
            actionButtonEventDescription.put("deeplink", b.getString("deeplink", ""));
            actionButtonEventDescription.put("partnerTag", b.getString("partnerTag", ""));
            actionButtonEventDescription.put("extra", b.getString("extra", ""));
            actionButtonEventDescription.put("icon", b.getString("icon", ""));
            actionButtonEventDescription.put("dismiss", b.getBoolean("dismiss", false) ? "true" : "false");
            actionButtonEventDescription.put("isDismissButton", b.getBoolean("is_dismiss_button", false) ? "true" : "false");
            // openApp is read as false when it is absent.
            actionButtonEventDescription.put("openApp", b.getBoolean("openApp") ? "true" : "false");
            EventTracker eventTracker = new EventTracker();
            eventTracker.track(getApplicationContext(), "actionButton", actionButtonEventDescription);
        } catch (Exception e) {
            Logger.instance.logException(getApplicationContext(), e);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try{
            Bundle bundleExtra = getIntent().getBundleExtra("pushOptions");
            String appURI = bundleExtra.getString("appURI");
            String storeLink = bundleExtra.getString("storeLink");
            String activity = bundleExtra.getString("activity");
            String uuid = bundleExtra.getString("pushUUID");
            Bundle extras = bundleExtra.getBundle("intentExtras");
            Bundle action = bundleExtra.getBundle("actionButton");
            // pushId stays 0 if pushID is absent, because getInt then returns 0; it is used later
            // to cancel the notification.
            int pushId = 0;
            try{
                pushId = bundleExtra.getInt("pushID");
            } catch (Exception e) {
                Logger.instance.log(1, e.getMessage());
            }

            Bundle logBundle = new Bundle();
            logBundle.putString("Universal Link", appURI);
            logBundle.putString("Play Store Link", storeLink);
            logBundle.putString("Activity", activity);
            logBundle.putString("Push UUID", uuid);
            logBundle.putBundle("Extras", extras);
            if(action != null){
                logBundle.putBundle("Action Button", action);
            }

            // A null SdkConfig instance throws here and jumps to the catch, so nothing is tracked
            // or launched.
            Objects.requireNonNull(SdkConfig.getInstance());
            Logger.instance.log(1, "Trying to open app: " + appURI + ", " +
                    "or store: " + storeLink);
            Logger.instance.log(1, "Trying to open action or Activity: "
                    + activity);
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Intent intent = new Intent();
            // Both flags start true, and only the action-button path can turn them off.
            boolean launchActivity = true;
            boolean sendPushClick = true;
            // Extras go on the default intent. The branches below that build a new Intent drop
            // them, so only the component path keeps FSIntentExtras.
            if(extras != null){
                intent.putExtra("FSIntentExtras", extras);
            }
            if(action != null){
                // The button's targets are tried in order: a non-empty deeplink first, then
                // openApp for the host app's launcher. A button with neither starts nothing.
                String deeplink = action.getString("deeplink", "");
                if(!deeplink.equals("")){
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(deeplink));
                }else if(action.getBoolean("openApp", false)){
                    intent = getApplicationContext().getPackageManager().getLaunchIntentForPackage(getApplicationContext().getPackageName());
                }else{
                    launchActivity = false;
                }

                String partnerTag = action.getString("partnerTag", "");
                if(!partnerTag.equals("")){
                    PartnerTagStore partnerTagStore = new PartnerTagStore(getApplicationContext());
                    // The partner tag is set to true and saved at once, before any launch.
                    partnerTagStore.setTag(partnerTag, true);
                    partnerTagStore.save();
                }

                boolean keepPush = action.getBoolean("keepPush", false);
                NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
                // Only when the manager exists and keepPush is false is notification pushId
                // cancelled; a dismiss button then records push_dismissed and suppresses
                // push_clicked.
                if(notificationManager != null && !keepPush){
                    notificationManager.cancel(pushId);
                    if(action.getBoolean("isDismissButton", false)){
                        HashMap<String, String> eventDescription = new HashMap<String, String>();
                        eventDescription.put("push_uuid", String.valueOf(uuid));
                        eventDescription.put("timestamp", dateFormat.format(new Date()));
                        EventTracker eventTracker = new EventTracker();
                        eventTracker.track(getApplicationContext(), "push_dismissed", eventDescription);
                        sendPushClick = false;
                    }
                }
                // The actionButton event is sent for every button tap, dismiss buttons included.
                sendActionButtonEvent(action, String.valueOf(uuid));
            }else{
                // With no button, targets are tried in order: a non-empty appURI (through
                // createOpenIntent when storeLink is set), then a named activity class in this
                // package unless it is the fs_no_activity_flag marker, and last the host app's
                // launch intent.
                if(appURI != null && !appURI.equals("")){
                    if(storeLink != null && !storeLink.equals("")){
                        intent = createOpenIntent(appURI, storeLink);
                    }else{
                        intent = new Intent(Intent.ACTION_VIEW, Uri
                                .parse(appURI));
                    }
                }else if(activity != null && !activity.equals("fs_no_activity_flag")){
                    // ComponentName takes activity as the class name exactly as given, paired with
                    // this package.
                    intent.setComponent(new ComponentName(getApplicationContext().getPackageName(), activity));
                }else{
                    // getLaunchIntentForPackage can return null, and then addFlags below throws
                    // into the catch.
                    intent = getApplicationContext().getPackageManager().getLaunchIntentForPackage(getApplicationContext().getPackageName());
                }
            }
            if(sendPushClick){
                HashMap<String, String> eventDescription = new HashMap<String, String>();
                eventDescription.put("push_uuid", String.valueOf(uuid));
                eventDescription.put("timestamp", dateFormat.format(new Date()));
                EventTracker eventTracker = new EventTracker();
                eventTracker.track(getApplicationContext(), "push_clicked", eventDescription);
            }

            // The start goes through the application context, so NEW_TASK is required. NO_HISTORY
            // keeps the started activity off the back stack once the user leaves it.
            if(launchActivity){
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                getApplicationContext().startActivity(intent);
            }
        }catch (Exception e){
            Logger.instance.logException(getApplicationContext(), e);
            Log.e("TorromexSDK", e.toString());
        }
        // The extra is removed before setIntent(null), because after that call getIntent returns
        // null.
        getIntent().removeExtra("pushOptions");
        setIntent(null);
        finish();
    }
}
