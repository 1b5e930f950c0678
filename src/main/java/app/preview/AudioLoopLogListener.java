package app.preview;

import app.SaveProgressListener;

import ffmpeg.FfmpegLogCallback;
import ffmpeg.FfmpegLogEntry;

import java.util.ArrayList;

/**
 * Reports progress of the audio loop; the total is a single audio duration multiplied by the loop
 * count.
 */
public class AudioLoopLogListener implements FfmpegLogCallback {
    public final int audioDurationMs;
    public final ArrayList logLines;
    public final int loopCount;
    public final ExportTask task;

    public AudioLoopLogListener(ExportTask exportTask, ArrayList listaLog, int audioDurationMs, int loops) {
        task = exportTask;
        logLines = listaLog;
        this.audioDurationMs = audioDurationMs;
        loopCount = loops;
    }

    @Override
    public void onLogMessage(FfmpegLogEntry logMessage) {
        String message = logMessage.text;
        if (!message.contains("speed") && !message.trim().isEmpty()) {
            logLines.add(message);
        }
        ((SaveProgressListener) task.callback).onProgress(ExportTask.parseProgress(message, (long) (audioDurationMs * loopCount), task.frameCount), ExportTask.ExportKind.AUDIO);
    }
}
