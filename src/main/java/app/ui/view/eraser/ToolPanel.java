/*
 * One call, which switches the zoom button to its zoom-in icon.
 */
package app.ui.view.eraser;

/**
 * The cut panel's tool row (eraser, redraw, zoom).
 */
public interface ToolPanel {
    void showZoomInIcon();
}
