// Stand-in for com.huawei.hms.mlsdk.imgseg.MLImageSegmentationAnalyzer of the HMS ML Kit. A plain stand-in:
// the segmentation model runs inside HMS Core, which this machine lacks, so every frame gives a result with
// no mask (the app then logs "none mask return" and the user paints the areas by hand).
package com.huawei.hms.mlsdk.imgseg;

import android.util.SparseArray;

import com.huawei.hmf.tasks.Task;
import com.huawei.hmf.tasks.TaskCompletionSource;
import com.huawei.hms.mlsdk.common.MLFrame;

public class MLImageSegmentationAnalyzer {

    private final MLImageSegmentationSetting setting;

    public MLImageSegmentationAnalyzer(MLImageSegmentationSetting setting) {
        this.setting = setting;
    }

    public SparseArray<MLImageSegmentation> analyseFrame(MLFrame frame) {
        // The frame is ignored and the one result has no mask; ML Kit's analyzer would segment the
        // image.
        SparseArray<MLImageSegmentation> results = new SparseArray<>();
        results.put(0, new MLImageSegmentation(null));
        return results;
    }

    public Task<MLImageSegmentation> asyncAnalyseFrame(MLFrame frame) {
        TaskCompletionSource<MLImageSegmentation> source = new TaskCompletionSource<>();
        source.setResult(new MLImageSegmentation(null));
        return source.getTask();
    }
}
