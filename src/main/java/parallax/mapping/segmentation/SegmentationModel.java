/*
 * Wraps a model file in runners. The constructor adds one runner built from that file, and callers
 * take runners from the list.
 */
package parallax.mapping.segmentation;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A downloaded TFLite depth model and the runners that execute it.
 */
public class SegmentationModel {

    public final List<SegmentationRunner> runners = new ArrayList<>();

    public SegmentationModel(Context context, ResolutionSize resolution, File modelFile) {
        runners.add(new SegmentationRunner(modelFile));
    }
}
