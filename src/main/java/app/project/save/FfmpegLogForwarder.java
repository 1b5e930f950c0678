/*
 * Turns ffmpeg status lines into a percentage for its FfmpegTask. Lines that report a frame count
 * are measured against the task's totalFrames, and lines that report only time= are measured
 * against durationMs. Non-blank messages are also logged. Only a percentage above zero is
 * published, through FfmpegTask.reportProgress, so every other line produces no update.
 */
package app.project.save;

import android.util.Log;

import com.arthenica.mobileffmpeg.LogCallback;
import com.arthenica.mobileffmpeg.LogMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Lê as mensagens de log do ffmpeg e publica o progresso no FfmpegTask.
 */
public class FfmpegLogForwarder implements LogCallback {
    public final FfmpegTask owner;

    public FfmpegLogForwarder(FfmpegTask setTask) {
        owner = setTask;
    }

    @Override
    public void apply(LogMessage message) {
        // Checks use the trimmed text, while the log line keeps the message as received.
        String text = message.getText().trim();
        if (!text.equals("")) {
            Log.i("FFMPEG", owner.tag.toString() + " - message: " + message.getText());
        }

        int percentage = FfmpegTask.DEFAULT_PROGRESS;
        FfmpegTask task = owner;

        if (text.contains("speed")) {
            Log.i("FFMPEG", text);
            try {
                long totalTime = task.durationMs;
                if (text.contains("frame=")) {//mensagens que possuem o frame atual.
                    int startFrame = text.indexOf("frame=");
                    int endFrame = text.indexOf("fps");
                    // The frame count is the text between frame= and fps. For frame=  120 fps=30
                    // with 240 total frames this gives 120 / 240 * 100 = 50.
                    String currentTime = text.substring(startFrame + 6, endFrame);
                    Log.i("FFMPEG", "message: " + text);
                    Log.i("FFMPEG", "FRAMES TOTAL: " + task.totalFrames + " Frame Atual: " + currentTime);
                    percentage = (int) ((float) Integer.valueOf(currentTime.trim()).intValue() / task.totalFrames * 100);
                } else {//mensagens que possuem informação sobre o tempo do áudio.
                    long currentTime;
                    List<String> timeList = new ArrayList<>();
                    int startTime = text.indexOf("time=");
                    // Takes the 11 characters after time= as HH:MM:SS.cc, with the last part in
                    // hundredths of a second.
                    String time1 = text.substring(startTime + 5, startTime + 16); //00:00:00.00
                    String[] split = time1.split(":");
                    timeList.add(split[0]);
                    timeList.add(split[1]);
                    split = split[2].split("\\.");
                    timeList.add(split[0]);
                    timeList.add(split[1]);

                    // For 00:01:02.50 this is 60000 + 2000 + 50 * 10 = 62500 ms, which against a
                    // durationMs of 125000 gives 50 percent.
                    currentTime = TimeUnit.HOURS.toMillis(Long.parseLong(timeList.get(0))) +
                            TimeUnit.MINUTES.toMillis(Long.parseLong(timeList.get(1))) +
                            TimeUnit.SECONDS.toMillis(Long.parseLong(timeList.get(2))) +
                            Long.parseLong(timeList.get(3)) * 10L;

                    percentage = (int) (((float) currentTime / totalTime) * 100);

                    Log.i("FFMPEG", "message: " + text);
                    Log.i("FFMPEG", "TEMPO TOTAL: " + totalTime + "   CALCULO : " + percentage + " current time: " + currentTime);
                }
            } catch (Exception e) {
                // A line that does not match the expected layout ends as -1 and is not published.
                percentage = -1;
            }
        }

        if (percentage > 0)
            FfmpegTask.reportProgress(owner, new Integer[] { percentage });
    }
}
