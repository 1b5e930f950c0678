/*
 * Feeds a bundle straight into the messaging service's onMessageReceived and counts what the
 * shadow NotificationManager holds afterwards. The plain Application config runs the service
 * without the app's own application class.
 */
package br.com.eltara.services;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Push messages: a data-only message shows nothing (a notification's link: DeepLinkTest). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EltaraFirebaseMessagingServiceTest {

    private NotificationManager receive(Bundle message) {
        // setupService creates the service and runs onCreate before the message is handed in.
        Robolectric.setupService(EltaraFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(message));
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void dataOnlyMessageShowsNothing() {
        Bundle message = new Bundle();
        // Only a message id and one data key, with no notification keys, so the message carries
        // data only.
        message.putString("google.message_id", "m2");
        message.putString("sky", "12");

        // No notification may have been posted.
        assertEquals(0, shadowOf(receive(message)).size());
    }
}
