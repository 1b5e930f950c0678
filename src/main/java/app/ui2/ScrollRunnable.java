/*
 * Runnable that, each time it runs, scrolls the held ScrollView to x 0 and the stored y.
 */
package app.ui2;

import android.widget.ScrollView;

public final class ScrollRunnable implements Runnable {
	public final ScrollView scrollView;
	public final int y;

	public ScrollRunnable(ScrollView scrollView, int y) {
		this.scrollView = scrollView;
		this.y = y;
	}


	@Override
	public void run() {
		scrollView.scrollTo(0, y);
	}
}
