/*
 * Copies the source's values on construction; afterwards each matrix changes independently.
 */
package lib.decor.core.sticker.kit.item;

import android.graphics.Matrix;

/** A sticker's matrix, kept apart from the matrix it was copied from. */
public class DecorateMatrix extends Matrix {
    public DecorateMatrix(Matrix source) {
        super(source);
    }
}
