/*
 * Media kinds, each with a fixed numeric typeId from 0 to 3.
 */
package app.model;

public enum MediaType {
    VIDEO(0),
    IMAGE(1),
    GIF(2),
    AUDIO(3);

    public final int typeId;

    MediaType(int id) {
        this.typeId = id;
    }

}
