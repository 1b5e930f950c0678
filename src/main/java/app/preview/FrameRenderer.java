/*
 * Composites one animated sky frame per call over a blurred backdrop bitmap. The constructor blurs
 * the backdrop, reads the size of the first PNG in framesDir and derives a sky size that covers
 * the bounds with a small margin. renderFrame loads frame i at that size and centres it on the
 * bounds. It keeps only the sky pixels where the backdrop is opaque and draws the result into a
 * fresh outWidth × outHeight bitmap.
 */
package app.preview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.net.Uri;

import app.media.VideoFileUtils;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import app.imaging.BitmapBlurHelper;

import java.io.File;
import java.util.Locale;

public class FrameRenderer {
    public Rect bounds;
    public int outWidth;
    public int outHeight;
    public Bitmap backdrop;
    public Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public File framesDir;
    public float scaledWidth;
    public float scaledHeight;

    public FrameRenderer(Context context, Rect bounds, Bitmap backdrop, int outWidth, int outHeight, File framesDir) {
        this.framesDir = framesDir;
        this.backdrop = backdrop;
        this.bounds = bounds;
        this.outWidth = outWidth;
        this.outHeight = outHeight;
        // Blur backdrop
        this.backdrop = BitmapBlurHelper.blur(context, backdrop, 5f, 1f);
        // Prepare main paints
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        int bw = bounds.width();
        int bh = bounds.height();

        // Starts from the bounds width; the height then follows the frame's aspect ratio.
        float mapWidth = (float) bw;

        // Read the size of the first sky frame
        BitmapFactory.Options op;
        // When the directory is missing or empty, the size of the bounds stands in for the frame
        // size.
        if ((framesDir.exists() ? framesDir.listFiles().length : 0) > 0) {
            // 0 % n + 1 is always 1, so the size always comes from frame_0001.png.
            int frameIndex = 0 % framesDir.listFiles().length + 1;
            File firstFrame = new File(framesDir, String.format(Locale.ENGLISH, "frame_%04d.png", Integer.valueOf(frameIndex)));
            op = new BitmapFactory.Options();
            // Only the dimensions are decoded; no pixel memory is allocated.
            op.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(Uri.fromFile(firstFrame).getPath(), op);
        } else {
            op = new BitmapFactory.Options();
            op.outWidth = bw;
            op.outHeight = bh;
        }

        float mapHeight = ((float) op.outHeight / op.outWidth) * mapWidth;

        // Cover fit: if matching the width leaves the sky shorter than the bounds, match the
        // height and widen instead. Example: bounds 1000×500 and a 1920×1080 frame give
        // 1000×562.5, which is tall enough, so nothing changes.
        if (mapHeight < bh) {
            mapHeight = (float) bh;
            mapWidth = mapHeight / ((float) op.outHeight / op.outWidth);
        }
        // A 2% oversize, rounded up, turns the example into 1020×574 and leaves a margin past each
        // edge.
        this.scaledWidth = (float) Math.ceil(mapWidth * 1.02);
        this.scaledHeight = (float) Math.ceil(mapHeight * 1.02);
    }

    public Bitmap renderFrame(int i) {
        // Draw the sky using it's proper frame
        Bitmap frameSky = VideoFileUtils.getFrameBitmap(i, framesDir, (int) scaledWidth, (int) scaledHeight);
        // A missing frame is recorded to Crashlytics and yields null, which callers must handle.
        if (frameSky == null) {
            FirebaseCrashlytics.getInstance().recordException(new Exception("Bitmap Frame Sky not found"));
            return null;
        } else {
            Bitmap frameBitmap = Bitmap.createBitmap(outWidth, outHeight, Bitmap.Config.ARGB_8888);
            Canvas frameCanvas = new Canvas(frameBitmap);
            // Copy the backdrop; the sky frame is drawn into it with SRC_IN
            Bitmap clippedFrameSky = Bitmap.createBitmap(this.backdrop);
            Canvas clippedFrameSkyCanvas = new Canvas(clippedFrameSky);

            // Centres the oversized sky on the bounds. With the example and bounds.left 0,
            // targetLeft = 0 − (1020 − 1000) / 2 = −10.
            float targetLeft = this.bounds.left - (this.scaledWidth - this.bounds.width()) / 2;
            float targetTop = this.bounds.top - (this.scaledHeight - this.bounds.height()) / 2;
            clippedFrameSkyCanvas.drawBitmap(frameSky, targetLeft, targetTop, maskPaint);

            // Drawn at the origin, so the output shares the backdrop's coordinates; anything
            // beyond outWidth × outHeight is cut off.
            frameCanvas.drawBitmap(clippedFrameSky, 0, 0, framePaint);
            return frameBitmap;
        }
    }

}
