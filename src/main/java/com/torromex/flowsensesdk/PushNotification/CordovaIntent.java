/*
 * Handles a push notification click in a Cordova app. onCreate reads the pushOptions bundle,
 * records a push_clicked event, may open the push's URI, and then starts the host app with any
 * extra bundle under FSIntentExtras. It next saves the target view in default shared preferences
 * and passes it to the Cordova plugin by reflection. All steps share one try block, so the first
 * failure skips the rest.
 */
package com.torromex.flowsensesdk.PushNotification;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.preference.PreferenceManager;

import core.diagnostics.logging.Logger;
import core.geo.engine.events.EventTracker;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * A custom Activity class, which handles push notification clicks for Cordova apps
 */
public class CordovaIntent extends Activity {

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

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try{
            Logger.instance.log(1, "Cordova push click handler");
            // A missing pushOptions bundle makes the next line throw, and the catch below logs it.
            Bundle bundleExtra = getIntent().getBundleExtra("pushOptions");
            String appURI = bundleExtra.getString("appURI");
            String storeLink = bundleExtra.getString("storeLink");
            String activity = bundleExtra.getString("activity");
            String uuid = bundleExtra.getString("pushUUID");
            Bundle bundle = bundleExtra.getBundle("intentExtras");
            HashMap<String, String> eventDescription = new HashMap<String, String>();
            // String.valueOf turns a missing uuid into the text "null" instead of a null map
            // value.
            eventDescription.put("push_uuid", String.valueOf(uuid));
            eventDescription.put("timestamp", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            EventTracker eventTracker = new EventTracker();
            eventTracker.track(getApplicationContext(), "push_clicked", eventDescription);
            Intent intentExtras = new Intent();
            if(bundle != null){
                intentExtras.putExtra("FSIntentExtras", bundle);
            }
            // The URI is opened only when it is non-empty; with a storeLink, createOpenIntent may
            // send the user to the store instead.
            if(appURI != null && !appURI.equals("")){
                Intent intent;
                if(storeLink != null && !storeLink.equals("")){
                    intent = createOpenIntent(appURI, storeLink);
                }else{
                    intent = new Intent(Intent.ACTION_VIEW, Uri
                            .parse(appURI));
                }
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getApplicationContext().startActivity(intent);
            }

            // The app's launch intent is started whether or not a URI was opened. With no launcher
            // activity it is null, and addFlags throws, which skips the preference and plugin
            // steps.
            Intent i = getApplicationContext().getPackageManager().getLaunchIntentForPackage(getApplicationContext().getPackageName());
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.putExtras(intentExtras);
            getApplicationContext().startActivity(i);

            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean("FSChangeViewTorromex", true);
            editor.putString("FSViewToChangeTorromex", activity);
            editor.apply();

            // The plugin class is looked up by name at run time; if it is absent, the exception is
            // caught and logged after the preferences are already saved.
            Class<?> torromexPlugin = Class.forName("com.torromex.cordova.plugin.TorromexPlugin");
            Method m = torromexPlugin.getMethod("sendEvent", JSONObject.class, Context.class);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("action", activity);
            // A null receiver means sendEvent must be static; the JSON carries the activity under
            // "action".
            m.invoke(null, jsonObject, getApplicationContext());
        }catch (Exception e){
            Logger.instance.logException(getApplicationContext(), e);
            Log.e("TorromexSDK", e.toString());
        }
        // finish runs after success or after a caught exception, so the activity closes either
        // way.
        finish();
    }
}
