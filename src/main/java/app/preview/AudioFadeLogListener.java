package app.preview;

import app.SaveProgressListener;

import ffmpeg.FfmpegLogCallback;
import ffmpeg.FfmpegLogEntry;

import java.util.ArrayList;

/**
 * Reports progress of the fade-and-mux step against the looped video duration.
 */
public class AudioFadeLogListener implements FfmpegLogCallback {
    public final ArrayList logLines;
    public final ExportTask task;

    public AudioFadeLogListener(ExportTask exportTask, ArrayList listaLog) {
        task = exportTask;
        logLines = listaLog;
    }

    @Override
    public void onLogMessage(FfmpegLogEntry logMessage) {
        String message = logMessage.text;
        // Only non-progress, non-blank lines are kept for the crash log.
        if (!message.contains("speed") && !message.trim().isEmpty()) {
            logLines.add(message);
        }
        ((SaveProgressListener) task.callback).onProgress(ExportTask.parseProgress(message, task.durationMs, task.frameCount), ExportTask.ExportKind.AUDIO);
    }
}
