// Stand-in for com.huawei.hms.mlsdk.imgseg.MLImageSegmentation of the HMS ML Kit: one segmentation result,
// whose masks hold one class id per pixel (null when no mask was made).
package com.huawei.hms.mlsdk.imgseg;

public class MLImageSegmentation {

    private final byte[] masks;

    MLImageSegmentation(byte[] masks) {
        this.masks = masks;
    }

    public byte[] getMasks() {
        return masks;
    }
}
