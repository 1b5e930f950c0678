/*
 * Runs a TFLite network through OpenCV's dnn module. prepare must be called before run, because
 * run converts into the buffers it allocates. run turns the RGBA bitmap into RGB, builds a float
 * blob at the model size, runs the network and returns its output flattened into one array of
 * floats.
 */
package parallax.mapping.segmentation;

import android.graphics.Bitmap;

import org.opencv.android.OpenCVLoader;
import org.opencv.android.Utils;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.dnn.Dnn;
import org.opencv.dnn.Net;
import org.opencv.imgproc.Imgproc;

import java.io.File;
import java.nio.FloatBuffer;

/**
 * Runs the TFLite model (through OpenCV's dnn module) on a bitmap and returns one value per pixel
 * of the model input.
 */
public class SegmentationRunner {

    private final Net net;
    private Mat rgba, rgb;

    public SegmentationRunner(File modelFile) {
        // Loads the OpenCV native library before any Mat or Net is made.
        OpenCVLoader.initDebug();
        net = Dnn.readNetFromTFLite(modelFile.getAbsolutePath());
    }

    public void prepare(ResolutionSize resolution) {
        rgba = new Mat(resolution.height, resolution.width, CvType.CV_8UC4);
        rgb = new Mat(resolution.height, resolution.width, CvType.CV_8UC3);
    }

    public FloatBuffer run(Bitmap bitmap, ResolutionSize resolution, Precision precision) {
        Utils.bitmapToMat(bitmap, rgba);
        Imgproc.cvtColor(rgba, rgb, Imgproc.COLOR_RGBA2RGB);
        // Scales pixels to 0..1 and resizes to the model size without cropping; the mean is zero
        // and the channels stay in RGB order.
        Mat blob = Dnn.blobFromImage(rgb, 1.0 / 255.0, new Size(resolution.width, resolution.height),
                new Scalar(0, 0, 0), false, false, CvType.CV_32F);
        // The target is set on every run, so a different precision can be passed each time.
        net.setPreferableTarget(precision.target);
        net.setInput(blob);
        Mat out = net.forward();
        float[] values = new float[(int) out.total()];
        // Reshaping to one channel and one row puts every output value into values in memory
        // order.
        out.reshape(1, 1).get(0, 0, values);
        return FloatBuffer.wrap(values);
    }
}
