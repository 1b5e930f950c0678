/*
 * Receives callbacks from the editor's swipe and tool handling and applies them to the host
 * activity. An audio choice is written into the activity's project and saved through ProjectDao.
 * Preview bitmaps are drawn onto a new ARGB_8888 bitmap and shown in the activity's previewImage.
 * Both preview methods treat a null bitmap as the signal to turn off zoom on editorView and clear
 * the preview. The class keeps no state of its own beyond the shared JavaActivity reference.
 */
package br.com.eltara;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import app.touch.ItemSwipeListener;
import app.data.dao.ProjectDao;
import app.media.DisplayPrefs;

import com.talranix.eltara.core.beans.Audio;

import java.io.File;

public class ActivityToolCallback implements ItemSwipeListener {
    public final JavaActivity activity;

    public ActivityToolCallback(JavaActivity activity) {
        this.activity = activity;
    }

    /**
     * Passing a null audio removes the project's audio, and an internally stored old file is
     * deleted first. A negative start offset is clamped to 0, so -120 becomes 0, while the length
     * is stored as given. The project is saved after every call, including removals.
     */
    @Override
    public void onAudioSelected(Audio newAudio, int audioStartOffset, int audioLength) {
        Audio oldAudio = activity.projeto.audio;
        if (newAudio == null && oldAudio != null && oldAudio.location == Audio.AudioLocation.INTERNO) {
            Uri uri = oldAudio.uri;
            String uriPath = uri.getPath();
            // Only files stored inside the app's own storage are deleted
            if (uriPath.contains("br.com.eltara")) {
                File file = new File(uriPath);
                file.delete();
            }
        }
        activity.projeto.setAudio(newAudio);
        activity.projeto.startOffset = audioStartOffset < 0 ? 0 : audioStartOffset;
        activity.projeto.audioLength = audioLength;
        ProjectDao.saveProject(activity.dbHelper, activity.projeto);
    }

    /**
     * The pen bitmap is centred on a transparent canvas the size of editorView. For a 1080x1920
     * view and a 200x100 bitmap, left is 540 - 100 = 440 and top is 960 - 50 = 910. The mask alpha
     * from DisplayPrefs is applied to the bitmap itself through the Paint.
     */
    @Override
    public void showPenPreview(Bitmap bitmap) {
        if (bitmap != null) {
            Bitmap canvasBg = Bitmap.createBitmap(activity.editorView.getWidth(),
                    activity.editorView.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas bg = new Canvas(canvasBg);
            float left = (bg.getWidth() / 2f) - (bitmap.getWidth() / 2f);
            float top = (bg.getHeight() / 2f) - (bitmap.getHeight() / 2f);

            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setAlpha(DisplayPrefs.getMaskAlpha(activity));
            bg.drawBitmap(bitmap, left, top, paint);

            activity.previewImage.setImageBitmap(canvasBg);
            activity.previewImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
            activity.previewImage.setVisibility(View.VISIBLE);
        } else {
            activity.editorView.setZoomAtivado(false);
            activity.clearPreview();
        }
    }

    /**
     * Unlike the pen preview, the background is filled with black at the mask alpha and the bitmap
     * is drawn opaque. The centring uses integer division, and a bitmap taller than 50 px gets a
     * negative top and is clipped by the strip.
     */
    @Override
    public void showSequencePreview(Bitmap bitmap) {
        if (bitmap != null) {
            // The strip is 50 px high, and the bitmap is centred vertically within it.
            Bitmap canvasBg = Bitmap.createBitmap(activity.editorView.getWidth(),
                    50, Bitmap.Config.ARGB_8888);
            Canvas bg = new Canvas(canvasBg);
            bg.drawColor(Color.argb(DisplayPrefs.getMaskAlpha(activity), 0, 0, 0));
            bg.drawBitmap(bitmap, (bg.getWidth() / 2) - (bitmap.getWidth() / 2),
                    (bg.getHeight() / 2) - (bitmap.getHeight() / 2), null);

            activity.previewImage.setImageBitmap(canvasBg);
            activity.previewImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
            activity.previewImage.setVisibility(View.VISIBLE);
        } else {
            activity.editorView.setZoomAtivado(false);
            activity.clearPreview();
        }
    }
}
