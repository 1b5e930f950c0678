package app.touch;

import android.graphics.Bitmap;

import com.talranix.eltara.core.beans.Audio;

/**
 * Receives the tool panel's events: the chosen audio with its trim, and the pen and sequence
 * samples shown while their sliders move (null hides them).
 */
public interface ItemSwipeListener {
    void onAudioSelected(Audio audio, int startOffset, int audioLength);

    void showPenPreview(Bitmap bitmap);

    void showSequencePreview(Bitmap bitmap);
}
