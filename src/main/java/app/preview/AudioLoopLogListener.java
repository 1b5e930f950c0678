/*
 * Handles each ffmpeg log line of the audio concat step. It keeps non-blank, non-progress lines
 * for the failure report and reports each line's parseProgress result as an AUDIO step. Time-based
 * progress here is measured against the clip length times the repeat count, not the task's
 * duration.
 */
package app.preview;

import app.core.SaveProgressListener;

import com.arthenica.mobileffmpeg.LogCallback;
import com.arthenica.mobileffmpeg.LogMessage;

import java.util.ArrayList;

public class AudioLoopLogListener implements LogCallback {
    public final int audioDurationMs;
    public final ArrayList logLines;
    /**
     * Number of times the trimmed clip is repeated. Multiplied by audioDurationMs it gives the
     * progress total, for example 5000 × 3 = 15000 ms.
     */
    public final int loopCount;
    public final ExportTask task;

    public AudioLoopLogListener(ExportTask exportTask, ArrayList listaLog, int audioDurationMs, int loops) {
        task = exportTask;
        logLines = listaLog;
        this.audioDurationMs = audioDurationMs;
        loopCount = loops;
    }

    @Override
    public void apply(LogMessage logMessage) {
        String message = logMessage.getText();
        if (!message.contains("speed") && !message.trim().isEmpty()) {
            logLines.add(message);
        }
        ((SaveProgressListener) task.callback).showPreparingStep(ExportTask.parseProgress(message, (long) (audioDurationMs * loopCount), task.frameCount), ExportTask.ExportKind.AUDIO);
    }
}
