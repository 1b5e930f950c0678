/*
 * Holds one finished mask: its bitmap, the bounding rectangle of its covered pixels, and its
 * label, which is null for the combined image.
 */
package app.segment.transact;

import android.graphics.Bitmap;
import android.graphics.Rect;

import app.segment.label.SegmentLabel;

public class SegmentResult {

    public Bitmap bitmap;

    public Rect bounds;

    public SegmentLabel label;

    public SegmentResult(Bitmap newbitmap, Rect bounds, SegmentLabel label) {
        this.bitmap = newbitmap;
        this.label = label;
        this.bounds = bounds;
    }
}
