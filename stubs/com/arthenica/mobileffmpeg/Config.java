// Stand-in for com.arthenica.mobileffmpeg.Config of mobile-ffmpeg (not on Maven Central): holds the one global
// log callback that FFmpeg.execute feeds, and the return code of the last command.
package com.arthenica.mobileffmpeg;

public class Config {

    private static volatile LogCallback logCallback;
    private static volatile int lastReturnCode;

    public static void enableLogCallback(LogCallback callback) {
        logCallback = callback;
    }

    public static int getLastReturnCode() {
        return lastReturnCode;
    }

    static void log(String line) {
        LogCallback callback = logCallback;
        if (callback != null) {
            callback.apply(new LogMessage(line));
        }
    }

    static void setLastReturnCode(int returnCode) {
        lastReturnCode = returnCode;
    }
}
