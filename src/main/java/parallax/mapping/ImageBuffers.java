/*
 * Holds what one depth-map run passes between its steps: the source image, its model-sized copy,
 * the model and runner that evaluate it, and the colour mapper that turns the model values into
 * the output bitmap. It only holds these objects and does no work on them.
 */
package parallax.mapping;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import parallax.mapping.segmentation.ColorMapper;
import parallax.mapping.segmentation.SegmentationModel;
import parallax.mapping.segmentation.SegmentationRunner;

/**
 * The bitmaps and helpers of one depth-map run: the source image, its copy fitted to the model
 * input, the mapped output, and the model, runner and colour mapper that produce it.
 */
public class ImageBuffers {

    /** Number of threads that map the model output to pixels. */
    public static final int THREAD_COUNT = Math.max(1, Runtime.getRuntime().availableProcessors());

    public Bitmap source;
    public Bitmap cropped;
    public Bitmap output;
    public SegmentationModel model;
    public SegmentationRunner runner;
    public ColorMapper colorMapper;
    /** Fits the source into the model input. */
    public Matrix transform;
}
