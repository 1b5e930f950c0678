// Stand-in for org.opencv.android.BaseLoaderCallback of the OpenCV Android SDK: a loader callback bound to
// the screen that asked for OpenCV; its default answer to a failed load logs it and closes that screen.
package org.opencv.android;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public abstract class BaseLoaderCallback implements LoaderCallbackInterface {

    protected Context mAppContext;

    public BaseLoaderCallback(Context context) {
        mAppContext = context;
    }

    @Override
    public void onManagerConnected(int status) {
        // Here a failure finishes at once; OpenCV's class shows an error dialog first.
        if (status != SUCCESS) {
            Log.e("OpenCVLoader", "OpenCV could not be loaded, status " + status);
            if (mAppContext instanceof Activity) {
                ((Activity) mAppContext).finish();
            }
        }
    }
}
