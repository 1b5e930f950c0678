package b.a.a.v2.listeners;

import android.app.Activity;
import android.content.Intent;

import com.google.android.play.core.common.PlayCoreDialogWrapperActivity;
import com.google.android.play.core.review.ReviewInfo;

import d.e.b.d.a.h.m;
import d.e.b.d.a.h.p;

import java.util.concurrent.Executor;

/**
 * Review-info completion listener that starts the Play in-app review flow from the given activity.
 */
public final class ReviewFlowListener implements d.e.b.d.a.h.a_2 {
  public final d.e.b.d.a.f.a_2 reviewManager;
  public final Activity activity;

  public ReviewFlowListener( d.e.b.d.a.f.a_2 reviewManager, Activity activity) {
    this.reviewManager = reviewManager;
    this.activity = activity;
  }

  @Override
  public final void a( p task) {
    d.e.b.d.a.f.a_2 manager = reviewManager;
    Activity act = activity;
    // Only a successful review-info task launches the flow; on failure nothing happens.
    if ((task).e()) {
      ReviewInfo reviewInfo = (ReviewInfo)task.d();
      // Starts the in-app review dialog once the review info request succeeded
      Intent intent = new Intent(act, PlayCoreDialogWrapperActivity.class);
      intent.putExtra("confirmation_intent", reviewInfo.a());
      // Passes the activity's current system UI visibility so the wrapper dialog can match it.
      intent.putExtra("window_flags", act.getWindow().getDecorView().getWindowSystemUiVisibility());
      m completionSource = new m<>();
      // The result receiver completes completionSource when the wrapper activity reports back, and
      // that completes launchTask.
      intent.putExtra("result_receiver", new com.google.android.play.core.review.b_2(manager.b, completionSource));
      act.startActivity(intent);
      p launchTask = completionSource.a;
      NoOpReviewListener listener = NoOpReviewListener.instance;
      Executor executor = d.e.b.d.a.h.d_2.a;
      // The launch result is ignored: the no-op listener is registered on the given executor.
      launchTask.b.a(new d.e.b.d.a.h.f_2<>(executor, listener));
      launchTask.c();
   }
 }
}
