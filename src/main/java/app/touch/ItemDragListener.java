/*
 * Declares an empty marker interface that ThumbnailTask takes as its host type.
 */
package app.touch;

public interface ItemDragListener {
}
