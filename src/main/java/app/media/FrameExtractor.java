/*
 * Turns a video into numbered PNG frames with mobile-ffmpeg and reports progress, completion and
 * failure to an ImageListener. The constructor registers the instance as the library's log
 * callback. Each line FFmpeg logs while extractFrames runs then goes to apply, which reads the
 * frame count or the elapsed time from it as a percentage. extractFrames empties and recreates the
 * output directory, runs the command on the calling thread until it ends, then picks onFinish or
 * onFailure from the return code.
 */
package app.media;

import android.util.Log;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.FFmpeg;
import com.arthenica.mobileffmpeg.LogCallback;
import com.arthenica.mobileffmpeg.LogMessage;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class FrameExtractor implements LogCallback {

    public float frameRate;
    public float durationMs;
    public File sourceFile;
    public File outputDir;
    public ImageListener listener;
    public boolean skipVideoCodec = false;


    public FrameExtractor(File file, File framesDir, float frameRate, int duration, ImageListener listener, boolean skipVideoCodec) {
        super();
        this.frameRate = frameRate;
        this.durationMs = duration;
        this.sourceFile = file;
        this.outputDir = framesDir;
        this.listener = listener;
        this.skipVideoCodec = skipVideoCodec;
        Config.enableLogCallback(this);
    }

    @Override
    public void apply(LogMessage message) {
        float progress = 0;
        // Only status lines containing "speed" are parsed; any other message reports 0 at the end.
        if (message.getText().contains("speed")) {
            try {
                long miliseconds = 0;
                int index = 0;
                float duration;
                long currenttime = 0;
                // Expected total frames, e.g. 30 fps over 4000 ms gives 120.
                int frameTimes = (int) ((frameRate * durationMs) / 1000F);
                if (message.getText().contains("frame=")) {
                    index = message.getText().indexOf("frame=") + 6;
                    duration = frameTimes;
                    // Text between "frame=" and "fps", e.g. "   60 " trimmed to 60, gives 60 / 120
                    // = 0.5, sent as 50.
                    String currentFrame = message.getText().substring(index, message.getText().indexOf("fps"));
                    Log.i("INFO", "message: " + message.getText());
                    Log.i("INFO", "FRAMES TOTAL: " + frameTimes + " Frame Atual: " + currentFrame);
                    progress = Integer.valueOf(currentFrame.trim()) / duration;
                } else {
                    index = message.getText().indexOf("time=") + 5;
                    // Eleven characters after "time=", an hh:mm:ss.xx stamp such as 00:01:02.50.
                    String result = message.getText().substring(index, index + 11);
                    List<String> timeParts = new ArrayList<>();
                    // Splitting on colons and then on the dot leaves four parts: hours, minutes,
                    // seconds, hundredths.
                    for (String tim : result.split(":")) {

                        if (tim.contains(".")) {
                            String[] tims = tim.split("\\.");
                            timeParts.add(tims[0]);
                            timeParts.add(tims[1]);
                        } else {
                            timeParts.add(tim);
                        }

                    }

                    // Hundredths are multiplied by 10 to get milliseconds; 00:01:02.50 gives 60000
                    // + 2000 + 500 = 62500 ms, which over a 125000 ms duration is 0.5.
                    miliseconds = TimeUnit.HOURS.toMillis(Long.parseLong(timeParts.get(0))) +
                            TimeUnit.MINUTES.toMillis(Long.parseLong(timeParts.get(1))) +
                            TimeUnit.SECONDS.toMillis(Long.parseLong(timeParts.get(2))) +
                            ((Long.parseLong(timeParts.get(3)) * 10L));
                    currenttime = miliseconds;
                    progress = miliseconds / durationMs;
                    Log.i("INFO", "message: " + message.getText());
                    Log.i("INFO", "TEMPO TOTAL: " + durationMs + "   CALCULO : " + progress + " current time: " + currenttime);
                }
            } catch (Exception e) {
                // A line that fails to parse reports -1, reaching the listener as -100, and its
                // text goes to Crashlytics with the exception.
                progress = -1;
                FirebaseCrashlytics.getInstance().log("String FFMPEG: " + message.getText());
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }

        listener.onProgress((int) (progress * 100));
    }

    public void extractFrames() {

        // Old frames are removed so files from an earlier run cannot mix with this run's numbered
        // output.
        if (outputDir.exists()) {

            File[] files = outputDir.listFiles();
            for (File file : files) {
                file.delete();
            }
            outputDir.delete();
        }

        outputDir.mkdirs();

        String[] finalCmd;

        // Without the flag, "-vcodec libvpx-vp9" placed before "-i" makes FFmpeg decode the input
        // with that VP9 decoder; with it, FFmpeg picks the decoder itself.
        if (skipVideoCodec) {

            // Frames are written as frame_0001.png, frame_0002.png and so on at frameRate per
            // second, and "-y" overwrites without prompting.
            finalCmd = new String[]{"-i", sourceFile.getAbsolutePath(),
                    "-r", String.valueOf(frameRate),
                    outputDir.getAbsolutePath() + "/frame_%04d.png", "-y"};

        } else {
            finalCmd = new String[]{"-vcodec", "libvpx-vp9", "-i", sourceFile.getAbsolutePath(),
                    "-r", String.valueOf(frameRate),
                    outputDir.getAbsolutePath() + "/frame_%04d.png", "-y"};
        }


        // Blocks until FFmpeg exits; 0 means success, anything else sends the last command output
        // to onFailure.
        int rc = FFmpeg.execute(finalCmd);
        if (rc == 0) {
            listener.onFinish();
        } else {
            listener.onFailure(FFmpeg.getLastCommandOutput());
        }
    }

}
