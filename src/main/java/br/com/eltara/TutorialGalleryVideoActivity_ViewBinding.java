/*
 * Binds TutorialGalleryVideoActivity's list and its four link icons from the inflated layout into
 * the activity's fields, and makes the back view call the activity's onBackPressed through a
 * debounced click listener.
 */
package br.com.eltara;

import android.view.View;
import android.widget.ImageButton;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import br.com.eltara.free.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class TutorialGalleryVideoActivity_ViewBinding implements Unbinder {
  public View backView;

  @UiThread
  public TutorialGalleryVideoActivity_ViewBinding(final TutorialGalleryVideoActivity target, View source) {
    // Every lookup here is required: a missing id or a view of the wrong class throws before the
    // activity's onCreate reaches its listeners.
    target.recyclerView = Utils.castView(Utils.findRequiredView(source, R.id.rv_tutorials_gallery, "field 'recyclerView'"), R.id.rv_tutorials_gallery, "field 'recyclerView'", RecyclerView.class);
    target.ivWebsiteLink = Utils.castView(Utils.findRequiredView(source, R.id.ic_link_tutorial, "field 'ivWebsiteLink'"), R.id.ic_link_tutorial, "field 'ivWebsiteLink'", ImageButton.class);
    target.ivYoutubeLink = Utils.castView(Utils.findRequiredView(source, R.id.ic_youtube_tutorial, "field 'ivYoutubeLink'"), R.id.ic_youtube_tutorial, "field 'ivYoutubeLink'", ImageButton.class);
    target.ivFacebookLink = Utils.castView(Utils.findRequiredView(source, R.id.ic_facebook_tutorial, "field 'ivFacebookLink'"), R.id.ic_facebook_tutorial, "field 'ivFacebookLink'", ImageButton.class);
    target.ivInstagramLink = Utils.castView(Utils.findRequiredView(source, R.id.ic_instagram_tutorial, "field 'ivInstagramLink'"), R.id.ic_instagram_tutorial, "field 'ivInstagramLink'", ImageButton.class);
    View view;
    // The back view is kept only to hold its listener and is not stored on the activity.
    view = Utils.findRequiredView(source, R.id.bt_back_from_tutorial_gallery, "method 'backPress'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackPressed();
      }
    });
  }

  /**
   * Nothing is released; the fields and the back listener stay set.
   */
  public void unbind() {
  }
}
