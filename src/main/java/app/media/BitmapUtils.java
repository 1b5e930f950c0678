/*
 * Static helpers for Android bitmaps and drawables: decoding files with optional subsampling,
 * converting drawables to bitmaps, flipping, inverting and tinting, building color filters, saving
 * bitmaps into cache folders, and deriving a flood-fill mask from an OpenCV edge map. Size reading
 * comes first: a bounds-only decode fills Options, calculateInSampleSize turns them into a
 * power-of-two factor, and decodeScaled chains both steps. The cache-file helpers feed the save
 * helpers, which DownloadBannerTask uses to store a bitmap fetched from a URL and report its Uri
 * through a listener.
 */
package app.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;

import androidx.annotation.IntRange;
import androidx.appcompat.content.res.AppCompatResources;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.ArrayList;

import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.core.Rect;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

public class BitmapUtils {

    /**
     * Shared paint whose DST_IN mode keeps the destination only where the drawn source is opaque,
     * scaled by the source alpha; being static, any change to it affects every caller.
     */
    public static final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    static {
        paint.setAntiAlias(true);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    }

    public static Drawable toDrawable(Context c, Bitmap b) {
        return new BitmapDrawable(c.getResources(), b);
    }

    /**
     * Expects options filled by a bounds-only decode. Example: a 4000x3000 image with a 1000x750
     * request gives halves 2000x1500; the loop doubles to 2 and then 4, stops because 1500/8 <
     * 750, and returns 4, which decodes to exactly 1000x750. For positive requests, images already
     * within them give 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;

        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            try {
                final int halfHeight = height / 2;
                final int halfWidth = width / 2;

                // Calculate the largest inSampleSize value that is a power of 2 and keeps both
                // height and width larger than the requested height and width.
                while ((halfHeight / inSampleSize) >= reqHeight
                        && (halfWidth / inSampleSize) >= reqWidth) {
                    inSampleSize *= 2;
                }
            } catch (Exception e) {
                return 2;
            }
        }

        return inSampleSize;
    }

    /**
     * Scales by the screen's physical horizontal dpi over the 160 dpi baseline rather than by
     * logical density, so on a 320 xdpi screen 10 dp gives 20 px.
     */
    public static float dpToPx(Context context, float dp) {
        return dp * (context.getResources().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT);
    }

    /**
     * A BitmapDrawable yields its own backing bitmap, so changes to the result show in the
     * drawable; any other drawable is rendered into a new ARGB_8888 bitmap of its intrinsic size.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable)drawable).getBitmap();
        }

        // Drawables without intrinsic size report -1 here, so a 1x1 bitmap is used for that size.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()),
                Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        return bitmap;
    }

    /**
     * Applying both flips gives a 180-degree rotation; with neither, the matrix stays identity.
     * Filtering is on for the transform.
     */
    public static Bitmap flipBitmap(Bitmap bitmap, boolean horizontal, boolean vertical) {
        Matrix matrix = new Matrix();
        // horizontal flip -> negative x scale
        // vertical flip -> negative y scale
        if (vertical) {
            matrix.preScale(1.0f, -1.0f);
        }
        if (horizontal) {
            matrix.preScale(-1.0f, 1.0f);
        }
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        return bitmap;
    }

    /**
     * Reads the Uri's path as a filesystem path, so it suits file Uris; the result is null when
     * the file cannot be decoded.
     */
    public static Bitmap decodeUri(Uri photoUri) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        return BitmapFactory.decodeFile(photoUri.getPath(), options);
    }

    /**
     * Fills only the size and MIME fields without allocating pixels; the stream is closed in
     * finally even when decoding throws, and a missing file surfaces as FileNotFoundException.
     */
    public static BitmapFactory.Options decodeBounds(File file) throws FileNotFoundException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        InputStream fis = null;

        try {
            fis = new FileInputStream(file);
            BitmapFactory.decodeStream(fis, null, options);

        } finally {

            try {
                if (fis != null) fis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return options;
    }

    /**
     * Uses the framework call from API 21 on and the AppCompat loader below it.
     */
    public static Drawable getDrawableCompat(Context context, int id) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            return context.getDrawable(id);

        return AppCompatResources.getDrawable(context, id);
    }

    /**
     * Tints the instance returned by getDrawableCompat through setTint and returns that same
     * instance.
     */
    public static Drawable getTintedDrawable(Context context, int id, int tint) {
        Drawable drawable = getDrawableCompat(context, id);

        setTint(drawable, tint);

        return drawable;
    }

    /**
     * Builds a grayscale copy, blurs it with a 3x3 box filter, runs Canny with thresholds 100 and
     * 200, and adds the edge map onto the grayscale image with saturation, so edge pixels become
     * 255 and stop the fill unless the seed lies within tolerance of 255. A flood fill from (x, y)
     * then marks pixels within tolerance of the seed value in the mask. The result is two pixels
     * wider and taller than the input, offset by one, with filled pixels opaque white and the rest
     * transparent.
     */
    public static Bitmap detectEdges(Bitmap bitmap, float x, float y, @IntRange(from = 0, to = 255) int tolerance) {
        Scalar red = new Scalar(255, 0, 0);
        Scalar lower = new Scalar(tolerance, tolerance, tolerance, tolerance);

        float deltaX = x;
        float deltaY = y;

        // Size overload (width, height): the flood fill mask is two pixels larger than the image
        Mat mask = Mat.zeros(new Size(bitmap.getWidth() + 2, bitmap.getHeight() + 2), CvType.CV_8UC1);

        Mat src = new Mat();
        Mat dst = new Mat();

        Utils.bitmapToMat(bitmap, src);

        src.convertTo(src, CvType.CV_8UC1);
        Imgproc.cvtColor(src, src, Imgproc.COLOR_RGBA2RGB);

        Mat edges = new Mat();
        Imgproc.cvtColor(src, edges, Imgproc.COLOR_RGB2GRAY);
        Imgproc.blur(edges, edges, new Size(3, 3));
        Imgproc.Canny(edges, dst, 100, 200);

        ArrayList<Mat> planes = new ArrayList<>(3);
        planes.add(dst);
        planes.add(dst);
        planes.add(dst);

        Mat copy = new Mat();
        Core.merge(planes, copy);

        // Saturating sum of two single-channel images, so the fill runs on one channel.
        Core.add(edges, dst, copy);

        Bitmap flooded = Bitmap.createBitmap(copy.cols(), copy.rows(), Bitmap.Config.ARGB_8888);
        Utils.matToBitmap(copy, flooded);

        // If the fill throws, the sizes and seed are logged and the mask is still converted and
        // returned.
        try {
            Rect rectOut = new Rect();
            // 4-connectivity, mask fill value 255, fixed range
            Imgproc.floodFill(copy, mask, new Point(deltaX, deltaY), red, rectOut, lower, lower,
                    4 | (255 << 8) | Imgproc.FLOODFILL_FIXED_RANGE);
        }
        catch (Exception e) {
            Log.i("MAGIC", "W: " + copy.cols() + "H: " + copy.rows());
            Log.i("MAGIC", "x: " + x + "y: " + y);
            e.printStackTrace();
        }

        // The mask becomes RGBA with equal color channels and opaque alpha; alpha is then replaced
        // by a copy of one color plane so unfilled zeros turn transparent.
        Imgproc.cvtColor(mask, mask, Imgproc.COLOR_GRAY2RGBA, 4);

        planes = new ArrayList<>(4);
        Core.split(mask, planes);

        planes.remove(3);
        planes.add(planes.get(2));
        Core.merge(planes, mask);
        Bitmap mask_bitmap = Bitmap.createBitmap(mask.cols(), mask.rows(), Bitmap.Config.ARGB_8888);
        Utils.matToBitmap(mask, mask_bitmap);

        return mask_bitmap;

    }

    /**
     * Builds a scale-only color matrix: each channel is multiplied by (255 - (255 -
     * c*2*brightness)*amount)/255 and alpha by the color's alpha/255. Example: red with amount 1
     * and brightness 0.5 gives factors 1, 0, 0, keeping only red; amount 0 gives 1 for every color
     * channel, and brightness above 0.5 can push factors past 1.
     */
    public static ColorMatrixColorFilter createColorFilter(int color, float amount, float brightness) {
        // A transparent color would give an alpha factor of 0; white replaces it, whose factors
        // are all 1 at brightness 0.5.
        if(color == Color.TRANSPARENT)
            color = Color.WHITE;

        float colorA = Color.alpha(color) / 255f;
        float colorR = (255 - ((255 - Color.red(color) * 2 * brightness) * amount)) / 255;
        float colorG = (255 - ((255 - Color.green(color) * 2 * brightness) * amount)) / 255;
        float colorB = (255 - ((255 - Color.blue(color) * 2 * brightness) * amount)) / 255;

        return new ColorMatrixColorFilter(new float[] {
                colorR,0,0,0,0,
                0,colorG,0,0,0,
                0,0,colorB,0,0,
                0,0,0,colorA,0
        });
    }

    /**
     * Returns cacheDir/folderName/fileName.png, creating the folder but not the file; the
     * extension is .png whatever format is later written.
     */
    public static File getCacheFile(Context context, String fileName, String folderName) {
        String fileExtension = ".png";
        final File cacheDir = context.getCacheDir();
        final File dir = new File(cacheDir, folderName);

        if (!dir.exists())
            dir.mkdirs();

        final File file = new File(dir, fileName + fileExtension);
        return file;
    }

    /**
     * Same naming as getCacheFile, but the folder comes from VideoFileUtils.getOrCreateDir and is
     * created here if it still does not exist.
     */
    public static File getExternalCacheFile(Context context, String fileName, String folderName) {
        String fileExtension = ".png";
        final File cacheDir = VideoFileUtils.getOrCreateDir(context, folderName);
        final File dir = cacheDir;

        if (!dir.exists())
            dir.mkdirs();

        final File file = new File(dir, fileName + fileExtension);
        return file;
    }

    /**
     * preConcat makes the saturation matrix apply before the inversion, so a pixel with gray value
     * 200 comes out as 55 in every color channel while alpha passes through unchanged.
     */
    public static Bitmap invert(Bitmap src) {
        int height = src.getHeight();
        int width = src.getWidth();

        Bitmap bmpInverted = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmpInverted);

        Paint paint = new Paint();
        ColorMatrix matrixGrayscale = new ColorMatrix();
        matrixGrayscale.setSaturation(0);

        ColorMatrix matrixInvert = new ColorMatrix();
        matrixInvert.set(new float[]
                {
                        -1, 0, 0, 0, 255,
                        0, -1, 0, 0, 255,
                        0, 0, -1, 0, 255,
                        0, 0, 0, 1, 0
                });
        matrixInvert.preConcat(matrixGrayscale);

        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrixInvert);
        paint.setColorFilter(filter);

        canvas.drawBitmap(src, 0, 0, paint);
        return bmpInverted;
    }

    /**
     * Older versions use an SRC_IN color filter, which likewise paints the tint color inside the
     * drawable's alpha shape.
     */
    public static void setTint(Drawable drawable, int tint) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            drawable.setTint(tint);
        else
            drawable.setColorFilter(tint, PorterDuff.Mode.SRC_IN);
    }

    /**
     * A bounds-only decode reads the size, a subsampled decode keeps memory low, and an exact
     * resize follows that does not preserve aspect ratio. Example: 4000x3000 to 1000x1000 samples
     * by 2 to 2000x1500, then squeezes to 1000x1000.
     */
    public static Bitmap decodeScaled(Uri imageUri, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imageUri.getPath(), options);

        // Calculate inSampleSize
        options.inSampleSize = BitmapUtils.calculateInSampleSize(options, reqWidth, reqHeight);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        options.inMutable = true;
        Bitmap bmp = BitmapFactory.decodeFile(imageUri.getPath(), options);

        // Then scale to requested resolution
        bmp = Bitmap.createScaledBitmap(bmp, reqWidth, reqHeight, true);
        return bmp;
    }

    /**
     * Overwrites the file with the compressed bitmap and returns its file Uri; PNG ignores
     * quality.
     */
    public static Uri saveBitmap(Bitmap bitmap, File file, Bitmap.CompressFormat format, int quality) throws IOException {
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(format, quality, out);
        out.close();
        return Uri.fromFile(file);
    }

    public static Uri saveAsPng(Bitmap bitmap, File file) throws IOException {
        return saveBitmap(bitmap, file, Bitmap.CompressFormat.PNG, 100);
    }

    public static Uri saveToCache(Context context, Bitmap bitmap, String fileName, String folderName, Bitmap.CompressFormat format, int quality) throws Exception {
        return saveBitmap(bitmap, getCacheFile(context, fileName, folderName), format, quality);
    }

    /**
     * Unlike saveToCache, this writes to the folder from getExternalCacheFile and always as PNG.
     */
    public static Uri saveToCachePng(Context context, Bitmap bitmap, String fileName, String folderName) throws Exception {
        return saveAsPng(bitmap, getExternalCacheFile(context, fileName, folderName));
    }

    /**
     * Set listener before execute; the context is weakly held so the task does not keep it alive.
     */
    public static class DownloadBannerTask extends AsyncTask<String, Integer, Bitmap> {

        public WeakReference<Context> contextWeakReference;
        public String fileName;
        public OnBannerListener listener;
        public String folderName;

        public DownloadBannerTask(Context context, String fileName, String folderName) {
            this.fileName = fileName;
            this.contextWeakReference = new WeakReference<>(context);
            this.folderName = folderName;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * strings[0] is the image URL, opened through Firebase Performance's wrapper so the
         * request is measured. A failure is recorded to Crashlytics and cancels the task, so
         * AsyncTask calls onCancelled instead of onPostExecute; a stream that does not decode
         * gives null, which onPostExecute ignores.
         */
        @Override
        public Bitmap doInBackground(String... strings) {
            String imageUrl = strings[0];
            Bitmap decodedBitmap = null;

            try {
                URL url = new URL(imageUrl);
                decodedBitmap = BitmapFactory.decodeStream(FirebasePerfUrlConnection.openStream(url));

            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                Log.i("INFO:", "ERRO AO ABRIR IMAGEM: " + e.getMessage());
                e.printStackTrace();
                this.cancel(true);
            }

            return decodedBitmap;
        }

        @Override
        public void onCancelled() {
            super.onCancelled();
            if (listener != null)
                listener.onCancelled();
        }

        /**
         * Runs on the main thread, saves the bitmap through saveToCachePng and passes the
         * resulting Uri to onFinish; a save failure is recorded to Crashlytics.
         */
        @Override
        public void onPostExecute(Bitmap bitmap) {
            if (bitmap != null) {
                try {
                    Uri file = saveToCachePng(contextWeakReference.get(), bitmap, fileName, folderName);
                    if (listener != null)
                        listener.onFinish(file);
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    this.cancel(true);
                }
            }
        }

        /**
         * onFinish receives the saved PNG's Uri; onCancelled reports a failed download.
         */
        public interface OnBannerListener {
            void onFinish(Uri file);

            void onCancelled();
        }
    }
}
