/*
 * Loads the native library tensorflow_demo once, during class initialization. If it is missing,
 * the UnsatisfiedLinkError is logged and initialization still completes.
 */
package com.talranix.eltara.core.parallax.map.tensorflow;

import app.tensorflow.env.ImageTransformer;

public class ImageUtils {
    public static final ImageTransformer logger = new ImageTransformer();

    static {
        try {
            System.loadLibrary("tensorflow_demo");
        } catch (UnsatisfiedLinkError e) {
            logger.log("Native library not found, native RGB -> YUV conversion may be unavailable.");
        }
    }

}
