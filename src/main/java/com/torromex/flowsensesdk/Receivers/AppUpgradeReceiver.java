/*
 * Handles the app being replaced by a newer install of itself. It always starts an UpgradeSync.
 * For a registered device, it then compares the SDK version stored in RegistrationStore with the
 * literal current version. A different version gets a full restart: the service restart task, user
 * re-registration and geofence scheduling. The same version only restarts the location service.
 */
package com.torromex.flowsensesdk.Receivers;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import core.diagnostics.logging.Logger;
import core.sdk.engine.GeofenceScheduler;
import core.geo.engine.tracking.UserRegistrar;
import core.geo.engine.storage.RegistrationStore;
import core.sdk.engine.tasks.ServiceRestartTask;
import core.sdk.engine.tasks.UpgradeSync;

import com.torromex.flowsensesdk.LocationService.LocationIntent;

public class AppUpgradeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action that reaches this receiver is ignored.
        if (!Intent.ACTION_MY_PACKAGE_REPLACED.equals(intent.getAction())) {
            return;
        }

        RegistrationStore registrationStore = RegistrationStore.getInstance(context);

        // This runs before the registration check, so unregistered devices sync as well.
        new UpgradeSync(context).execute();

        // Nothing more to do while the device is not registered
        if (registrationStore.getRegistrationId() == null) return;

        Log.i("Torromex", "App upgrade detected");

        String previousVersion = registrationStore.getSdkVersion();
        Logger.instance.log(1, "Previous SDK version: " + previousVersion + ", new version: " + "4.0.4.1");
        if (!previousVersion.equals("4.0.4.1")) {
            Log.i("Torromex", "Restarting service");
            new ServiceRestartTask(context).execute();
            UserRegistrar.getInstance(context).register();
            GeofenceScheduler.start(context);
        } else {
            CreateInJobIntentService(context);
        }
    }

    private void CreateInJobIntentService(Context context) {
        Intent restartServiceIntent = new Intent(context, LocationIntent.class);
        // Start the location service directly so it runs again after the upgrade.
        context.startService(restartServiceIntent);
    }
}
