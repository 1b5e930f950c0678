package app.touch;

/**
 * Marker interface with no members; it declares nothing implementers must provide.
 */
public interface ItemSwipeListener {
}
