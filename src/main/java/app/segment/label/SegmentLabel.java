/*
 * Pairs each segmentation class id with the color that paints its mask. Mask bytes are matched
 * against classId, and combined mode treats BACKGROUND, id 0, as not foreground.
 */
package app.segment.label;

import android.graphics.Color;

public enum SegmentLabel {

    BACKGROUND(0, Color.WHITE),

    HUMAN(1, Color.BLACK),

    SKY(2, Color.BLUE),

    GRASS(3, Color.DKGRAY),

    FOOD(4, Color.YELLOW),

    CAT(5, Color.LTGRAY),

    BUILD(6, Color.CYAN),

    FLOWER(7, Color.RED),

    WATER(8, Color.GRAY),

    SAND(9, Color.MAGENTA),

    MOUNTAIN(10, Color.GREEN);

    public int classId;
    public int color;

    SegmentLabel(int id, int color) {
        this.color = color;
        this.classId = id;
    }

}
