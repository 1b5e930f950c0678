/*
 * Lists the input sizes of the depth model, each given as width then height.
 */
package parallax.mapping.segmentation;

/**
 * Input size of the depth model.
 */
public enum ResolutionSize {
    /**
     * 640 wide and 384 high.
     */
    RES5(640, 384);

    public final int width;
    public final int height;

    ResolutionSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
