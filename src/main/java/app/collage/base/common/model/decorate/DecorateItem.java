/*
 * Keeps a sticker's on-screen matrix and, once anchored, the same placement with the canvas
 * transform removed. applyMatrix needs the canvas matrix of the moment; it fills the canvas-free
 * matrix and snapshots the view matrix together.
 */
package app.collage.base.common.model.decorate;

import android.graphics.Matrix;

import lib.decor.core.sticker.kit.item.DecorateMatrix;

/**
 * The placement of one sticker or text on screen. When the user lets go of it, applyMatrix ties it
 * to the canvas transform of that moment, so that later canvas moves (the canvas matrix
 * post-concatenated to getMatrix()) carry it along.
 */
public class DecorateItem {
    /** The matrix the view draws with. */
    public final Matrix viewMatrix = new Matrix();
    private final Matrix matrix = new Matrix();
    private DecorateMatrix savedMatrix;

    /** Ties the item to the canvas: getMatrix() becomes the view matrix with canvasMatrix taken out. */
    public void applyMatrix(Matrix canvasMatrix) {
        Matrix inverse = new Matrix();
        // A canvas matrix that cannot be inverted (e.g. zero scale) leaves both stored matrices
        // unchanged.
        if (!canvasMatrix.invert(inverse)) {
            return;
        }
        matrix.set(viewMatrix);
        // postConcat gives matrix = inverse × view, so getMatrix() post-concatenated with the same
        // canvas returns the view matrix. Example: view scale 2 and canvas scale 2 store scale 1.
        matrix.postConcat(inverse);
        // Taken only when the inversion succeeded.
        savedMatrix = new DecorateMatrix(viewMatrix);
    }

    /** The view matrix when the item was last tied to the canvas; null if it never was. */
    public DecorateMatrix getSavedMatrix() {
        return savedMatrix;
    }

    /** The item's matrix without the canvas transform. */
    public Matrix getMatrix() {
        return matrix;
    }
}
