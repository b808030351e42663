/*
 * Adds a fixed gap after each RecyclerView item and picks the side of the gap from the mode.
 */
package app.ui.editor.view.decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** Space after each item: to its right in a horizontal list (mode 1), below it in a vertical one (mode 2). */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    private final int space;
    private final int mode;

    public SpaceItemDecoration(int space, int mode) {
        this.space = space;
        this.mode = mode;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Any mode other than 1 takes the vertical branch, so only mode 1 puts the gap on the
        // right; space is used as given, in pixels.
        if (mode == 1) outRect.right = space;
        else outRect.bottom = space;
    }
}
