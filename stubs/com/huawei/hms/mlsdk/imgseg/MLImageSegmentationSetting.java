// Stand-in for com.huawei.hms.mlsdk.imgseg.MLImageSegmentationSetting of the HMS ML Kit: the options of an
// image segmentation analyzer (analyzer type, exact mode, scene), built by its Factory.
package com.huawei.hms.mlsdk.imgseg;

public class MLImageSegmentationSetting {

    private final int analyzerType;
    private final boolean exact;
    private final int scene;

    MLImageSegmentationSetting(int analyzerType, boolean exact, int scene) {
        this.analyzerType = analyzerType;
        this.exact = exact;
        this.scene = scene;
    }

    public static class Factory {
        private int analyzerType;
        private boolean exact;
        private int scene;

        public Factory setAnalyzerType(int analyzerType) {
            this.analyzerType = analyzerType;
            return this;
        }

        public Factory setExact(boolean exact) {
            this.exact = exact;
            return this;
        }

        public Factory setScene(int scene) {
            this.scene = scene;
            return this;
        }

        public MLImageSegmentationSetting create() {
            return new MLImageSegmentationSetting(analyzerType, exact, scene);
        }
    }
}
