/*
 * Receives the result of a Play in-app review info request. If the request succeeded, it launches
 * the review flow on the stored activity using that info; a failed request is dropped silently.
 */
package b.a.a.v2.listeners;

import android.app.Activity;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.Task;

public final class ReviewFlowListener implements OnCompleteListener<ReviewInfo> {
  public final ReviewManager reviewManager;
  public final Activity activity;

  public ReviewFlowListener( ReviewManager reviewManager, Activity activity) {
    this.reviewManager = reviewManager;
    this.activity = activity;
  }

  @Override
  public final void onComplete( Task<ReviewInfo> task) {
    ReviewManager manager = reviewManager;
    Activity act = activity;
    // getResult is only called on success, because on a failed task it would throw instead of
    // returning info.
    if ((task).isSuccessful()) {
      ReviewInfo reviewInfo = task.getResult();
      // Starts the in-app review dialog once the review info request succeeded
      Task<Void> launchTask = manager.launchReviewFlow(act, reviewInfo);
      // A single shared, stateless instance is reused for every launch.
      NoOpReviewListener listener = NoOpReviewListener.instance;
      // The launch result is ignored.
      launchTask.addOnCompleteListener(listener);
   }
 }
}
