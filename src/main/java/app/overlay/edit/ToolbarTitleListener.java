package app.overlay.edit;

/**
 * Contains no methods; StickersFragment casts implementations to OverlayTabActivity.
 */
public interface ToolbarTitleListener {
}
