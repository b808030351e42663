/*
 * create derives a near-square grid for the photo count and calls add for each shape in the order
 * of the icons in countLayouts, so layouts.get(i) pairs with countLayouts[count - 1][i]. add turns
 * per-row cell counts into fractional edges scaled to width and height, and stores each cell's
 * corners and frame flags at the same index.
 */
package lib.collage.core.grid.model.layout;

import android.app.Activity;
import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

import beautyroom.beauty.body.photoeditor.R;

/**
 * The collage layouts for a photo count. Each layout splits a width x height area into rows (or,
 * transposed, columns) of cells; a cell is its corner points [top-left, top-right, bottom-right,
 * bottom-left] in pixels of that area.
 */
public class LayoutBuilder {
    /** The most photos a collage takes. */
    public static final int MAX_PHOTOS = 9;

    /** The layout list icons, indexed by photo count minus one, in the order of {@link #create}. */
    public static final int[][] countLayouts = new int[MAX_PHOTOS][];

    static {
        countLayouts[0] = new int[]{R.drawable.collage_layout_grid};
        countLayouts[1] = new int[]{R.drawable.collage_layout_columns, R.drawable.collage_layout_rows};
        // From three photos on, the four icons match create's four add calls.
        for (int count = 3; count <= MAX_PHOTOS; count++) {
            countLayouts[count - 1] = new int[]{R.drawable.collage_layout_columns, R.drawable.collage_layout_rows,
                    R.drawable.collage_layout_grid, R.drawable.collage_layout_big};
        }
    }

    public List<Layout> layouts = new ArrayList<>();

    public static class Layout {
        /** Cells per row, top to bottom (per column, left to right, when transposed). */
        public int[] layoutData;
        public List<PointF[]> points = new ArrayList<>();
        public List<RemovedCell> removedCells = new ArrayList<>();
        /** Per cell: which of its left, top, right, bottom edges lie on the outer frame. */
        public List<boolean[]> cellFlags = new ArrayList<>();

        public boolean isShaped() {
            return false;
        }

        public int getSpecialIndex() {
            return -1;
        }

        public boolean[] getCellFlags(int index) {
            return cellFlags.get(index);
        }
    }

    public static LayoutBuilder create(Activity activity, int count, int width, int height, boolean free) {
        LayoutBuilder builder = new LayoutBuilder();
        // Columns = ceil(sqrt(count)) and rows = ceil(count / columns), with full rows except
        // maybe the last: 5 gives columns 3 and grid {3, 2}; 7 gives {3, 3, 1}. count must be at
        // least 1, since 0 makes columns 0 and the division fails.
        int columns = (int) Math.ceil(Math.sqrt(count));
        int[] grid = new int[(count + columns - 1) / columns];
        for (int row = 0; row < grid.length; row++) {
            grid[row] = Math.min(columns, count - row * columns);
        }
        if (count == 1) {
            builder.add(new int[]{1}, false, width, height);
        } else {
            // One row of count cells puts the photos side by side; transposed, the same data
            // stacks them top to bottom.
            builder.add(new int[]{count}, false, width, height);
            builder.add(new int[]{count}, true, width, height);
        }
        if (count >= 3) {
            builder.add(grid, false, width, height);
            builder.add(new int[]{1, count - 1}, false, width, height);
        }
        return builder;
    }

    private void add(int[] rows, boolean transposed, int width, int height) {
        Layout layout = new Layout();
        layout.layoutData = rows;
        for (int row = 0; row < rows.length; row++) {
            for (int cell = 0; cell < rows[row]; cell++) {
                // a = across the row, b = down the rows; transposing swaps them with x and y.
                float a0 = (float) cell / rows[row], a1 = (float) (cell + 1) / rows[row];
                float b0 = (float) row / rows.length, b1 = (float) (row + 1) / rows.length;
                float left = transposed ? b0 : a0, right = transposed ? b1 : a1;
                float top = transposed ? a0 : b0, bottom = transposed ? a1 : b1;
                layout.points.add(new PointF[]{new PointF(left * width, top * height), new PointF(right * width, top * height),
                        new PointF(right * width, bottom * height), new PointF(left * width, bottom * height)});
                // The edge tests are exact: cell 0 gives 0f and the last cell gives rows[row] /
                // rows[row] = 1f. For {1, 2} on 100 x 200, the second cell of row 1 spans (50,100)
                // to (100,200) with flags {false, false, true, true}.
                layout.cellFlags.add(new boolean[]{left == 0, top == 0, right == 1, bottom == 1});
            }
        }
        layouts.add(layout);
    }
}
