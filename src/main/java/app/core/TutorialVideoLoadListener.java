/*
 * Firestore load callback for the tutorial gallery. When a video id was given, the first loaded
 * tutorial with that id opens in YoutubeActivity. A load error is reported, shown as a toast and
 * closes the gallery.
 */
package app.core;

import android.text.TextUtils;
import android.content.Intent;
import android.widget.Toast;

import app.ui.gallery.FirestoreListener;
import br.com.eltara.TutorialGalleryVideoActivity;
import br.com.eltara.YoutubeActivity;
import br.com.eltara.free.R;
import br.com.eltara.models.TutorialDTO;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.firestore.DocumentSnapshot;

import java.util.List;

public class TutorialVideoLoadListener implements FirestoreListener {

    public final TutorialGalleryVideoActivity activity;
    public final String videoId;

    public TutorialVideoLoadListener(TutorialGalleryVideoActivity tutoriaisVideoActivity, String id) {
        activity = tutoriaisVideoActivity;
        videoId = id;
    }

    @Override
    public void onDocumentsLoaded(List<DocumentSnapshot> documents, Class clazz) {
        // The dialog is closed first on every successful load, even when no tutorial matches.
        activity.dismissDialog();
        // The search is skipped when TextUtils.isEmpty returns true for videoId.
        if (!TextUtils.isEmpty(videoId)) {
            for (DocumentSnapshot document : documents) {
                TutorialDTO tutorialDTO = document.toObject(TutorialDTO.class);
                // Only the first match is opened, because the loop breaks after starting the
                // activity; if nothing matches, nothing opens.
                if (tutorialDTO.getVideoID().equals(videoId)) {
                    Intent youtubeActivityIntent = new Intent(activity, YoutubeActivity.class);
                    // The whole DTO is passed as the "youtube_dto" extra.
                    youtubeActivityIntent.putExtra("youtube_dto", tutorialDTO);
                    activity.startActivity(youtubeActivityIntent);
                    break;
                }
            }
        }
    }

    @Override
    public void onError(Exception e) {
        FirebaseCrashlytics.getInstance().recordException(e);
        Toast.makeText(activity, activity.getText(R.string.error_load_content), Toast.LENGTH_LONG).show();
        activity.dismissDialog();
        // finish closes the gallery after the error toast.
        activity.finish();
    }
}
