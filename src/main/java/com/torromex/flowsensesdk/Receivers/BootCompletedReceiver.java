/*
 * Restarts geofence scheduling after a device boot, but only when RegistrationStore holds a
 * registration id.
 */
package com.torromex.flowsensesdk.Receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import core.sdk.engine.GeofenceScheduler;
import core.geo.engine.storage.RegistrationStore;

public class BootCompletedReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // The intent's action is not checked, so any broadcast routed here is treated as a boot.
        Log.i("TorromexSDK", "Boot detected starting service...");
        RegistrationStore registrationStore = RegistrationStore.getInstance(context);

        if (registrationStore.getRegistrationId() != null) {
            GeofenceScheduler.start(context);
        }
    }
}
