package app.marker;

/**
 * Told once the work it waits for is done.
 */
public interface Marker {
    void onReady();
}
