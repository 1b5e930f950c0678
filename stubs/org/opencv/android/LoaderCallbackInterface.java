// Stand-in for org.opencv.android.LoaderCallbackInterface of the OpenCV Android SDK: told by OpenCVLoader
// whether the OpenCV native library is ready.
package org.opencv.android;

/**
 * Lacks OpenCV's onPackageInstall and other statuses.
 */
public interface LoaderCallbackInterface {
    /** The native library is loaded. */
    int SUCCESS = 0;
    /** The OpenCV Manager app, which would load the library for the app, is not installed. */
    int INIT_FAILED = 0xff;

    void onManagerConnected(int status);
}
