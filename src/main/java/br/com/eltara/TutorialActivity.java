/*
 * Hosts one tutorial page at a time as a TutorialFragment inside R.id.body and records in the
 * "tutorialController" SharedPreferences file which tutorials have been shown. Other screens
 * launch it through openTutorial or openTutorialForResult, passing a TutorialStep under
 * TUTORIAL_FRAGMENT_ARG. onCreate reads that step, shows its fragment and sets the step's seen
 * flag, folding sub-pages onto their group's key. The fragment's buttons then call nextClick,
 * previousClick or concludeClick, which all go through showTutorialStep, where a null step ends
 * the activity with RESULT_OK. The static helpers read and write the same flags, so callers can
 * skip tutorials already seen.
 */
package br.com.eltara;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.core.BaseActivity;
import app.core.Project;
import app.overlay.edit.TutorialFragment;
import app.billing.AnalyticsTracker;

import br.com.eltara.free.R;

import java.util.Objects;

/**
 * Intermediate activity displaying tutorial content.
 **/
public class TutorialActivity extends BaseActivity implements Project {

  /**
   * The fragment displaying tutorial UI.
   */
  public TutorialFragment fragment;

  /**
   * The tutorial step currently shown.
   */
  public TutorialStep tutorialId;

  /**
   * Key to save/load tutorial fragment.
   */
  private static final String TUTORIAL_FRAGMENT_ARG = "TUTORIAL_ID";

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_tutorial);
    // Hides the status bar while the tutorial is shown.
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

    // Portrait is forced only on devices below API 26 (Android O); on newer ones the orientation
    // is left to the manifest and theme.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    // checks tutorial id
    tutorialId = (TutorialStep) getSerializableArg(TUTORIAL_FRAGMENT_ARG, savedInstanceState);

    // tutorialId comes from getSerializableArg with the same key used by onSaveInstanceState and
    // by the launch extras, so it is null only when neither supplies a step.
    if (tutorialId != null) {
      // The fragment receives this activity as its Project host, and the button handlers below
      // read that host back.
      fragment = TutorialFragment.newInstance(tutorialId, this);
      // shows first fragment
      showFragment(fragment, tutorialId);

      // Only the step the activity starts on is flagged here; pages reached later through
      // showTutorialStep set no flag. The literals equal each enum's key, so isTutorialSeen for a
      // step reads the same entry written here.
      switch (tutorialId) {
        case WELCOME:
          setTutorialFlag(getApplicationContext(), "WELCOME", true);
          break;
        // The permission steps and TURN_OFF_TUTORIAL get their own flags, but areAllTutorialsSeen
        // and setAllTutorialsFlags do not include them.
        case MIDIAS_PERMISSION:
          setTutorialFlag(getApplicationContext(), "MIDIAS_PERMISSION", true);
          break;
        case CAMERA_PERMISSION:
          setTutorialFlag(getApplicationContext(), "CAMERA_PERMISSION", true);
          break;
        case TURN_OFF_TUTORIAL:
          setTutorialFlag(getApplicationContext(), "TURN_OFF_TUTORIAL", true);
          break;
        case ZOOM:
        // EXPORTATION and TOOLBAR fall through to ZOOM, so opening either marks the ZOOM tutorial
        // as seen.
        case EXPORTATION:
        case TOOLBAR:
          setTutorialFlag(getApplicationContext(), "ZOOM", true);
          break;
        case MOTION_TOOL:
          setTutorialFlag(getApplicationContext(), "MOTION_TOOL", true);
          break;
        case SEQUENCE_TOOL:
        // The size sub-page counts as the SEQUENCE_TOOL tutorial.
        case SEQUENCE_TOOL_SIZE:
          setTutorialFlag(getApplicationContext(), "SEQUENCE_TOOL", true);
          break;
        case STABILIZE_TOOL:
          setTutorialFlag(getApplicationContext(), "STABILIZE_TOOL", true);
          break;
        case SELECT_TOOL:
          setTutorialFlag(getApplicationContext(), "SELECT_TOOL", true);
          break;
        case MASK_TOOL:
        // The size sub-page counts as the MASK_TOOL tutorial.
        case MASK_TOOL_SIZE:
          setTutorialFlag(getApplicationContext(), "MASK_TOOL", true);
          break;
        case OVERLAYS_TOOL:
          setTutorialFlag(getApplicationContext(), "OVERLAYS_TOOL", true);
          break;
        case OVERLAYS_TOOL_TRANSPARENCE:
        // Order and edit sub-pages share the OVERLAYS_TOOL_TRANSPARENCE flag.
        case OVERLAYS_TOOL_ORDER:
        case OVERLAYS_TOOL_EDIT:
          setTutorialFlag(getApplicationContext(), "OVERLAYS_TOOL_TRANSPARENCE", true);
          break;
        case OVERLAYS_LIST_DEVICE:
          setTutorialFlag(getApplicationContext(), "OVERLAYS_LIST_DEVICE", true);
          break;
        case OVERLAYS_EDIT_ERASE:
        // Restore, flip and animate sub-pages all set the OVERLAYS_EDIT_ERASE flag.
        case OVERLAYS_EDIT_RESTORE:
        case OVERLAYS_EDIT_FLIP:
        case OVERLAYS_EDIT_ANIMATE:
          setTutorialFlag(getApplicationContext(), "OVERLAYS_EDIT_ERASE", true);
          break;
        case PARALLAX_MAP:
          setTutorialFlag(getApplicationContext(), "PARALLAX_MAP", true);
          break;
        case TEXT_TOOL:
          setTutorialFlag(getApplicationContext(), "TEXT_TOOL", true);
          break;
        case TEXT_TOOL_TRANSPARENCE:
        // The order sub-page shares the TEXT_TOOL_TRANSPARENCE flag.
        case TEXT_TOOL_ORDER:
          setTutorialFlag(getApplicationContext(), "TEXT_TOOL_TRANSPARENCE", true);
          break;
        case AUDIO_TOOL:
          setTutorialFlag(getApplicationContext(), "AUDIO_TOOL", true);
          break;
        case AUDIO_TOOL_CROP:
          setTutorialFlag(getApplicationContext(), "AUDIO_TOOL_CROP", true);
          break;
      }
    } else {// no tutorial step to show: finish
      // With no step to show, for example when started without the extra, the activity closes at
      // once.
      finish();
    }
  }

  @Override
  public void onSaveInstanceState(@NonNull Bundle inState) {
    // Saving the current step under the launch key lets a recreated activity reopen the same page
    // instead of the first one.
    inState.putSerializable(TUTORIAL_FRAGMENT_ARG, tutorialId);
    super.onSaveInstanceState(inState);
  }

  /**
   * Back is ignored, so the tutorial can only be left through the fragment's buttons.
   */
  @Override
  public void onBackPressed() {
    // back press disabled
  }

  /*
   * Exposed utilities
   */

  /**
   * Auxiliary method that simplify how the activity handles its fragment.
   *
   * @param fragment the fragment the activity will show
   * @param step     the fragment position ({@link TutorialStep})
   */
  public final void showFragment(@NonNull TutorialFragment fragment, TutorialStep step) {
    // commitAllowingStateLoss lets a page change that happens after the state has been saved go
    // through instead of throwing, though that change may be lost if the activity is recreated.
    getSupportFragmentManager().beginTransaction()
        .replace(R.id.body, fragment)
        .commitAllowingStateLoss();
    // Keeping tutorialId in step with the shown fragment is what makes onSaveInstanceState store
    // the current page.
    tutorialId = step;
    this.fragment = fragment;
  }

  /**
   * Shows the {@link TutorialFragment} for the given step, or finishes the activity
   * with a successful result when no step is given.
   *
   * @param step the step of the next {@link TutorialFragment} to be shown
   */
  public void showTutorialStep(TutorialStep step) {
    // A null step is the end signal: callers that used openTutorialForResult receive RESULT_OK.
    if (step != null) {
      TutorialFragment nextFragment = TutorialFragment.newInstance(step, this);
      showFragment(nextFragment, step);
    } else {
      Intent returnIntent = new Intent();
      setResult(Activity.RESULT_OK, returnIntent);
      finish();
      // Passing zero for both animations removes the closing transition, matching the zero
      // animations used when the tutorial is opened.
      overridePendingTransition(0, 0);
    }
  }

  /**
   * Utility method to control the tutorial accomplishment. Sets the "tutorial seen" controller
   * flag in SharedPreferences.
   **/
  public static void setTutorialFlag(@NonNull Context context, @NonNull String keyValue,
                                     boolean flag) {
    // Uses the same preferences file that isTutorialSeen reads; apply writes in the background, so
    // the new value is visible in memory at once.
    SharedPreferences prefs = context.getSharedPreferences("tutorialController", Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = prefs.edit();
    editor.putBoolean(keyValue, flag);
    editor.apply();
  }

  /**
   * Utility method to open tutorial for given TutorialStep.
   */
  public static void openTutorial(Activity activity, TutorialStep tutorialStep,
                                  boolean onlySeen) {
    // Analytics are logged only for on-demand opens, as a "TUTORIAL_VIEW" event whose "Tutorial"
    // parameter is the step key; tutorialStep must be non-null because its key is read here.
    if (!onlySeen) { // tracks the tutorial view when it is opened on demand
      AnalyticsTracker tracker = AnalyticsTracker.getInstance(activity);
      String key = tutorialStep.key;
      Objects.requireNonNull(tracker);
      Bundle bundle = new Bundle();
      bundle.putString("Tutorial", key);
      tracker.firebaseAnalytics.logEvent("TUTORIAL_VIEW", bundle);
    }
    // Opens when the caller forces it (onlySeen false) or the step is unseen; for example,
    // onlySeen true with the ZOOM flag already true does nothing.
    if (!onlySeen || !isTutorialSeen(activity, tutorialStep)) {
      Intent intent = new Intent(activity, TutorialActivity.class);
      intent.putExtra(TUTORIAL_FRAGMENT_ARG, tutorialStep);
      activity.startActivity(intent);
      activity.overridePendingTransition(0, 0);
    }
  }

  /**
   * Utility method to open tutorial for given TutorialStep.
   */
  public static void openTutorialForResult(Activity fromActivity, int requestCode,
                                           TutorialStep tutorialStep, boolean onlySeen) {
    // Same gating as openTutorial but without analytics; the caller gets requestCode back once
    // showTutorialStep(null) finishes this activity.
    if (!onlySeen || !isTutorialSeen(fromActivity, tutorialStep)) {
      Intent intent = new Intent(fromActivity, TutorialActivity.class);
      intent.putExtra(TUTORIAL_FRAGMENT_ARG, tutorialStep);
      fromActivity.startActivityForResult(intent, requestCode);
      fromActivity.overridePendingTransition(0, 0);
    }
  }

  /**
   * Utility method to control the tutorial accomplishment.
   *
   * @return true if every tutorial was fully displayed
   **/
  public static boolean areAllTutorialsSeen(@NonNull Context context) {
    // Checks the same 16 keys that setAllTutorialsFlags writes, stopping at the first unseen one;
    // sub-page steps are covered because they share their group's key.
    return isTutorialSeen(context, TutorialStep.WELCOME) &&
        isTutorialSeen(context, TutorialStep.ZOOM) &&
        isTutorialSeen(context, TutorialStep.MOTION_TOOL) &&
        isTutorialSeen(context, TutorialStep.SEQUENCE_TOOL) &&
        isTutorialSeen(context, TutorialStep.STABILIZE_TOOL) &&
        isTutorialSeen(context, TutorialStep.SELECT_TOOL) &&
        isTutorialSeen(context, TutorialStep.MASK_TOOL) &&
        isTutorialSeen(context, TutorialStep.OVERLAYS_TOOL) &&
        isTutorialSeen(context, TutorialStep.OVERLAYS_LIST_DEVICE) &&
        isTutorialSeen(context, TutorialStep.OVERLAYS_TOOL_TRANSPARENCE) &&
        isTutorialSeen(context, TutorialStep.OVERLAYS_EDIT_ERASE) &&
        isTutorialSeen(context, TutorialStep.PARALLAX_MAP) &&
        isTutorialSeen(context, TutorialStep.TEXT_TOOL) &&
        isTutorialSeen(context, TutorialStep.TEXT_TOOL_TRANSPARENCE) &&
        isTutorialSeen(context, TutorialStep.AUDIO_TOOL) &&
        isTutorialSeen(context, TutorialStep.AUDIO_TOOL_CROP);
  }

  /**
   * Utility method to control the tutorial accomplishment.
   *
   * @return true if the given tutorial was already displayed
   **/
  public static boolean isTutorialSeen(@NonNull Context context, TutorialStep tutorialStep) {
    String key = tutorialStep.key;

    SharedPreferences prefs = context.getSharedPreferences("tutorialController", Context.MODE_PRIVATE);
    // A missing key reads as false, so on a fresh install every tutorial counts as unseen.
    boolean tutorialIsSeen = prefs.getBoolean(key, false);
    return tutorialIsSeen;
  }

  /**
   * Utility method to sets all tutorial accomplishment flags to true or false.
   **/
  public static void setAllTutorialsFlags(@NonNull Context context, boolean flag) {
    // Each call writes and applies separately; setting true here makes areAllTutorialsSeen return
    // true, since both use the same 16 keys.
    setTutorialFlag(context, TutorialStep.WELCOME.key, flag);
    setTutorialFlag(context, TutorialStep.ZOOM.key, flag);
    setTutorialFlag(context, TutorialStep.MOTION_TOOL.key, flag);
    setTutorialFlag(context, TutorialStep.SEQUENCE_TOOL.key, flag);
    setTutorialFlag(context, TutorialStep.STABILIZE_TOOL.key, flag);
    setTutorialFlag(context, TutorialStep.SELECT_TOOL.key, flag);
    setTutorialFlag(context, TutorialStep.MASK_TOOL.key, flag);
    setTutorialFlag(context, TutorialStep.OVERLAYS_TOOL.key, flag);
    setTutorialFlag(context, TutorialStep.OVERLAYS_LIST_DEVICE.key, flag);
    setTutorialFlag(context, TutorialStep.OVERLAYS_TOOL_TRANSPARENCE.key, flag);
    setTutorialFlag(context, TutorialStep.OVERLAYS_EDIT_ERASE.key, flag);
    setTutorialFlag(context, TutorialStep.PARALLAX_MAP.key, flag);
    setTutorialFlag(context, TutorialStep.TEXT_TOOL.key, flag);
    setTutorialFlag(context, TutorialStep.TEXT_TOOL_TRANSPARENCE.key, flag);
    setTutorialFlag(context, TutorialStep.AUDIO_TOOL.key, flag);
    setTutorialFlag(context, TutorialStep.AUDIO_TOOL_CROP.key, flag);
  }

  /*
   * Button handlers
   */

  /**
   * Performed by "next" button: asks host activity to show its next {@link TutorialStep}.
   */
  public void nextClick(View view) {
    // Next moves to the fragment's secondaryStep; a null secondaryStep ends the tutorial through
    // showTutorialStep.
    Project host = fragment.host;
    TutorialStep nextPage = fragment.secondaryStep;
    ((TutorialActivity) host).showTutorialStep(nextPage);
  }

  /**
   * Performed by "previous" button: asks host activity to show its previous {@link TutorialStep}.
   */
  public void previousClick(View view) {
    Project host = fragment.host;
    // Previous moves to the fragment's step field.
    TutorialStep previousPage = fragment.step;
    ((TutorialActivity) host).showTutorialStep(previousPage);
  }

  /**
   * Performed by "conclude" button: closes the tutorial, marks every tutorial as seen
   * and shows the {@link TutorialStep#TURN_OFF_TUTORIAL} step.
   */
  public void concludeClick(View view) {
    // showTutorialStep(null) only requests the finish, so the fragment is still attached and
    // getActivity below still returns this activity.
    Project host = fragment.host;
    ((TutorialActivity) host).showTutorialStep(null);
    TutorialActivity.setAllTutorialsFlags(fragment.getActivity(), true);
    // With onlySeen false this always logs analytics and starts a new tutorial activity on the
    // TURN_OFF_TUTORIAL page, even though all flags were just set.
    TutorialActivity.openTutorial(
        fragment.getActivity(), TutorialStep.TURN_OFF_TUTORIAL, false);
  }

  /**
   * Enumerates all tutorial activities and pages from first till last.
   */
  public enum TutorialStep {
    /**
     * Each key matches its constant's name, and the keys serve as SharedPreferences names and
     * analytics values, so changing one would orphan flags already stored under the old string.
     */
    WELCOME("WELCOME"),
    MIDIAS_PERMISSION("MIDIAS_PERMISSION"),
    CAMERA_PERMISSION("CAMERA_PERMISSION"),
    TURN_OFF_TUTORIAL("TURN_OFF_TUTORIAL"),
    ZOOM("ZOOM"),
    EXPORTATION("EXPORTATION"),
    TOOLBAR("TOOLBAR"),
    MOTION_TOOL("MOTION_TOOL"),
    SEQUENCE_TOOL("SEQUENCE_TOOL"),
    SEQUENCE_TOOL_SIZE("SEQUENCE_TOOL_SIZE"),
    STABILIZE_TOOL("STABILIZE_TOOL"),
    SELECT_TOOL("SELECT_TOOL"),
    MASK_TOOL("MASK_TOOL"),
    MASK_TOOL_SIZE("MASK_TOOL_SIZE"),
    OVERLAYS_TOOL("OVERLAYS_TOOL"),
    OVERLAYS_TOOL_TRANSPARENCE("OVERLAYS_TOOL_TRANSPARENCE"),
    OVERLAYS_TOOL_ORDER("OVERLAYS_TOOL_ORDER"),
    OVERLAYS_TOOL_EDIT("OVERLAYS_TOOL_EDIT"),
    OVERLAYS_LIST_DEVICE("OVERLAYS_LIST_DEVICE"),
    OVERLAYS_EDIT_ERASE("OVERLAYS_EDIT_ERASE"),
    OVERLAYS_EDIT_RESTORE("OVERLAYS_EDIT_RESTORE"),
    OVERLAYS_EDIT_FLIP("OVERLAYS_EDIT_FLIP"),
    OVERLAYS_EDIT_ANIMATE("OVERLAYS_EDIT_ANIMATE"),
    PARALLAX_MAP("PARALLAX_MAP"),
    TEXT_TOOL("TEXT_TOOL"),
    TEXT_TOOL_TRANSPARENCE("TEXT_TOOL_TRANSPARENCE"),
    TEXT_TOOL_ORDER("TEXT_TOOL_ORDER"),
    AUDIO_TOOL("AUDIO_TOOL"),
    AUDIO_TOOL_CROP("AUDIO_TOOL_CROP");


    public String key;

    TutorialStep(String key) {
      this.key = key;
    }

  }
}
