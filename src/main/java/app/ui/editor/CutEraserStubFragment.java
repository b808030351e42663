/*
 * Removes itself through the parent fragment manager when resetState is called.
 */
package app.ui.editor;

import app.ui.base.CutBaseFragment;

public class CutEraserStubFragment extends CutBaseFragment {
    public void resetState() {
        getParentFragmentManager().beginTransaction().remove(this).commit();
    }
}
