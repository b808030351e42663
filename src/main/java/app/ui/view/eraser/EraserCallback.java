/*
 * Two argument-free calls with no result, one per button.
 */
package app.ui.view.eraser;

/**
 * Receives the cut panel's undo and redo buttons.
 */
public interface EraserCallback {
    void undo();

    void redo();
}
