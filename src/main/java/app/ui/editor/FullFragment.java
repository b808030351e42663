/*
 * Wraps the filter panel so the host deals with one listener. Positions picked in the panel go
 * straight to onSelected, and every filtered result or preview is kept in editedBitmap.
 * applyChanges then hands that picture, with the current effectParams, to onApply. Loading a
 * picture through setImage or updateSourceBitmap clears the kept result, so canApplyChanges stays
 * false until the panel filters again.
 */
package app.ui.editor;

import android.graphics.Bitmap;
import android.view.View;

import app.collage.core.base.model.params.CollageTemplateItem;

/**
 * The frame editor's adjust panel: the filter panel shown in full (light, texture and filter
 * lists) over the picture. The host forwards its clicks; Back applies what was chosen.
 */
public class FullFragment extends FilterFragment {
    public interface FullFragmentListener {
        void onClose();

        void onSelected(int position);

        void onApply(Bitmap bitmap, CollageTemplateItem params);
    }

    public FullFragmentListener listener;
    /** The latest filtered picture; null while nothing has changed. */
    public Bitmap editedBitmap;

    public void setListener(FullFragmentListener listener) {
        this.listener = listener;
        // Results and previews both overwrite editedBitmap, so Apply takes whichever arrived last.
        setPositionListener(listener::onSelected);
        setBitmapCallback(new BitmapCallback() {
            @Override
            public void onResult(Bitmap bitmap) {
                editedBitmap = bitmap;
            }

            @Override
            public void onPreview(Bitmap bitmap) {
                editedBitmap = bitmap;
            }
        });
    }

    /** A new picture with the parameters it was last edited with (null: none). */
    public void updateSourceBitmap(Bitmap bitmap, CollageTemplateItem params) {
        replaceSourceBitmap(bitmap);
        editedBitmap = null;
        // When effectParams is still null, the given parameters are not copied and are lost.
        if (params != null && effectParams != null) {
            effectParams.copyFrom(params);
        }
    }

    public void setImage(Bitmap bitmap, CollageTemplateItem params) {
        updateSourceBitmap(bitmap, params);
        updateBitmaps(bitmap);
    }

    public boolean canApplyChanges() {
        return editedBitmap != null;
    }

    public void applyChanges() {
        // setListener must have run first, since listener is used without a null check.
        Bitmap bitmap = editedBitmap;
        // Cleared before calling out, so canApplyChanges turns false and a second Apply without a
        // new edit has nothing to pass.
        editedBitmap = null;
        listener.onApply(bitmap, effectParams);
    }

    public void myClickHandler(View view) {
        onButtonClicked(view.getId());
    }
}
