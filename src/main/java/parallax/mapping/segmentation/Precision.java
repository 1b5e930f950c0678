/*
 * Lists the precisions the depth model can use and the OpenCV dnn target for each one.
 */
package parallax.mapping.segmentation;

import org.opencv.dnn.Dnn;

/**
 * Arithmetic precision the model runs with.
 */
public enum Precision {
    /**
     * Half-precision floats on the CPU.
     */
    HALF(Dnn.DNN_TARGET_CPU_FP16);

    /** OpenCV dnn target of this precision. */
    public final int target;

    Precision(int target) {
        this.target = target;
    }
}
