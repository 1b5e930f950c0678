/*
 * Names the available edit tools, plus a NONE constant.
 */
package app.model;

public enum EditTool {
    ERASE,
    FLIP,
    SPEED,
    ANIMATION,
    COLOR,
    NONE
}
