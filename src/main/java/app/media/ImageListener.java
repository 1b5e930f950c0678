/*
 * Callbacks reporting integer progress, a failure message and completion.
 */
package app.media;

public interface ImageListener {

    void onProgress(int progress);
    void onFailure(String message);
    void onFinish();

}
