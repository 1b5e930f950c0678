/*
 * Binds youTubeView by id and makes the close button call the activity's onBackPressed.
 * ButterKnife.bind in YoutubeActivity.onCreate creates it, and unbind, allowed once, clears the
 * field and the listener.
 */
package br.com.eltara;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import br.com.eltara.free.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.youtube.player.YouTubePlayerView;

public class YoutubeActivity_ViewBinding implements Unbinder {
  @UiThread
  public YoutubeActivity_ViewBinding(final YoutubeActivity target, View source) {
    this.target = target;

    View view;
    target.youTubeView = Utils.castView(Utils.findRequiredView(source, R.id.youtube_view, "field 'youTubeView'"), R.id.youtube_view, "field 'youTubeView'", YouTubePlayerView.class);
    // findRequiredView throws if the layout has no view with the close button's id, so the layout
    // must provide one.
    view = Utils.findRequiredView(source, R.id.close_back_button_youtube_viewer, "method 'backPress'");
    closeButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBackPressed();
      }
    });
  }

  @CallSuper
  @Override
  public void unbind() {
    YoutubeActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
    target.youTubeView = null;
    // The listener captures target, so it is detached to release the activity.
    closeButtonView.setOnClickListener(null);
    closeButtonView = null;
  }

  public View closeButtonView;

  private YoutubeActivity target;
}
