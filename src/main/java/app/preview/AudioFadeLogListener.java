/*
 * Handles each ffmpeg log line of the audio fade-and-mux step. Non-blank lines without "speed" go
 * into the shared list that ExportTask logs on failure. Every line's parseProgress result,
 * measured against the task's full duration and frame total, is reported as an AUDIO step.
 */
package app.preview;

import app.core.SaveProgressListener;

import com.arthenica.mobileffmpeg.LogCallback;
import com.arthenica.mobileffmpeg.LogMessage;

import java.util.ArrayList;

public class AudioFadeLogListener implements LogCallback {
    public final ArrayList logLines;
    public final ExportTask task;

    public AudioFadeLogListener(ExportTask exportTask, ArrayList listaLog) {
        task = exportTask;
        logLines = listaLog;
    }

    @Override
    public void apply(LogMessage logMessage) {
        String message = logMessage.getText();
        // Progress lines, which contain "speed", are only parsed for the percentage and are not
        // stored.
        if (!message.contains("speed") && !message.trim().isEmpty()) {
            logLines.add(message);
        }
        ((SaveProgressListener) task.callback).showPreparingStep(ExportTask.parseProgress(message, task.durationMs, task.frameCount), ExportTask.ExportKind.AUDIO);
    }
}
