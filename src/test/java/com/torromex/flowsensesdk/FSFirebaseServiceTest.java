/*
 * Starts FSFirebaseService under a plain Application, passes it a token through onNewToken and
 * checks that the token ends up in the default shared preferences under FSPushToken.
 */
package com.torromex.flowsensesdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import androidx.preference.PreferenceManager;

import com.torromex.flowsensesdk.PushNotification.FCM.FSFirebaseService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The location SDK's FCM service keeps the token FCM hands it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FSFirebaseServiceTest {
    @Test
    public void newTokenIsTheOneSent() {
        Application app = RuntimeEnvironment.getApplication();
        // onNewToken is called directly, as FCM would call it when it hands out a new token.
        Robolectric.setupService(FSFirebaseService.class).onNewToken("token-from-fcm");
        // The main looper is drained so any write the service posted is done before the
        // preferences are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("token-from-fcm", PreferenceManager.getDefaultSharedPreferences(app).getString("FSPushToken", null));
    }
}
