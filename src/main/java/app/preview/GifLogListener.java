/*
 * Handles each ffmpeg log line of the GIF conversion. Blank lines and progress lines containing
 * "speed" are kept out of the shared list that ExportTask sends to Crashlytics on failure. Every
 * line is passed to parseProgress and reported as a GIF step.
 */
package app.preview;

import app.core.SaveProgressListener;

import com.arthenica.mobileffmpeg.LogCallback;
import com.arthenica.mobileffmpeg.LogMessage;

import java.util.ArrayList;

public class GifLogListener implements LogCallback {
    public final ArrayList logLines;
    public final ExportTask task;

    public GifLogListener(ExportTask exportTask, ArrayList listaLog) {
        task = exportTask;
        logLines = listaLog;
    }

    @Override
    public void apply(LogMessage logMessage) {
        String message = logMessage.getText();
        if (!message.contains("speed") && !message.trim().isEmpty()) {
            logLines.add(message);
        }
        ((SaveProgressListener) task.callback).showPreparingStep(ExportTask.parseProgress(message, task.durationMs, task.frameCount), ExportTask.ExportKind.GIF);
    }
}
