/*
 * Four variants: MAIN, PREVIEW, THUMB and AUDIO, carrying no data.
 */
package app.model;

public enum ImageVariant {
    MAIN, PREVIEW, THUMB, AUDIO
}
