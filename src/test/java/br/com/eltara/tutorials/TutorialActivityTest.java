/*
 * Walks the tutorial pages. Each test starts TutorialActivity on the ZOOM step, clicks buttons by
 * their visible Portuguese labels and reads tutorialId, along with the seen flags that the static
 * isTutorialSeen and areAllTutorialsSeen read back. One test follows next, previous and conclude;
 * the other recreates the activity and checks that the page and its fragment come back.
 */
package br.com.eltara.tutorials;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import br.com.eltara.TutorialActivity;
import br.com.eltara.TutorialActivity.TutorialStep;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The tutorial pages: next and previous move between the steps a page names, conclude closes the
 * tutorial, flags every group as seen and opens the turn-off page.
 */
@RunWith(RobolectricTestRunner.class)
public class TutorialActivityTest {

    /**
     * findViewsWithText matches any view whose text contains the label, ignoring case, and the
     * first match is clicked. If no view matches, get(0) throws. The main looper is then drained
     * so the page change has happened before the caller asserts.
     */
    private static void click(Activity activity, String label) {
        ArrayList<View> found = new ArrayList<>();
        activity.findViewById(android.R.id.content).findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void nextPreviousAndConclude() {
        Context app = RuntimeEnvironment.getApplication();
        // Robolectric resets app state between tests, so no group starts out seen.
        assertFalse(TutorialActivity.isTutorialSeen(app, TutorialStep.ZOOM));
        Intent intent = new Intent(app, TutorialActivity.class).putExtra("TUTORIAL_ID", TutorialStep.ZOOM);
        ActivityController<TutorialActivity> controller = Robolectric.buildActivity(TutorialActivity.class, intent).setup();
        TutorialActivity activity = controller.get();
        // Opening a page marks its group as seen.
        assertTrue(TutorialActivity.isTutorialSeen(app, TutorialStep.ZOOM));

        click(activity, "Próximo");
        // From ZOOM, the next step is EXPORTATION.
        assertEquals(TutorialStep.EXPORTATION, activity.tutorialId);
        click(activity, "Anterior");
        assertEquals(TutorialStep.ZOOM, activity.tutorialId);
        // Only the ZOOM group has been seen so far, so not every tutorial counts as seen.
        assertFalse(TutorialActivity.areAllTutorialsSeen(app));

        click(activity, "Concluir");
        assertTrue(activity.isFinishing());
        // Concluding finishes with RESULT_OK and, at the same moment, marks every group as seen.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(TutorialActivity.areAllTutorialsSeen(app));
        Intent next = shadowOf(activity).getNextStartedActivity();
        // The activity started after concluding carries TURN_OFF_TUTORIAL in the same TUTORIAL_ID
        // extra that starts any tutorial page.
        assertEquals(TutorialStep.TURN_OFF_TUTORIAL, next.getSerializableExtra("TUTORIAL_ID"));
    }

    @Test
    public void aPageSurvivesRecreation() {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, TutorialActivity.class).putExtra("TUTORIAL_ID", TutorialStep.ZOOM);
        ActivityController<TutorialActivity> controller = Robolectric.buildActivity(TutorialActivity.class, intent).setup();
        // Rotation: the system rebuilds the shown page from its saved state.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(TutorialStep.ZOOM, controller.get().tutorialId);
        // The restored fragment must have its view back, not just the saved step id.
        assertTrue(controller.get().fragment.getView() != null);
    }
}
