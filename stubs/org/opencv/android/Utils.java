// Stand-in for org.opencv.android.Utils of the OpenCV Android SDK (not on Maven Central; the desktop OpenCV
// jar org.openpnp:opencv in the pom has no org.opencv.android classes). Converts between Android bitmaps and
// OpenCV Mats over the desktop OpenCV, whose native library it loads (nu.pattern.OpenCV.loadLocally()).
package org.opencv.android;

import android.graphics.Bitmap;

import org.opencv.core.CvType;
import org.opencv.core.Mat;

public class Utils {

    static {
        OpenCVLoader.initDebug();
    }

    /** Fills mat with the bitmap's pixels as 8-bit RGBA (CV_8UC4), one row per bitmap row. */
    public static void bitmapToMat(Bitmap bitmap, Mat mat) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] colors = new int[width * height];
        // getPixels gives unpremultiplied colours, so translucent pixels differ from OpenCV's
        // bitmapToMat, which copies the bitmap's premultiplied bytes unless asked to
        // unpremultiply.
        bitmap.getPixels(colors, 0, width, 0, 0, width, height);
        byte[] rgba = new byte[colors.length * 4];
        for (int i = 0; i < colors.length; i++) {
            int c = colors[i];
            rgba[4 * i] = (byte) (c >> 16);
            rgba[4 * i + 1] = (byte) (c >> 8);
            rgba[4 * i + 2] = (byte) c;
            rgba[4 * i + 3] = (byte) (c >>> 24);
        }
        mat.create(height, width, CvType.CV_8UC4);
        mat.put(0, 0, rgba);
    }

    /**
     * Writes an 8-bit gray (CV_8UC1), RGB (CV_8UC3) or RGBA (CV_8UC4) mat into a bitmap of the same size
     * (gray and RGB become opaque colours).
     */
    public static void matToBitmap(Mat mat, Bitmap bitmap) {
        int width = mat.cols();
        int height = mat.rows();
        if (bitmap.getWidth() != width || bitmap.getHeight() != height) {
            throw new IllegalArgumentException("Bitmap " + bitmap.getWidth() + "x" + bitmap.getHeight()
                    + " does not match Mat " + width + "x" + height);
        }
        int channels = mat.channels();
        if (CvType.depth(mat.type()) != CvType.CV_8U || (channels != 1 && channels != 3 && channels != 4)) {
            throw new IllegalArgumentException("Mat type must be CV_8UC1, CV_8UC3 or CV_8UC4: " + CvType.typeToString(mat.type()));
        }
        Mat source = mat.isContinuous() ? mat : mat.clone();
        byte[] data = new byte[width * height * channels];
        source.get(0, 0, data);
        int[] colors = new int[width * height];
        for (int i = 0; i < colors.length; i++) {
            int p = i * channels;
            int r = data[p] & 0xff;
            int g = channels == 1 ? r : data[p + 1] & 0xff;
            int b = channels == 1 ? r : data[p + 2] & 0xff;
            int a = channels == 4 ? data[p + 3] & 0xff : 0xff;
            colors[i] = (a << 24) | (r << 16) | (g << 8) | b;
        }
        // setPixels premultiplies alpha, while OpenCV's matToBitmap copies the bytes as they are
        // unless asked to premultiply.
        bitmap.setPixels(colors, 0, width, 0, 0, width, height);
    }
}
