/*
 * Receives Firebase Cloud Messaging callbacks. Each incoming message's data map goes to a new
 * PushMessageHandler, and each refreshed token goes to a PushTokenUpdater on the main thread.
 */
package com.torromex.flowsensesdk.PushNotification.FCM;

import android.os.Handler;
import android.util.Log;

import core.diagnostics.logging.Logger;
import core.sdk.engine.push.fcm.PushMessageHandler;
import core.sdk.engine.push.fcm.PushTokenUpdater;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class FSFirebaseService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage message) {
        // The handler is built only for the work its constructor does, and no reference to it is
        // kept.
        new PushMessageHandler(this.getApplicationContext(), message.getData());
    }

    @Override
    public void onNewToken(final String s) {
        try {
            final String token = s;
            Handler mainHandler = new Handler(getApplicationContext().getMainLooper());
            // Posting moves the update onto the main looper, so it runs after this method returns
            // and after the log line below. An exception inside run() is not caught by this try
            // block.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    new PushTokenUpdater(getApplicationContext(), token).execute();
                }
            });

            Logger.instance.log(1, "Refreshed push token: " + token);
        } catch (Exception e) {
            Logger.instance.logException(getApplicationContext(), e);
            Log.e("TorromexSDK", "Error retrieving token" + e.toString());
            e.printStackTrace();
        }
    }
}
