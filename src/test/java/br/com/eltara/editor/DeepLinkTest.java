/*
 * Stores a project, records it as the last one in shared preferences, then starts the editor with
 * a link intent and waits until the editor starts another screen. One link names the audio screen
 * with an audio id and a group id. Another reaches the editor through the content intent of a
 * notification built by the messaging service. The last names two screens in its path. Each test
 * checks the started screen's class and the ids passed as extras.
 */
package br.com.eltara.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import br.com.eltara.AudioActivity;
import br.com.eltara.JavaActivity;
import br.com.eltara.SkyActivity;
import br.com.eltara.free.R;
import br.com.eltara.services.EltaraFirebaseMessagingService;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/**
 * A link opens the editor on the last project, which then opens the screen the link names.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DeepLinkTest {

    /**
     * Stores a project for a 300x200 two-colour photo and saves its row id under idUltimoProjeto,
     * the key the editor reads for the project to open.
     */
    private static long lastProject() throws Exception {
        long id = EditorTestSupport.storedProject(EditorTestSupport.photo("lake.png"));
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences(app.getString(R.string.preference_file_key), Context.MODE_PRIVATE)
                .edit().putLong("idUltimoProjeto", id).commit();
        return id;
    }

    @Test
    public void audioLinkOpensTheAudioScreenForTheProject() throws Exception {
        long id = lastProject();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("eltara://app/audios?audio=a12&group=g3"));
        // setClass makes the view intent explicit for the editor, so the test does not depend on
        // intent resolution.
        link.setClass(RuntimeEnvironment.getApplication(), JavaActivity.class);
        JavaActivity editor = Robolectric.buildActivity(JavaActivity.class, link).setup().get();
        ShadowActivity shadow = shadowOf(editor);
        // The audio screen is started for a result, so the wait polls the for-result queue.
        EditorTestSupport.idleUntil(() -> shadow.peekNextStartedActivityForResult() != null);

        ShadowActivity.IntentForResult opened = shadow.getNextStartedActivityForResult();
        assertEquals(AudioActivity.class.getName(), opened.intent.getComponent().getClassName());
        assertEquals(5, opened.requestCode);
        // The audio screen receives the project in PROJETO, whereas the sky screen below receives
        // it in PROJETO_ID.
        assertEquals(id, opened.intent.getLongExtra("PROJETO", -1));
        assertEquals("a12", opened.intent.getStringExtra("AUDIO_ID"));
        assertEquals("g3", opened.intent.getStringExtra("GROUP_ID"));
        // The link is used once.
        assertNull(editor.getIntent().getData());
    }

    @Test
    public void notificationLinkOpensItsScreen() throws Exception {
        lastProject();
        // The bundle has the shape RemoteMessage reads: a message id plus gcm.n keys that give a
        // notification with a title and a link.
        Bundle message = new Bundle();
        message.putString("google.message_id", "m3");
        message.putString("gcm.n.e", "1");
        message.putString("gcm.n.title", "New skies");
        message.putString("gcm.n.link", "eltara://app/sky?sky=s12");
        Robolectric.setupService(EltaraFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(message));
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // The editor is started with the intent saved in the notification's content PendingIntent,
        // the one a tap would send.
        Intent tap = shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent).getSavedIntent();
        JavaActivity editor = Robolectric.buildActivity(JavaActivity.class, tap).setup().get();
        // The sky screen is started without a result request, so here the plain queue is polled.
        EditorTestSupport.idleUntil(() -> shadowOf(editor).peekNextStartedActivity() != null);

        Intent opened = shadowOf(editor).getNextStartedActivity();
        assertEquals(SkyActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("s12", opened.getStringExtra("SKY_ID"));
    }

    @Test
    public void firstMatchingSegmentWins() throws Exception {
        long id = lastProject();
        // The path's first segment is sky, and the sky screen is the one that opens, not an
        // overlays screen.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("eltara://app/sky/overlays?sky=s7"));
        link.setClass(RuntimeEnvironment.getApplication(), JavaActivity.class);
        JavaActivity editor = Robolectric.buildActivity(JavaActivity.class, link).setup().get();
        EditorTestSupport.idleUntil(() -> shadowOf(editor).peekNextStartedActivity() != null);

        Intent opened = shadowOf(editor).getNextStartedActivity();
        assertEquals(SkyActivity.class.getName(), opened.getComponent().getClassName());
        // The query gives only the sky; the project id comes from the stored last project.
        assertEquals(id, opened.getLongExtra("PROJETO_ID", -1));
        assertEquals("s7", opened.getStringExtra("SKY_ID"));
    }
}
