// Stand-in for com.arthenica.mobileffmpeg.LogMessage of mobile-ffmpeg: one log line of a running FFmpeg command.
package com.arthenica.mobileffmpeg;

public class LogMessage {

    private final String text;

    LogMessage(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
