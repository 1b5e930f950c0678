package app.ui2;

import android.net.Uri;
import android.util.Log;

import com.arthenica.mobileffmpeg.Config;

import d.b.a.a_2;
import d.b.a.c_2;
import d.b.a.d_2;

public class VideoTrimmer {
    /**
     * Start and end are in milliseconds, and FFmpeg gets seconds, so start 1500 and end 4000 give
     * "-ss 1.5 -t 2.5". With stream copy the cut snaps to keyframes.
     */
    public static boolean trim(Uri source, Uri dest, int start, int end) {
        // Replaces the global FFmpeg log callback on every call.
        Config.a = new c_2() {
            @Override
            public void a(d_2 logMessage) {
                Log.i("FFMPEG", "message: " + logMessage.a);
            }
        };

        boolean success = false;

        String[] commands = new String[10];
        commands[0] = "-ss";
        // trim time in seconds
        commands[1] = String.valueOf(start/1000F);     //start time
        commands[2] = "-t";
        commands[3] = String.valueOf((end-start)/1000F);    //length
        commands[4] = "-i";
        commands[5] = source.getPath();
        commands[6] = "-c";
        commands[7] = "copy";
        // output path
        commands[8] = dest.getPath();
        // Forces overwrite of dest. Success means a return code of 0.
        commands[9] = "-y";

        int rc = a_2.a(commands);

        if (rc == 0) {
            success = true;
        }

        return success;
    }

}
