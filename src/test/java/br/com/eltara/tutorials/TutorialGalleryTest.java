/*
 * Writes three tutorial documents into Firestore's tutorial collection and opens the gallery with
 * a video id. It then checks that the adapter lists only the active documents, sorted by
 * dataTutorial with the newest first, and that the player was started for the linked video.
 */
package br.com.eltara.tutorials;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import br.com.eltara.TutorialGalleryVideoActivity;
import br.com.eltara.YoutubeActivity;
import br.com.eltara.models.TutorialDTO;

import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.FirebaseFirestore;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The tutorial gallery lists the active tutorials, newest first, and a video id in the intent
 * opens that video in the player.
 */
@RunWith(RobolectricTestRunner.class)
public class TutorialGalleryTest {

    /**
     * Each document is stored under its video id, with the fields the gallery reads: id, title, an
     * active flag and a Date built from the given epoch milliseconds.
     */
    private static void tutorial(CollectionReference tutorials, String id, boolean active, long date) {
        Map<String, Object> doc = new HashMap<>();
        doc.put("videoID", id);
        doc.put("videoTitle", "Title " + id);
        doc.put("active", active);
        doc.put("dataTutorial", new Date(date));
        tutorials.document(id).set(doc);
    }

    @Test
    public void listsActiveTutorialsNewestFirstAndOpensTheLinkedVideo() {
        CollectionReference tutorials = FirebaseFirestore.getInstance().collection("tutorial");
        tutorial(tutorials, "old", true, 1000L);
        // The hidden document has the newest date, 3000, so only the active filter, not the sort,
        // can keep it out of the list.
        tutorial(tutorials, "hidden", false, 3000L);
        tutorial(tutorials, "new", true, 2000L);
        // The writes are asynchronous, so the main looper is drained before the gallery reads the
        // collection.
        shadowOf(Looper.getMainLooper()).idle();

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TutorialGalleryVideoActivity.class)
                .putExtra("videoID", "old");
        TutorialGalleryVideoActivity activity =
                Robolectric.buildActivity(TutorialGalleryVideoActivity.class, intent).setup().get();
        // The gallery's query results also arrive through the main looper.
        shadowOf(Looper.getMainLooper()).idle();

        // Three documents are written, and the inactive one is dropped, which leaves two items.
        assertEquals(2, activity.adapter.getItemCount());
        // "new" (2000) sorts ahead of "old" (1000) because the newest comes first.
        assertEquals("new", ((TutorialDTO) activity.adapter.getSnapshot(0)).getVideoID());
        assertEquals("old", ((TutorialDTO) activity.adapter.getSnapshot(1)).getVideoID());
        // A videoID extra makes the gallery start YoutubeActivity at once, with a TutorialDTO for
        // that video.
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(YoutubeActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("old", ((TutorialDTO) player.getParcelableExtra("youtube_dto")).getVideoID());
    }
}
