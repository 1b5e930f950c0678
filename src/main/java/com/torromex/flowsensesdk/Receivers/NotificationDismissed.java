/*
 * Records a push_dismissed event with the dismissed notification's push_uuid and the local time of
 * dismissal.
 */
package com.torromex.flowsensesdk.Receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import core.geo.engine.events.EventTracker;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class NotificationDismissed extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("TorromexSDK", "Push notification was dismissed");

        HashMap<String,String> params = new HashMap<>();
        // A missing extra becomes the text "null" through String.valueOf, so the key is always
        // present.
        params.put("push_uuid", String.valueOf(intent.getStringExtra("push_uuid")));
        // The timestamp has no zone and is written in the device's default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date();
        String currentDate = sdf.format(date);
        params.put("timestamp", currentDate);
        new EventTracker().track(context, "push_dismissed", params);
    }
}
