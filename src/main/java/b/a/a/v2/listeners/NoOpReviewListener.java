package b.a.a.v2.listeners;

import d.e.b.d.a.h.p;

// Completion listener that ignores the result of the launched review flow.
public final class NoOpReviewListener implements d.e.b.d.a.h.a_2 {
  
  public static final NoOpReviewListener instance = new NoOpReviewListener();

  @Override
  public final void a( p task) {
  }
}
