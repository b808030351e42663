/*
 * Holds a cell index and a border width as plain public fields.
 */
package lib.collage.core.grid.model.layout;

/**
 * A cell of a layout that is built from the source photo with its own border width.
 */
public class RemovedCell {
    public int index;
    public int borderWidth;
}
