/*
 * Fills the thumbnail, title and author fields of TutorialGalleryAdapter.TutorialViewHolder by
 * resource id. It also wires a thumbnail tap to the holder's showDialogView.
 */
package br.com.eltara.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.UiThread;

import br.com.eltara.free.R;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class TutorialGalleryAdapter$TutorialViewHolder_ViewBinding implements Unbinder {
    public View thumbView;

    @UiThread
    public TutorialGalleryAdapter$TutorialViewHolder_ViewBinding(TutorialGalleryAdapter.TutorialViewHolder target, View view) {
        // One lookup serves both the image field and the click handler, which is why the error
        // text names both of them if the id is missing.
        View view2 = Utils.findRequiredView(view, R.id.iv_video_thumb, "field 'image' and method 'showDialogView'");
        target.image = Utils.castView(view2, R.id.iv_video_thumb, "field 'image'", ImageView.class);
        this.thumbView = view2;

        // ButterKnife's DebouncingOnClickListener ignores repeated taps that arrive before the
        // main thread re-enables it. A quick double tap therefore calls showDialogView only once.
        view2.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view){
                target.showDialogView();
            }
        });
        target.tutorialTitle = Utils.castView(Utils.findRequiredView(view, R.id.video_tutorial_title, "field 'tutorialTitle'"), R.id.video_tutorial_title, "field 'tutorialTitle'", TextView.class);
        target.tutorialAuthor = Utils.castView(Utils.findRequiredView(view, R.id.video_tutorial_author, "field 'tutorialAuthor'"), R.id.video_tutorial_author, "field 'tutorialAuthor'", TextView.class);
    }

    public void unbind() {

    }
}
