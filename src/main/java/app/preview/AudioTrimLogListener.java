/*
 * Handles each ffmpeg log line of the audio trim step. It keeps non-blank, non-progress lines for
 * the failure report and reports each line's parseProgress result as an AUDIO step, using the trim
 * window length as the time total.
 */
package app.preview;

import app.core.SaveProgressListener;

import com.arthenica.mobileffmpeg.LogCallback;
import com.arthenica.mobileffmpeg.LogMessage;

import java.util.ArrayList;

public class AudioTrimLogListener implements LogCallback {
    public final int endMs;
    public final int startMs;
    public final ArrayList logLines;
    public final ExportTask task;

    /**
     * The arguments run end, then start. ExportTask passes the audio length and the start offset,
     * so the progress total is their difference, for example 6500 − 1500 = 5000 ms.
     */
    public AudioTrimLogListener(ExportTask exportTask, ArrayList listaLog, int endMs, int startMs) {
        task = exportTask;
        logLines = listaLog;
        this.endMs = endMs;
        this.startMs = startMs;
    }

    @Override
    public void apply(LogMessage logMessage) {
        String message = logMessage.getText();
        if (!message.contains("speed") && !message.trim().isEmpty()) {
            logLines.add(message);
        }
        ((SaveProgressListener) task.callback).showPreparingStep(ExportTask.parseProgress(message, (long) (this.endMs - this.startMs), task.frameCount), ExportTask.ExportKind.AUDIO);
    }
}
