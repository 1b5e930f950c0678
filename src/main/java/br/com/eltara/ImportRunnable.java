/*
 * Imports a picked image as a new project once the title countdown ends. It reads the image
 * bounds, chooses a target size and sample size, then decodes and rotates the bitmap. The result
 * goes to SaveProjectTask, with a ProjectCreator passed as its listener. The uri, activity, title
 * and dialog all come from the CountdownImport and its TitleDialogListener. On failure it records
 * the exception with Crashlytics, shows the load-failure toast and dismisses the loading dialog.
 */
package br.com.eltara;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.widget.Toast;

import app.core.ProjectCreator;
import app.billing.AuthManager;
import app.project.save.SaveProjectTask;
import app.ui2.AppUtils;
import app.ui2.Prefs;
import app.media.BitmapUtils;

import br.com.eltara.free.R;

import com.talranix.eltara.core.beans.Projeto;


import java.io.InputStream;

public class ImportRunnable implements Runnable {
    public final CountdownImport countdown;

    public ImportRunnable(CountdownImport countdown) {
        this.countdown = countdown;
    }

    @Override
    public void run() {
        TitleDialogListener listener = countdown.listener;
        JavaActivity activity = listener.activity;
        Uri uri = listener.uri;
        String title = countdown.title;

        // The flag and the preview are reset before any decoding, so they are reset even when the
        // import fails.
        activity.awaitingImport = false;
        activity.toolPanel.stopPreview();
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass decodes only the header, which fills outWidth and outHeight without
        // allocating pixels.
        options.inJustDecodeBounds = true;

        try {
            InputStream inputStream = activity.getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(inputStream, null, options);
            inputStream.close();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
            Toast.makeText(activity, activity.getResources().getText(R.string.load_image_fail), Toast.LENGTH_LONG).show();
            activity.dismissDialog();
            countdown.dialog.dismiss();
            // The early return skips the dismiss at the end, so both dialogs are closed here.
            return;
        }

        int sourceSize = Math.max(options.outWidth, options.outHeight);
        Object lock = Projeto.lock;
        // The longer side is capped at 1920 for testers and 1280 otherwise, and it is never
        // enlarged. A 4000x3000 photo gives finalSize 1280, ratio 0.32 and a target of 1280x960.
        // An 800x600 image keeps a ratio of 1.
        int finalSize = Math.min(sourceSize, AuthManager.isTester() ? 1920 : 1280);
        int maxSourceSize = options.outWidth > options.outHeight ? options.outWidth : options.outHeight;
        float resizeRatio = (float) finalSize / maxSourceSize;
        int targetWidth = (int) ((float) options.outWidth * resizeRatio);
        int targetHeight = (int) ((float) options.outHeight * resizeRatio);
        options.inSampleSize = BitmapUtils.calculateInSampleSize(options, targetWidth, targetHeight);
        // The second pass decodes real pixels as ARGB_8888, subsampled by the computed
        // inSampleSize, without dithering or density scaling.
        options.inJustDecodeBounds = false;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inDither = false;
        options.inScaled = false;

        try {
            InputStream inputStream = activity.getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream, null, options);
            int rotation = AppUtils.getImageRotation(uri, activity);
            inputStream.close();
            // A null decode is turned into an exception so that it takes the same catch path as
            // I/O errors.
            if (bitmap == null) {
                throw new IllegalStateException("Image could not be decoded");
            }

            // A positive rotation produces a rotated, filtered copy through a Matrix. A zero or
            // negative value keeps the bitmap as decoded.
            if (rotation > 0) {
                Matrix matrix = new Matrix();
                matrix.setRotate(rotation);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0,
                        bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            }

            // The new id is the generated-projects count plus one. It also names the saved file,
            // e.g. "Eltara7".
            long newId = Prefs.getGeneratedProjectsCount(activity) + 1;
            String folder = activity.getResources().getString(R.string.images_folder);
            ProjectCreator listener2 = new ProjectCreator(activity, title, bitmap,
                    finalSize, uri, folder, newId);
            SaveProjectTask saveTask = new SaveProjectTask(activity, bitmap,
                    "Eltara" + newId, folder, listener2);
            saveTask.execute();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Toast.makeText(activity, activity.getResources().getText(R.string.load_image_fail), Toast.LENGTH_LONG).show();
            activity.dismissDialog();
        }
        // The title dialog is dismissed after a successful hand-off and also after a failure in
        // the second phase.
        countdown.dialog.dismiss();
    }
}
