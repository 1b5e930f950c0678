/*
 * Lists tutorial videos from the FirestoreAdapter snapshots, each row showing a thumbnail, a title
 * and an optional "By author" link, and opens the chosen video in YoutubeActivity.
 * onBindViewHolder stores the row's TutorialDTO in its holder. The thumbnail tap, wired by the
 * binding class to showDialogView, reads that stored DTO when it builds the intent.
 */
package br.com.eltara.adapters;

import android.text.TextUtils;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.core.DisplayConstants;
import app.ui.gallery.FirestoreAdapter;
import app.ui.gallery.FirestoreListener;
import app.ui2.AppUtils;

import br.com.eltara.TutorialGalleryVideoActivity;
import br.com.eltara.YoutubeActivity;
import br.com.eltara.free.R;
import br.com.eltara.models.TutorialDTO;

import butterknife.BindView;
import butterknife.ButterKnife;

import app.media.BitmapUtils;

public class TutorialGalleryAdapter extends FirestoreAdapter {
    /**
     * Must be a TutorialGalleryVideoActivity, because showDialogView casts it to start the player
     * screen.
     */
    public TutorialHost host;

    public TutorialGalleryAdapter(FirestoreListener dataSource, TutorialHost hostClick) {
        super(TutorialDTO.class, dataSource);
        host = hostClick;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TutorialViewHolder viewHolder = (TutorialViewHolder) holder;
        TutorialDTO tutorialDto = (TutorialDTO) snapshots.get(position);
        // The holder keeps the DTO of its latest bind, since the tap handler reads it later rather
        // than at bind time.
        viewHolder.dto = tutorialDto;

        String videoTitle = tutorialDto.getVideoTitle();
        viewHolder.tutorialTitle.setText(videoTitle);

        String videoAuthor = tutorialDto.getVideoAuthor();
        // The author line is hidden first and shown only when the author is non-empty, so a reused
        // row never keeps an earlier author.
        viewHolder.tutorialAuthor.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(videoAuthor)) {
            String fullText = "By " + videoAuthor;
            AppUtils.setLinkText(viewHolder.context, viewHolder.tutorialAuthor, fullText, videoAuthor, null);

            viewHolder.tutorialAuthor.setVisibility(View.VISIBLE);
        }

        // Shows a spinner while the image loads and the app logo if the image URL fails to load.
        DisplayConstants.getRequestManager(viewHolder.context)
                .load(tutorialDto.getImageUrl())
                .placeholder(AppUtils.createLoadingSpinner(viewHolder.context))
                .error(BitmapUtils.getDrawableCompat(viewHolder.context, R.drawable.logo))
                .into(viewHolder.image);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        RecyclerView.ViewHolder vh = new TutorialViewHolder(inflater.inflate(R.layout.content_rv_tutorials_gallery, parent, false));

        return vh;
    }

    public interface TutorialHost {

    }

    public class TutorialViewHolder extends RecyclerView.ViewHolder {
        public Context context;
        public TutorialDTO dto;

        @BindView(R.id.iv_video_thumb)
        public ImageView image;

        @BindView(R.id.video_tutorial_title)
        public TextView tutorialTitle;

        @BindView(R.id.video_tutorial_author)
        public TextView tutorialAuthor;

        public TutorialViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            // This cached context is used by onBindViewHolder for Glide, the loading spinner and
            // the author link.
            context = itemView.getContext();
        }

        // Opens the tutorial video of this item in the player screen
        public void showDialogView() {
            TutorialGalleryVideoActivity activity = (TutorialGalleryVideoActivity) host;
            Intent intent = new Intent(activity, YoutubeActivity.class);
            // The DTO travels as the youtube_dto extra. For putExtra to accept it, TutorialDTO
            // must be Serializable or Parcelable.
            intent.putExtra("youtube_dto", dto);
            activity.startActivity(intent);
        }
    }
}
