package app.common;

public class DialogUtils {

    /** A gallery in a transaction that is not committed yet: the caller sets it up, then calls its commit(). The third argument is unused. */
    public static lib.editor.core.fragment.GalleryFragment addGalleryFragment(androidx.fragment.app.FragmentActivity activity, int containerId, boolean unused) {
        lib.editor.core.fragment.GalleryFragment fragment = new lib.editor.core.fragment.GalleryFragment();
        fragment.transaction = activity.getSupportFragmentManager().beginTransaction()
                .add(containerId, fragment, lib.editor.core.fragment.GalleryFragment.TAG);
        return fragment;
    }

    public static lib.editor.core.fragment.GalleryFragment findGalleryFragment(androidx.fragment.app.FragmentActivity activity) {
        return (lib.editor.core.fragment.GalleryFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(lib.editor.core.fragment.GalleryFragment.TAG);
    }
}
