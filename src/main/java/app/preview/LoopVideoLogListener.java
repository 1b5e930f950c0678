/*
 * Handles each ffmpeg log line of the video concat step. Blank lines and progress lines containing
 * "speed" are kept out of the shared failure-report list. Every line's parseProgress result,
 * against the task's total duration and frame count, is reported as a LOOP step.
 */
package app.preview;

import app.core.SaveProgressListener;

import com.arthenica.mobileffmpeg.LogCallback;
import com.arthenica.mobileffmpeg.LogMessage;

import java.util.ArrayList;

public class LoopVideoLogListener implements LogCallback {
    public final ArrayList logLines;
    public final ExportTask task;

    public LoopVideoLogListener(ExportTask exportTask, ArrayList logLines) {
        task = exportTask;
        this.logLines = logLines;
    }

    @Override
    public void apply(LogMessage logMessage) {
        String message = logMessage.getText();
        if (!message.contains("speed") && !message.trim().isEmpty()) {
            logLines.add(message);
        }
        ((SaveProgressListener) task.callback).showPreparingStep(ExportTask.parseProgress(message, task.durationMs, task.frameCount), ExportTask.ExportKind.LOOP);
    }
}
