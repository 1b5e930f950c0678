/*
 * Static helpers for media files: copying between files and content URIs, deleting directory
 * trees, reading a video's duration, decoding frame images, creating private app directories and
 * downloading over HTTPS. The two frame loaders read files named frame_%04d.png and wrap any frame
 * index over the number of files in the folder. clearDirectory and deleteRecursively call each
 * other to walk a tree depth first. FileDownloadTask keeps its connection, streams and metric in
 * fields so closeResources can release them from doInBackground or onCancelled, and reports
 * through DownloadListener.
 */
package app.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.HttpMetric;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;

public class VideoFileUtils {

    /**
     * Shared paints set up once in the static block: DST_IN keeps destination pixels only where
     * the drawn source is opaque, DST_OUT only where it is transparent.
     */
    public final static Paint paintDstIn = new Paint(Paint.ANTI_ALIAS_FLAG);
    public static final Paint paintDstOut = new Paint(Paint.ANTI_ALIAS_FLAG);

    static {
        paintDstIn.setAntiAlias(true);
        paintDstIn.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        paintDstOut.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
    }

    /**
     * Empties dir but keeps it; a missing path or one that is not a directory, for which listFiles
     * gives null, does nothing.
     */
    public static void clearDirectory(@NonNull File dir) {

        if (dir.exists()) {
            File[] files = dir.listFiles();
            if (files != null) {
                for (File child : files) {
                    // Subdirectories are emptied through deleteRecursively first, since
                    // File.delete refuses a non-empty directory.
                    if (!child.isFile()) {
                        deleteRecursively(child);
                    }
                    child.delete();
                }
            }
        }
    }

    /**
     * Copies the content behind uri into destFile in 1 KB chunks, replacing its contents; both
     * streams are closed in finally, and closing the buffered output flushes its last chunk.
     */
    public static void copyUriToFile(Context context, Uri uri, File destFile) throws IOException {
        BufferedInputStream bufferedInputStream = null;
        BufferedOutputStream bufferedOutputStream = null;

        try {
            bufferedInputStream = new BufferedInputStream(context.getContentResolver().openInputStream(uri));
            bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(destFile));

            byte[] buf = new byte[1024];
            int len;
            while ((len = bufferedInputStream.read(buf)) != -1) {
                bufferedOutputStream.write(buf, 0, len);
            }
        } finally {
            if (bufferedInputStream != null) {
                bufferedInputStream.close();
            }

            if (bufferedOutputStream != null) {
                bufferedOutputStream.close();
            }
        }
    }

    /**
     * Writes file to destUri through a descriptor opened in "w" mode. A FileNotFoundException is
     * printed and passed on to the caller when the source or target cannot be opened.
     */
    public static void copyFileToUri(Context context, File file, Uri destUri) throws IOException {
        FileInputStream fis = null;
        FileOutputStream fos = null;
        ParcelFileDescriptor desc = null;
        try {
            fis = new FileInputStream(file);
            // The target is opened only after the source file opened, so a missing source leaves
            // destUri untouched.
            desc = context.getContentResolver().openFileDescriptor(destUri, "w");
            fos = new FileOutputStream(desc.getFileDescriptor());
            byte[] buf = new byte[1024];
            int len;
            while ((len = fis.read(buf)) != -1) {
                fos.write(buf, 0, len);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            throw e;
        } finally {
            if (fos != null) {
                fos.close();
            }
            if (desc != null) {
                desc.close();
            }
            if (fis != null) {
                fis.close();
            }
        }
    }


    /**
     * Deletes any existing destFile, copies in 1 KB chunks, and flushes and closes the output even
     * when a read or write fails.
     */
    public static void copyFile(File sourceFile, File destFile) throws IOException {
        if (destFile.exists())
            destFile.delete();

        InputStream in = new FileInputStream(sourceFile);
        try {
            OutputStream out = new FileOutputStream(destFile);
            try {
                // Transfer bytes from in to out
                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            } finally {
                out.flush();
                out.close();
            }
        } finally {
            in.close();
        }
    }

    /**
     * Also works on a plain file, since clearDirectory finds nothing to list for it; a missing
     * path is ignored.
     */
    public static void deleteRecursively(@NonNull File fileOrDirectory) {
        if (fileOrDirectory.exists()) {
            clearDirectory(fileOrDirectory);
            fileOrDirectory.delete();
        }
    }

    /**
     * Returns the duration in milliseconds, or 0 when both lookups fail. The first treats the
     * URI's path as a file path, which suits file URIs; any exception falls back to MediaPlayer
     * with the URI itself.
     */
    public static int getVideoDuration(Context context, Uri videoFileUri) {
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        int duration = 0;
        try {
            FileInputStream inputStream = new FileInputStream(videoFileUri.getPath());
            mediaMetadataRetriever.setDataSource(inputStream.getFD());
            inputStream.close();
            duration = Integer.parseInt(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } catch (Exception e) {
            try {
                MediaPlayer mp = MediaPlayer.create(context, videoFileUri);
                // MediaPlayer.create returns null when it cannot open the URI, which throws here
                // and lands in the inner catch that logs the path.
                duration = mp.getDuration();
                mp.release();
            } catch (Exception e3) {
                FirebaseCrashlytics.getInstance().log(videoFileUri.getPath());
                FirebaseCrashlytics.getInstance().recordException(e3);
            }
        } finally {
            try { mediaMetadataRetriever.release(); } catch (IOException ignored) { }
        }
        return duration;
    }

    public static int getColorCompat(Context context, @ColorRes int colorResId) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ?
                context.getColor(colorResId) :
                ResourcesCompat.getColor(context.getResources(), colorResId, null);
    }

    /**
     * Returns null when framesDir is missing or empty; otherwise the chosen frame as decoded by
     * BitmapUtils.decodeScaled at the target size.
     */
    public static Bitmap getFrameBitmap(int frameIndex, File framesDir, int targetWidth, int targetHeight) {

        int numFrames = 0;
        if (framesDir.exists()) {
            numFrames = framesDir.listFiles().length;
        }

        if (numFrames > 0) {
            // Frame numbers start at 1 and wrap over the file count, e.g. index 125 with 120 files
            // shows frame_0006.png; every file in the folder counts as a frame.
            int frameToShow = 1 + (frameIndex % framesDir.listFiles().length);
            Uri currentFrameUri = Uri.fromFile(new File(framesDir, String.format(Locale.ENGLISH, "frame_%04d.png", frameToShow)));
            Bitmap bitmap = BitmapUtils.decodeScaled(currentFrameUri, targetWidth, targetHeight);

            return bitmap;
        }

        return null;
    }

    /**
     * Decodes one frame, wrapped as in getFrameBitmap, and scales it so its longer side is 400
     * pixels with its aspect ratio kept; returns null when framesDir is missing or empty.
     */
    public static Bitmap getScaledFrame(int frameIndex, File framesDir) {

        int numFrames = 0;
        if (framesDir.exists()) {
            numFrames = framesDir.listFiles().length;
        }

        if (numFrames > 0) {
            int frameToShow = 1 + (frameIndex % framesDir.listFiles().length);
            Uri frameUri = Uri.fromFile(new File(framesDir, String.format(Locale.ENGLISH, "frame_%04d.png", frameToShow)));
            int targetWidth = 400;
            int targetHeight = 400;


            BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
            // This pass reads only the dimensions, which BitmapUtils.calculateInSampleSize uses to
            // pick a subsampling factor for 400 x 400 before the real decode.
            bmpFactoryOptions.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(frameUri.getPath(), bmpFactoryOptions);

            bmpFactoryOptions.inSampleSize = BitmapUtils.calculateInSampleSize(bmpFactoryOptions, targetWidth, targetHeight);
            bmpFactoryOptions.inJustDecodeBounds = false;
            bmpFactoryOptions.inMutable = true;

            Bitmap mBitmap = BitmapFactory.decodeFile(frameUri.getPath(), bmpFactoryOptions);
            // After the real decode these hold the subsampled size, not the size stored in the
            // file.
            int imgWidth = bmpFactoryOptions.outWidth;
            int imgHeight = bmpFactoryOptions.outHeight;
            float ratio = (float) imgHeight / imgWidth;

            // Landscape or square: 960 x 540 becomes 400 x 225. Portrait: the ratio is inverted,
            // so 540 x 960 becomes 225 x 400. A longer side already at 400 is left as is.
            if (imgWidth >= imgHeight && imgWidth != targetWidth) {
                imgWidth = 400;
                imgHeight = (int) (imgWidth * ratio);
            } else if (imgHeight > imgWidth && imgHeight != targetHeight) {
                ratio = (float) imgWidth / imgHeight;
                imgHeight = targetHeight;
                imgWidth = (int) (imgHeight * ratio);
            }
            Bitmap bitmapScale = Bitmap.createScaledBitmap(mBitmap, imgWidth, imgHeight, true);

            return bitmapScale;
        }

        return null;
    }

    /**
     * Creates each missing level of value under private app storage. The first non-blank segment
     * comes from Context.getDir and later ones nest under it, so "cache/frames" gives frames
     * inside getDir("cache"); a value of only slashes returns null.
     */
    public static File getOrCreateDir(Context context, String value) {

        File dirFile = null;
        if (value.contains("/")) {
            String[] valores = value.split("/");
            for (String din : valores) {
                if (!din.trim().isEmpty()) {
                    if (dirFile == null) {
                        dirFile = context.getDir(din, Context.MODE_PRIVATE);
                    } else {
                        dirFile = new File(dirFile, din);
                    }
                    if (!dirFile.exists()) {
                        dirFile.mkdirs();
                    }
                }
            }
        } else {
            dirFile = context.getDir(value, Context.MODE_PRIVATE);
            if (!dirFile.exists()) {
                dirFile.mkdirs();
            }
        }
        return dirFile;
    }


    /**
     * Downloads the URL given to execute into destFile, publishing progress as a fraction of the
     * content length. The result is destFile on success or null on failure; failures cancel the
     * task so onCancelled reports them. Set downloadListener and tag before executing.
     */
    public static class FileDownloadTask extends AsyncTask<String, Float, Object> {

        public File destFile;
        public DownloadListener downloadListener;
        public HttpsURLConnection connection = null;
        public OutputStream outputStream = null;
        public InputStream inputStream = null;
        public String url;
        public HttpMetric fileDownloadTrace = null;
        public Object tag;
        /**
         * Set when a download or the closing of its resources fails; onCancelled only notifies the
         * listener when it is true.
         */
        public boolean trace = false;

        public FileDownloadTask(File destFile) {
            this.destFile = destFile;
        }


        /**
         * Stops the performance metric, disconnects, flushes and closes the file and closes the
         * body stream; the first exception skips the remaining steps and marks the task as failed.
         */
        public final void closeResources() {
            try {

                if (fileDownloadTrace != null) {
                    fileDownloadTrace.stop();
                }

                if (connection != null) {
                    connection.disconnect();
                }
                if (outputStream != null) {
                    outputStream.flush();
                    outputStream.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
                FirebaseCrashlytics.getInstance().recordException(e);
                trace = true;
            }
        }


        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public Object doInBackground(String... strings) {

            try {
                url = strings[0];

                fileDownloadTrace = FirebasePerformance.getInstance().newHttpMetric(url, "GET");

                fileDownloadTrace.start();
                URL mUrl = new URL(url);
                // The cast needs an HTTPS URL; an http URL throws here and is handled as a failed
                // download. The connection is wrapped for Firebase Performance monitoring.
                connection = (HttpsURLConnection) FirebasePerfUrlConnection.instrument(mUrl.openConnection());
                connection.setConnectTimeout(5000);
                connection.setReadTimeout(5000);
                connection.setDoOutput(false);
                connection.connect();

                // -1 when the server sends no length, in which case the published progress values
                // are negative.
                int lenghtOfFile = connection.getContentLength();

                // The body is read from the connection set up above, so its timeouts apply to the
                // transfer as well.
                inputStream = new BufferedInputStream(connection.getInputStream(), 8192);

                if (destFile.exists()) {
                    destFile.delete();
                }

                outputStream = new FileOutputStream(destFile);


                byte[] data = new byte[1024];
                long total = 0;
                int count;
                // Progress is published before each write as bytes read so far over the total,
                // e.g. 524288 of 2097152 gives 0.25.
                while ((count = inputStream.read(data)) != -1) {
                    total += count;
                    // publishing the progress....
                    publishProgress((float) total / lenghtOfFile);
                    outputStream.write(data, 0, count);
                }

                return destFile;
            } catch (Exception e) {
                if (tag != null) {
                    FirebaseCrashlytics.getInstance().setCustomKey("holder", tag.toString());
                }

                // Reading the response code can itself throw, so it has its own catch and never
                // replaces the original exception.
                try {
                    if (connection != null)
                        FirebaseCrashlytics.getInstance().setCustomKey("responseCode", String.valueOf(connection.getResponseCode()));
                } catch (Exception ex) {

                }

                FirebaseCrashlytics.getInstance().recordException(e);
                Log.i("INFO:", "ERRO AO FAZER DOWNLOAD: " + e.getMessage());
                e.printStackTrace();
                trace = true;
                // Cancelling makes AsyncTask skip onPostExecute and run onCancelled on the main
                // thread, where trace leads to onDownloadFailed.
                cancel(true);
            } finally {
                closeResources();
            }

            return null;
        }

        @Override
        public void onProgressUpdate(Float... values) {
            super.onProgressUpdate(values);

            if (downloadListener != null) {
                downloadListener.onProgress(values[0], tag);
            }
        }

        @Override
        public void onPostExecute(Object file) {
            if (file != null) {
                if (downloadListener != null)
                    downloadListener.onDownloaded((File) file, tag);
            }
        }

        @Override
        public void onCancelled() {
            super.onCancelled();
            // Runs again here, also covering a cancel from outside; without a recorded failure the
            // listener is not told.
            closeResources();
            if (trace) {
                if (downloadListener != null)
                    downloadListener.onDownloadFailed(url, tag);
            }
        }

        /**
         * AsyncTask delivers all three callbacks on the main thread; tag comes back as the same
         * object to tell downloads apart.
         */
        public interface DownloadListener {

            void onDownloaded(File file, Object tag);

            void onDownloadFailed(String url, Object tag);

            void onProgress(float progress, Object tag);
        }
    }
}
