/*
 * Runs as an AsyncTask. onPreExecute shows the blocking dialog on the UI thread. doInBackground
 * builds one colour matrix from the screen's values, draws the original through it, blurs it if
 * asked and writes the PNG. onPostExecute closes the dialog and either finishes the screen or
 * shows an error. Any exception in the background step turns into false and is recorded in
 * Crashlytics.
 */
package app.core;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.widget.Toast;

import app.imaging.BitmapBlurHelper;
import app.media.BitmapUtils;

import br.com.eltara.ColorAdjustActivity;
import br.com.eltara.free.R;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;


/**
 * Confirm of the colour adjust screen: applies the adjusted values to the full project image,
 * keeps the first unadjusted image as "<id>_backup.png" beside it (what "original" reloads),
 * overwrites the project image and answers RESULT_OK, so the editor reloads the project.
 */
public class ColorAdjustTask extends AsyncTask<Void, Void, Boolean> {
    public final ColorAdjustActivity activity;

    public ColorAdjustTask(ColorAdjustActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
        activity.showLoadingDialog(true);
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        try {
            File image = new File(activity.projectUri.getPath());
            File backup = new File(image.getParentFile(), activity.projeto.id + "_backup.png");
            // originalBitmap is the unadjusted image (or the backup once "original" was chosen).
            if (!backup.exists()) {
                // Written only once, so later confirms never replace the first unadjusted image.
                BitmapUtils.saveAsPng(activity.originalBitmap, backup);
            }
            // The preview's GPUImage filters, in the same order, as colour matrices on the CPU (the
            // GL offscreen renderer is not there on every device).
            ColorMatrix matrix = new ColorMatrix();
            // Brightness is a share of full scale: 0.1 adds 25.5 to each of red, green and blue.
            float brightness = activity.brightnessValue * 255f;
            // postConcat applies each new matrix after those already added, so the steps run as
            // brightness, contrast, hue, then saturation.
            matrix.postConcat(new ColorMatrix(new float[]{1, 0, 0, 0, brightness, 0, 1, 0, 0, brightness, 0, 0, 1, 0, brightness, 0, 0, 0, 1, 0}));
            float contrast = activity.contrastValue;
            // The offset keeps mid grey fixed: contrast 0.5 gives an offset of 63.75, so 127.5
            // stays 127.5 while 255 becomes 191.25 and 0 becomes 63.75.
            float offset = 127.5f * (1f - contrast);
            matrix.postConcat(new ColorMatrix(new float[]{contrast, 0, 0, 0, offset, 0, contrast, 0, 0, offset, 0, 0, contrast, 0, offset, 0, 0, 0, 1, 0}));
            matrix.postConcat(hueMatrix(activity.matizValue));
            matrix.postConcat(saturationMatrix(activity.saturationValue));
            // Same size as the original, which is drawn once through the filter at 0,0.
            Bitmap result = Bitmap.createBitmap(activity.originalBitmap.getWidth(), activity.originalBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
            paint.setColorFilter(new ColorMatrixColorFilter(matrix));
            new Canvas(result).drawBitmap(activity.originalBitmap, 0, 0, paint);
            // A blur of exactly zero skips the blur pass.
            if (activity.blurValue != 0.0f) {
                // GPUImage's 9-tap Gaussian spreads about two pixels per unit of blur size.
                result = BitmapBlurHelper.blur(activity, result, 2f * activity.blurValue, 1f);
            }
            // Overwrites the project image named by projectUri.
            BitmapUtils.saveAsPng(result, image);
            return true;
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            return false;
        }
    }

    /** GPUImageHueFilter: rotates the I/Q chroma of YIQ by minus the hue, in degrees. */
    public static ColorMatrix hueMatrix(float hue) {
        // Wraps the hue into one turn, so 370 and 10 degrees give the same matrix; the minus sign
        // sets the direction of rotation.
        double angle = -(hue % 360f) * Math.PI / 180.0;
        float cos = (float) Math.cos(angle);
        float sin = (float) Math.sin(angle);
        float[][] toYiq = {{0.299f, 0.587f, 0.114f}, {0.595716f, -0.274453f, -0.321263f}, {0.211456f, -0.522591f, 0.31135f}};
        float[][] toRgb = {{1f, 0.9563f, 0.6210f}, {1f, -0.2721f, -0.6474f}, {1f, -1.1070f, 1.7046f}};
        float[][] rotated = new float[3][3];
        for (int j = 0; j < 3; j++) {
            rotated[0][j] = toYiq[0][j];
            // Only the two chroma rows are rotated; the luma row is copied unchanged.
            rotated[1][j] = toYiq[1][j] * cos - toYiq[2][j] * sin;
            rotated[2][j] = toYiq[1][j] * sin + toYiq[2][j] * cos;
        }
        float[] m = new float[20];
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                // Multiplies YIQ-to-RGB by the rotated RGB-to-YIQ, giving an RGB-to-RGB 3x3 in the
                // first three columns of rows 0 to 2, with zero offsets.
                m[i * 5 + j] = toRgb[i][0] * rotated[0][j] + toRgb[i][1] * rotated[1][j] + toRgb[i][2] * rotated[2][j];
            }
        }
        // Index 18 is the alpha-to-alpha entry, so alpha passes through unchanged.
        m[18] = 1f;
        return new ColorMatrix(m);
    }

    /** GPUImageSaturationFilter: mixes each colour with its luminance. */
    public static ColorMatrix saturationMatrix(float saturation) {
        float[] weights = {0.2125f, 0.7154f, 0.0721f};
        float[] m = new float[20];
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                // Saturation 1 gives the identity, and 0 gives every channel the weighted
                // luminance, a grey image; the weights add up to 1, so overall brightness is kept.
                m[i * 5 + j] = weights[j] * (1f - saturation) + (i == j ? saturation : 0f);
            }
        }
        m[18] = 1f;
        return new ColorMatrix(m);
    }

    @Override
    protected void onPostExecute(Boolean saved) {
        activity.dismissDialog();
        // RESULT_OK is set only on success; on failure the screen stays open.
        if (saved) {
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        } else {
            Toast.makeText(activity, R.string.error_load_content, Toast.LENGTH_LONG).show();
        }
    }
}
