// Stand-in for com.arthenica.mobileffmpeg.LogCallback of mobile-ffmpeg (not on Maven Central): receives each
// log line of a running FFmpeg command (see Config.enableLogCallback).
package com.arthenica.mobileffmpeg;

public interface LogCallback {
    void apply(LogMessage message);
}
