/*
 * Cuts a clip from a video with a single blocking FFmpeg run. It copies the streams without
 * re-encoding and overwrites the destination. It returns true only when FFmpeg's return code is 0.
 */
package app.ui2;

import android.net.Uri;
import android.util.Log;

import com.arthenica.mobileffmpeg.Config;

import com.arthenica.mobileffmpeg.FFmpeg;
import com.arthenica.mobileffmpeg.LogCallback;
import com.arthenica.mobileffmpeg.LogMessage;

public class VideoTrimmer {
    public static boolean trim(Uri source, Uri dest, int start, int end) {
        // Registers a static log callback on every call, so FFmpeg output goes to logcat under the
        // FFMPEG tag.
        Config.enableLogCallback(new LogCallback() {
            @Override
            public void apply(LogMessage logMessage) {
                Log.i("FFMPEG", "message: " + logMessage.getText());
            }
        });

        boolean success = false;

        String[] commands = new String[10];
        commands[0] = "-ss";
        // trim time in seconds
        commands[1] = String.valueOf(start/1000F);     //start time
        commands[2] = "-t";
        commands[3] = String.valueOf((end-start)/1000F);    //length
        commands[4] = "-i";
        // The URIs' path components are passed to FFmpeg as file paths.
        commands[5] = source.getPath();
        commands[6] = "-c";
        commands[7] = "copy";
        // output path
        commands[8] = dest.getPath();
        commands[9] = "-y";

        int rc = FFmpeg.execute(commands);

        if (rc == 0) {
            success = true;
        }

        return success;
    }

}
