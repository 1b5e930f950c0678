/*
 * Runs the image segmentation analyzer on a frame and hands the result to onResult. It does this
 * through Task listeners when asyncMode is true, or inline otherwise. Both paths cast this object
 * to MlSegmentationTransactor to reach its analyzer and pass null as the config. Both then clear
 * buffer under the object's own lock.
 */
package app.segment.transact;

import android.graphics.Bitmap;
import android.util.Log;
import android.util.SparseArray;

import com.huawei.hms.mlsdk.common.MLFrame;

import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hmf.tasks.Task;

import java.nio.ByteBuffer;

public abstract class SegmentationTransactor<T> {

    public ByteBuffer buffer;

    public boolean asyncMode = false;

    public final void analyze(Bitmap bitmap, MLFrame frame, TransactorConfig config) {
        // In async mode onResult runs in the success callback. A failure is only logged, so
        // onResult never runs for it.
        if (this.asyncMode) {
            MlSegmentationTransactor mlSegmentationTransactor = (MlSegmentationTransactor) this;
            Task task =
                    mlSegmentationTransactor.analyzer.asyncAnalyseFrame(frame);
            task.addOnSuccessListener(new OnSuccessListener<T>() {
                @Override
                public void onSuccess(T result) {
                    onResult(bitmap, result, null);
                    synchronized (SegmentationTransactor.this) {
                        buffer =
                                null;
                    }
                }
            });
            task.addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    Log.e("StillImageSegTransactor", "Image segmentation detection failed: " + e.getMessage());
                }
            });
        } else {
            MlSegmentationTransactor mlSegmentationTransactor = (MlSegmentationTransactor) this;
            SparseArray syncResult =
                    mlSegmentationTransactor.analyzer.analyseFrame(frame);
            // The synchronous call returns a SparseArray, and only the entry at key 0 is used.
            T result = (T) syncResult.get(0);
            onResult(bitmap, result, null);
            synchronized (this) {
                buffer =
                        null;
            }
        }
    }

    /**
     * The bitmap argument is the one given to analyze, but MlSegmentationTransactor reads its own
     * sourceBitmap instead.
     */
    public abstract void onResult(Bitmap bitmap, T result, TransactorConfig config);

}
