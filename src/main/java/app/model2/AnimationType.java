/*
 * Names five kinds of animation; the enum holds no other data.
 */
package app.model2;

public enum AnimationType {
    SHAKE,
    ZOOM,
    TRANSX,
    TRANSY,
    ROTATION
}
