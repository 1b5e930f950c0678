/*
 * Exposes three styleable attribute arrays from the app's resources as shared static constants.
 */
package app.core;

import br.com.eltara.free.R;

public final class AudioPlayerAttrs {
    public static final int[] attrsFirst = R.styleable.AudioPlayer;
    public static final int[] attrsSecond = R.styleable.RangeSeekProgressBar;
    public static final int[] attrsThird = R.styleable.ToolsHorizontalOverlay;
}
