package b.a.a.v2.listeners;

import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.Task;

// Completion listener that ignores the result of the launched review flow.
public final class NoOpReviewListener implements OnCompleteListener<Void> {
  
  public static final NoOpReviewListener instance = new NoOpReviewListener();

  @Override
  public final void onComplete( Task<Void> task) {
  }
}
