package app.preview;

import app.SaveProgressListener;

import ffmpeg.FfmpegLogCallback;
import ffmpeg.FfmpegLogEntry;

import java.util.ArrayList;

/**
 * Collects ffmpeg log lines for crash reports and reports GIF export progress from each message.
 */
public class GifLogListener implements FfmpegLogCallback {
    public final ArrayList logLines;
    public final ExportTask task;

    public GifLogListener(ExportTask exportTask, ArrayList listaLog) {
        task = exportTask;
        logLines = listaLog;
    }

    @Override
    public void onLogMessage(FfmpegLogEntry logMessage) {
        String message = logMessage.text;
        // Skip per-tick progress lines and blank lines so the stored log stays short.
        if (!message.contains("speed") && !message.trim().isEmpty()) {
            logLines.add(message);
        }
        ((SaveProgressListener) task.callback).onProgress(ExportTask.parseProgress(message, task.durationMs, task.frameCount), ExportTask.ExportKind.GIF);
    }
}
