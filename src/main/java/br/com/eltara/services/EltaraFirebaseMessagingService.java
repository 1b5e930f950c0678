package br.com.eltara.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.collection.ArrayMap;
import androidx.core.app.NotificationCompat;

import br.com.eltara.JavaActivity;
import br.com.eltara.free.R;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import d.e.e.b0.d0;
import d.e.e.g_2;
import app.media.VideoFileUtils;

public class EltaraFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        StringBuilder sb = new StringBuilder();
        sb.append("ID: ");
        // The id is read from "google.message_id" first, falling back to "message_id" when that
        // key is absent.
        String messageId = remoteMessage.a.getString("google.message_id");
        sb.append(messageId == null ? remoteMessage.a.getString("message_id") : messageId);
        sb.append(" \n Mensagem: ");
        // The data map is built only once and stored in remoteMessage.b, so later reads reuse it.
        if (remoteMessage.b == null) {
            // Builds the data map from the message bundle, skipping reserved keys
            Bundle bundle = remoteMessage.a;
            ArrayMap<String, String> data = new ArrayMap<>();
            for (String key : bundle.keySet()) {
                Object value = bundle.get(key);
                if (value instanceof String) {
                    String stringValue = (String) value;
                    // Only String values are kept, and only when their key is not one of the
                    // reserved prefixes or names.
                    if (!key.startsWith("google.") && !key.startsWith("gcm.") && !key.equals("from")
                            && !key.equals("message_type") && !key.equals("collapse_key")) {
                        data.put(key, stringValue);
                    }
                }
            }
            remoteMessage.b = data;
        }
        sb.append(remoteMessage.b.toString());
        Log.i("MessagingService", sb.toString());

        if (remoteMessage.c == null && d0.l(remoteMessage.a)) {
            remoteMessage.c = new RemoteMessage.Notification(new d0(remoteMessage.a), null);
        }

        RemoteMessage.Notification notification = remoteMessage.c;
        String channelId = notification.c;
        String messageBody = notification.b;
        String messageTitle = notification.a;

        Intent intent = new Intent(this, JavaActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with FLAG_ONE_SHOT means the pending intent can be sent only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId)
                .setSmallIcon(R.drawable.ic_logo_notification)
                .setContentTitle(messageTitle)
                .setContentText(messageBody)
                .setAutoCancel(true)
                .setColor(VideoFileUtils.getColorCompat(this, R.color.padrao))
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from Android O on. Creating a channel with an id that
        // already exists updates its name to this message's title.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId,
                    messageTitle,
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }
        // With a fixed id of 0, each new message replaces the notification shown before it.
        int notificationId = 0;
        notificationManager.notify(notificationId, notificationBuilder.build());
    }

    @Override
    public void onNewToken(String token) {
        Log.i("MessagingService", "TOKEN: " + token);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        g_2.g(getApplicationContext());

    }
}
