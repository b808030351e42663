/*
 * Keeps a single selection among the DecorateViews of a sticker container. createSelectionListener
 * records the newly selected view in the static weak reference and deselects its siblings. restore
 * hands that listener to views that come back after recreation. handleBackPress reads the recorded
 * view and clears it only when it is a picture sticker still in a container.
 */
package app.editor.core.view.sticker;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.garreza.photo.widgets.textsticker.DecorateView;

import java.lang.ref.WeakReference;

import photo.editor.core.view.sticker.StickerView;

/**
 * Keeps one sticker or text selected at a time in the sticker container, and lets Back clear the
 * selection of a picture sticker.
 */
public class CollageEditor {
    /** The item last selected through a selection listener. */
    private static WeakReference<DecorateView> selectedView = new WeakReference<>(null);

    /** A new editor screen starts with nothing selected. */
    public CollageEditor() {
        // selectedView is static and shared by every instance, so creating an editor clears a
        // selection made on an earlier screen.
        selectedView = new WeakReference<>(null);
    }

    /** For setTextAndStickerSelectedListner: selecting one item of container clears the others. */
    public static DecorateView.SelectionListener createSelectionListener(final ViewGroup container) {
        return selected -> {
            // The reference is weak so a sticker that has been deleted can still be
            // garbage-collected.
            selectedView = new WeakReference<>(selected);
            for (int i = 0; i < container.getChildCount(); i++) {
                View child = container.getChildAt(i);
                // Only the other DecorateViews are cleared; the selected view's own state is left
                // as it is.
                if (child != selected && child instanceof DecorateView) {
                    ((DecorateView) child).setViewSelected(false);
                }
            }
        };
    }

    /** Takes over a container whose stickers came back after the activity was recreated. */
    public void restore(Activity activity, ViewGroup container) {
        DecorateView.SelectionListener listener = createSelectionListener(container);
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            if (child instanceof DecorateView) {
                ((DecorateView) child).setTextAndStickerSelectedListner(listener);
            }
        }
    }

    /** Back: clears a selected picture sticker; false when none was selected. */
    public boolean handleBackPress() {
        DecorateView view = selectedView.get();
        // A sticker that was removed from its container is ignored even if it still counts as
        // selected.
        if (view instanceof StickerView && view.getParent() != null && view.isViewSelected()) {
            view.setViewSelected(false);
            return true;
        }
        return false;
    }
}
