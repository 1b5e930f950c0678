/*
 * Holds float transform parameters as public fields, each readable through a getter that returns 0
 * when the field is zero or NaN. The constructor stores only size, and toString prints the
 * translation, shake and rotate values.
 */
package app.preview;

import androidx.annotation.NonNull;

public class TransformConfig {


        /**
         * Every field starts at 0 except globalScale, so each getter returns 0 until its field is
         * set.
         */
        public float rotate, skewX, skewY, scaleX, scaleY, shakeX, shakeY;
        public float transX, zoom, opacity, alpha, transY, depth;
        public float size, extra;
        public float pivotX, pivotY, pivotZ;
        public float globalScale = 1f;
        public float baseScale;


        /**
         * The 0f + value step turns -0f into +0f, because isValid accepts -0f (Float.compare
         * orders it below 0f) and the addition then gives 0f.
         */
        public float getRotate(){ return isValid(this.rotate) ? 0f + this.rotate : 0f; }
        public float getSkewX(){ return isValid(this.skewX) ? 0f + this.skewX : 0f; }
        public float getSkewY(){ return isValid(this.skewY) ? 0f + this.skewY : 0f; }
        public float getScaleX(){ return isValid(this.scaleX) ? 0f+this.scaleX : 0f; }
        public float getScaleY(){ return isValid(this.scaleY) ? 0f+this.scaleY : 0f; }
        public float getShakeX(){ return isValid(this.shakeX) ? 0f+this.shakeX : 0f; }
        public float getShakeY(){ return isValid(this.shakeY) ? 0f+this.shakeY : 0f;}
        public float getTransX(){ return isValid(this.transX) ? 0f+this.transX : 0f; }
        public float getZoom(){ return isValid(this.zoom) ? 0f + this.zoom : 0f; }
        public float getAlpha(){ return isValid(this.alpha) ? 0f+this.alpha : 0f; }
        public float getTransY(){ return isValid(this.transY) ? 0f+this.transY : 0f; }
        public float getDepth(){ return isValid(this.depth) ? 0f+this.depth : 0f; }
        public float getOpacity(){ return isValid(this.opacity) ? 0f+this.opacity : 0f; }
        public float getPivotX(){ return isValid(this.pivotX) ? 0f+this.pivotX : 0f; }
        public float getPivotY(){ return isValid(this.pivotY) ? 0f + this.pivotY : 0f; }
        public float getPivotZ(){ return isValid(this.pivotZ) ? 0f+this.pivotZ : 0f; }


        public TransformConfig(float size, float unused) {
            this.size = size;
        }

        /**
         * Float.compare treats NaN as equal to NaN, so the second test rejects NaN where a plain
         * != would not. 0f and NaN give false, and every other value, including -0f and the
         * infinities, gives true.
         */
        public final boolean isValid(float value){
            return (Float.compare(value, 0f) != 0) && (Float.compare(value, Float.NaN) != 0);
        }

        @NonNull
    @Override
    public String toString() {

        return "CONFIG: transX:" + transX + " transY:" + transY + " shakeX:" + shakeX + " shakeY:" + shakeY + " Rotate:" + rotate;

    }
}
