// Stand-in for com.arthenica.mobileffmpeg.FFmpeg of mobile-ffmpeg (not on Maven Central, and its native
// library is built for Android only). Hands each command on to this machine's ffmpeg binary (Debian's
// /usr/bin/ffmpeg) with the same arguments, feeds its output lines to Config's log callback, and returns its
// exit code. One command runs at a time, as with mobile-ffmpeg's synchronous execute.
package com.arthenica.mobileffmpeg;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FFmpeg {

    /** Return code of a command stopped by cancel(). */
    static final int RETURN_CODE_CANCEL = 255;

    static final String FFMPEG_BINARY = "/usr/bin/ffmpeg";

    private static final Object RUN_LOCK = new Object();
    private static volatile Process running;
    private static volatile boolean cancelled;
    private static volatile String lastCommandOutput = "";

    /**
     * Each call starts a separate ffmpeg process and blocks until it exits, whereas
     * mobile-ffmpeg's execute runs FFmpeg through its native library inside the app's own process.
     */
    public static int execute(String[] arguments) {
        synchronized (RUN_LOCK) {
            List<String> command = new ArrayList<>();
            command.add(FFMPEG_BINARY);
            command.addAll(Arrays.asList(arguments));
            StringBuilder output = new StringBuilder();
            int returnCode;
            cancelled = false;
            try {
                Process process = new ProcessBuilder(command)
                        .redirectErrorStream(true)
                        .redirectInput(new File("/dev/null"))
                        .start();
                running = process;
                try (BufferedReader reader = new BufferedReader(
                        new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
                    String line;
                    // ffmpeg ends its progress lines with '\r'; readLine splits on it too.
                    while ((line = reader.readLine()) != null) {
                        output.append(line).append('\n');
                        Config.log(line);
                    }
                }
                returnCode = process.waitFor();
                if (cancelled) {
                    returnCode = RETURN_CODE_CANCEL;
                }
            } catch (IOException e) {
                output.append(e.getMessage()).append('\n');
                Config.log(String.valueOf(e.getMessage()));
                returnCode = 1;
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                Process process = running;
                if (process != null) {
                    process.destroy();
                }
                returnCode = RETURN_CODE_CANCEL;
            } finally {
                running = null;
            }
            lastCommandOutput = output.toString();
            Config.setLastReturnCode(returnCode);
            return returnCode;
        }
    }

    public static String getLastCommandOutput() {
        return lastCommandOutput;
    }

    public static void cancel() {
        Process process = running;
        if (process != null) {
            cancelled = true;
            process.destroy();
        }
    }
}
