/*
 * Receives Firebase Cloud Messaging pushes, logs each message's id and data payload, and turns any
 * message that has a notification part into a system notification. Tapping the notification opens
 * JavaActivity with a VIEW intent that carries the notification's link as data. The channel comes
 * from the message or a fixed fallback id, and on Android O and later it is created or updated
 * right before posting. New registration tokens are only logged, and the default FirebaseApp is
 * initialized when the service is created.
 */
package br.com.eltara.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import br.com.eltara.JavaActivity;
import br.com.eltara.free.R;

import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import app.media.VideoFileUtils;

public class EltaraFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Only the message id and data map are logged; the notification title and body are not.
        StringBuilder sb = new StringBuilder();
        sb.append("ID: ");
        sb.append(remoteMessage.getMessageId());
        sb.append(" \n Mensagem: ");
        // The data map holds only String values whose keys are not reserved ("google.", "gcm.",
        // "from", "message_type", "collapse_key").
        sb.append(remoteMessage.getData().toString());
        Log.i("MessagingService", sb.toString());

        RemoteMessage.Notification notification = remoteMessage.getNotification();
        // A data-only message has no notification to show.
        if (notification == null) {
            return;
        }
        // Messages that name no channel all share one fallback channel id, which the O and later
        // branch below creates on first use.
        String channelId = notification.getChannelId() == null ? "fcm_fallback_notification_channel" : notification.getChannelId();
        String messageBody = notification.getBody();
        String messageTitle = notification.getTitle();

        Intent intent = new Intent(this, JavaActivity.class);
        // With CLEAR_TOP, if JavaActivity is already in the task, the activities above it are
        // finished and the existing instance gets this intent instead of a new copy being stacked.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setAction(Intent.ACTION_VIEW).setData(notification.getLink());
        // FLAG_ONE_SHOT lets the pending intent be sent only once, and FLAG_IMMUTABLE stops the
        // receiver from filling in the intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // Auto-cancel removes the notification once it is tapped; the accent colour is read from
        // the app's resources.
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
        // already exists updates its name to this message's title, or to the channel id when
        // the message has no title.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId,
                    messageTitle == null ? channelId : messageTitle,
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }
        // Because the id is fixed, each new notification replaces the one before it instead of
        // stacking.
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
        // This runs before any message callback on the new service instance.
        FirebaseApp.initializeApp(getApplicationContext());

    }
}
