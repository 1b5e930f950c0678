package app.core;

/**
 * Shared arrays: writing an element changes it for every reader.
 */
public final class AudioPlayerAttrs {
    public static final int[] attrsFirst = {2130969418, 2130969426, 2130969427, 2130969430};
    public static final int[] attrsSecond = {2130968579, 2130968580, 2130968618, 2130968619, 2130968666, 2130968904,
            2130969425, 2130969468};
    public static final int[] attrsThird = {2130968730, 2130969082, 2130969091, 2130969110, 2130969422};
}
