/*
 * Groups the listener interfaces the editor's tool panels use to report back to their host.
 */
package app.ui.editor;

/** Listener types of the editors' tool panels. */
public class EditorFragment {

    /** Told which control of a panel is shown. */
    public interface ControlListener {
        /**
         * controlIndex is the index of the control the panel now shows.
         */
        void onControlChanged(int controlIndex);
    }

    /** Set on the filter panel by its host; the panel reports through its BitmapCallback. */
    public interface FilterListener {
    }
}
