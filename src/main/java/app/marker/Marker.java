package app.marker;

/**
 * Empty tagging interface.
 */
public interface Marker {
}
