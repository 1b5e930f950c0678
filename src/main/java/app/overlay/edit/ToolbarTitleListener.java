package app.overlay.edit;

/**
 * Host that shows the title of the list being browsed (null hides it).
 */
public interface ToolbarTitleListener {
    void setBreadcrumbText(String breadcrumbText);
}
