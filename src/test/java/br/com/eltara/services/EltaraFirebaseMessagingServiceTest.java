package br.com.eltara.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Push messages: a notification opens the editor with its link; a data-only message shows nothing. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EltaraFirebaseMessagingServiceTest {

    private NotificationManager receive(Bundle message) {
        Robolectric.setupService(EltaraFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(message));
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void notificationOpensTheEditorWithItsLink() {
        Bundle message = new Bundle();
        message.putString("google.message_id", "m1");
        message.putString("gcm.n.e", "1");
        message.putString("gcm.n.title", "New skies");
        message.putString("gcm.n.body", "Try them");
        message.putString("gcm.n.link", "https://example.com/sky?sky=12");

        Notification shown = shadowOf(receive(message)).getAllNotifications().get(0);

        Intent opened = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals("br.com.eltara.JavaActivity", opened.getComponent().getClassName());
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertEquals(Uri.parse("https://example.com/sky?sky=12"), opened.getData());
        assertEquals("fcm_fallback_notification_channel", shown.getChannelId());
    }

    @Test
    public void dataOnlyMessageShowsNothing() {
        Bundle message = new Bundle();
        message.putString("google.message_id", "m2");
        message.putString("sky", "12");

        assertEquals(0, shadowOf(receive(message)).size());
    }
}
