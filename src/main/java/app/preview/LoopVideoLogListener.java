package app.preview;

import app.SaveProgressListener;

import ffmpeg.FfmpegLogCallback;
import ffmpeg.FfmpegLogEntry;

import java.util.ArrayList;

/**
 * Collects ffmpeg log lines and reports progress of the video loop concat as LOOP.
 */
public class LoopVideoLogListener implements FfmpegLogCallback {
    public final ArrayList logLines;
    public final ExportTask task;

    public LoopVideoLogListener(ExportTask exportTask, ArrayList logLines) {
        task = exportTask;
        this.logLines = logLines;
    }

    @Override
    public void onLogMessage(FfmpegLogEntry logMessage) {
        String message = logMessage.text;
        // Progress lines that contain "speed" and blank lines are parsed but never stored.
        if (!message.contains("speed") && !message.trim().isEmpty()) {
            logLines.add(message);
        }
        ((SaveProgressListener) task.callback).onProgress(ExportTask.parseProgress(message, task.durationMs, task.frameCount), ExportTask.ExportKind.LOOP);
    }
}
