/*
 * Builds the dividers from the cells once, in the constructor, then commits each one so its handle
 * centre is set. addEdge merges edges of different cells that lie within a pixel of each other
 * into one divider. It records the cells' own corner objects, so committing a divider edits the
 * cells' points in place. selectedIndex picks the divider that moveBy and commitMove act on; -1
 * means none.
 */
package photo.engine.lib.draw.collage.grid;

import android.graphics.PointF;

import java.util.ArrayList;

/**
 * The dividers of one collage layout, found from its cells' corner points (rectangles
 * [top-left, top-right, bottom-right, bottom-left]): each inner edge coordinate is one divider.
 */
public class DividerGroup {
    public boolean showHandles = true;
    public int selectedIndex = -1;
    public ArrayList<Divider> dividers = new ArrayList<>();

    public DividerGroup(PointF[][] cells, int width, int height) {
        for (PointF[] cell : cells) {
            // right edge (corners 1, 2) against left edge (0, 3); bottom edge (2, 3) against top edge (0, 1)
            addEdge(true, cell[1].x, width, cell[1], cell[2], cell[0], cell[3], true);
            addEdge(true, cell[0].x, width, cell[0], cell[3], cell[1], cell[2], false);
            addEdge(false, cell[3].y, height, cell[3], cell[2], cell[0], cell[1], true);
            addEdge(false, cell[0].y, height, cell[0], cell[1], cell[3], cell[2], false);
        }
        for (Divider divider : dividers) {
            divider.commit();
        }
    }

    private void addEdge(boolean vertical, float position, int size, PointF a, PointF b, PointF farA, PointF farB, boolean cellIsLow) {
        // Edges within a pixel of the container's border are outer edges and get no divider.
        if (position < 1 || position > size - 1) {
            return;
        }
        Divider found = null;
        for (Divider divider : dividers) {
            // The loop does not break, so the last matching divider in the list is used.
            if (divider.vertical == vertical && Math.abs(divider.position - position) < 1) {
                found = divider;
            }
        }
        if (found == null) {
            found = new Divider(vertical, position);
            dividers.add(found);
        }
        // These are the same PointF objects as in cells, not copies, so commit moves the cell
        // corners.
        found.points.add(a);
        found.points.add(b);
        (cellIsLow ? found.lowSide : found.highSide).add(farA);
        (cellIsLow ? found.lowSide : found.highSide).add(farB);
    }

    public void moveBy(float dx, float dy) {
        if (selectedIndex >= 0) {
            Divider divider = dividers.get(selectedIndex);
            // Only the component across the line counts: dx for a vertical divider, dy for a
            // horizontal one.
            divider.moveBy(divider.vertical ? dx : dy);
        }
    }

    public void commitMove() {
        if (selectedIndex >= 0) {
            dividers.get(selectedIndex).commit();
        }
    }
}
