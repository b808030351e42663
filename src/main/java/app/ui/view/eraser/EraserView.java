/*
 * Each setter takes one flag that enables or disables a single button.
 */
package app.ui.view.eraser;

/**
 * The cut panel as its presenter sees it: undo and redo are enabled only while there is a step to
 * take.
 */
public interface EraserView {
    void setUndoEnabled(boolean isEnabled);

    void setRedoEnabled(boolean isEnabled);
}
