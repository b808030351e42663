/*
 * Holds one collage layout's cells and its per-row layout data, plus one index that
 * setSpecialIndex stores and getSelectedIndex reads back, -1 until set.
 */
package base.editor.lib.core.photo.frame;

/**
 * The cells of one collage layout.
 */
public class CollageGroup {
    public CollageCell[] cells;
    /** The layout's cells per row, as the layout builder made it. */
    public int[] layoutData;
    /**
     * -1 means no cell has been marked; nothing here checks that an index set later lies within
     * cells.
     */
    private int specialIndex = -1;

    public CollageGroup(CollageCell[] cells) {
        this.cells = cells;
    }

    public void setSpecialIndex(int index) {
        specialIndex = index;
    }

    public int getSelectedIndex() {
        return specialIndex;
    }
}
