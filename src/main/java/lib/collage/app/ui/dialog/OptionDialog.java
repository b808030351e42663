/*
 * Holds only an empty Listener interface for the collage view to implement.
 */
package lib.collage.app.ui.dialog;

/** An options dialog (its listener is declared by the collage view). */
public class OptionDialog {
    public interface Listener {
    }
}
