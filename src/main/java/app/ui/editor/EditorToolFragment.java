/*
 * Base type for editor tools; through OnEditListener the host learns whether the tool closed with
 * or without changes, or saved a picture.
 */
package app.ui.editor;

import android.graphics.Bitmap;

import androidx.fragment.app.Fragment;

/** An editor tool shown over the picture; it reports its result or its closing to the host. */
public abstract class EditorToolFragment extends Fragment {
    public interface OnEditListener {
        void onClose(boolean changed);

        void onSave(Bitmap bitmap);
    }
}
