/*
 * Runs fence maintenance for a registered device when a broadcast arrives while the active network
 * is Wi-Fi. The insert and delete fence tasks each run only when their time stored in the default
 * shared preferences falls on a different calendar day from today. A NetworkSyncer sync follows on
 * every such Wi-Fi event.
 */
package com.torromex.flowsensesdk.Receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.preference.PreferenceManager;

import core.diagnostics.logging.Logger;
import core.geo.engine.storage.RegistrationStore;
import core.geo.engine.tasks.DeleteFencesTask;
import core.geo.engine.tasks.InsertFencesTask;
import core.sdk.engine.tasks.NetworkSyncer;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ConnectedToWifiReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        RegistrationStore registrationStore = RegistrationStore.getInstance(context);
        if (registrationStore.getRegistrationId() == null) return;

        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = null;
        if (manager != null) {
            activeNetwork = manager.getActiveNetworkInfo();
        }

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        if (activeNetwork != null && activeNetwork.isConnected() && activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
            Logger.instance.log(1, "Connected to WiFi Receiver");
            // A missing key yields 0, the epoch, whose day never matches today, so both tasks run
            // when no time has been stored.
            long lastModifiedInsert = sp.getLong("FSLastModifiedInsert", 0L);
            long lastModifiedDelete = sp.getLong("FSLastModifiedDelete", 0L);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            Date date = new Date();
            String currentDate = sdf.format(date);
            String lastModifiedInsert_date = sdf.format(new Date(lastModifiedInsert));
            String lastModifiedDelete_date = sdf.format(new Date(lastModifiedDelete));
            // Days are compared as yyyy-MM-dd strings in the default time zone, not by elapsed
            // hours. An insert stored at 23:50 and a Wi-Fi connection at 00:10 the next day still
            // differ, while one stored at 08:00 today is skipped.
            if (!currentDate.equals(lastModifiedInsert_date)) {
                new InsertFencesTask(context).execute();
            }
            if (!currentDate.equals(lastModifiedDelete_date)) {
                new DeleteFencesTask(context).execute();
            }
            new NetworkSyncer().sync(context);
        }
    }
}
