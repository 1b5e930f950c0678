// Stand-in for core.sdk.engine.push.fcm.PushMessageHandler of the FlowSense location SDK's core (com.torromex.flowsensesdk's engine: not in the tree,
// not a served package), written from its callers; see the class comment.
package core.sdk.engine.push.fcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import core.geo.engine.events.EventTracker;

import com.torromex.flowsensesdk.LocationService.GetInstantLocation;
import com.torromex.flowsensesdk.PushNotification.IntermediateActivity;
import com.torromex.flowsensesdk.Receivers.NotificationDismissed;

import java.util.Collections;
import java.util.Map;

/**
 * Stand-in for the FlowSense SDK core's push handler (its core is neither in the tree nor a served package);
 * written from its callers: a data push with "requestLocation" = "true" asks for one fix (isFromPush); one with a
 * "title" or "body" is shown, a click going to IntermediateActivity with "pushOptions" (appURI, storeLink,
 * activity, pushUUID, pushID) and a dismissal to NotificationDismissed.
 */
public class PushMessageHandler {
    public PushMessageHandler(Context context, Map<String, String> data) {
        if ("true".equals(data.get("requestLocation"))) {
            context.startService(new Intent(context, GetInstantLocation.class).putExtra("isFromPush", true));
        }
        String title = data.get("title");
        String body = data.get("body");
        if (title == null && body == null) {
            return;
        }
        String uuid = data.get("pushUUID");
        int pushId = uuid == null ? 0 : uuid.hashCode();
        Bundle options = new Bundle();
        options.putString("appURI", data.get("appURI"));
        options.putString("storeLink", data.get("storeLink"));
        options.putString("activity", data.containsKey("activity") ? data.get("activity") : "fs_no_activity_flag");
        options.putString("pushUUID", uuid);
        options.putInt("pushID", pushId);
        Intent click = new Intent(context, IntermediateActivity.class).putExtra("pushOptions", options)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Intent dismiss = new Intent(context, NotificationDismissed.class).putExtra("push_uuid", uuid);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel("flowsense",
                    context.getApplicationInfo().loadLabel(context.getPackageManager()), NotificationManager.IMPORTANCE_DEFAULT));
        }
        manager.notify(pushId, new NotificationCompat.Builder(context, "flowsense")
                .setSmallIcon(context.getApplicationInfo().icon).setContentTitle(title).setContentText(body)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, pushId, click,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
                .setDeleteIntent(PendingIntent.getBroadcast(context, pushId, dismiss,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
                .build());
        new EventTracker().track(context, "push_received", Collections.singletonMap("push_uuid", String.valueOf(uuid)));
    }
}
