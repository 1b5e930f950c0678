/*
 * Writes each message to Logcat at warning level under the fixed tag tensorflow.
 */
package app.tensorflow.env;

import android.util.Log;

/** The logger of the tensorflow helpers: ImageUtils reports through it when its native library is missing. */
public class ImageTransformer {

    public void log(String message) {
        Log.w("tensorflow", message);
    }
}
