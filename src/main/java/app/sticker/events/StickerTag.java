/*
 * Empty marker interface in the sticker events package, with no members.
 */
package app.sticker.events;

public interface StickerTag {}
