/*
 * A plain holder: the matrix reference is stored and returned as given, so later changes to that
 * Matrix show through getMatrix.
 */
package base.collage.app.view.sticker;

import android.graphics.Matrix;

/**
 * Where a sticker's finished bitmap goes when the picture is saved: drawn at (xOffset, yOffset)
 * through the sticker's screen matrix.
 */
public class StickerData {
    private final Matrix matrix;
    public final float xOffset;
    public final float yOffset;

    public StickerData(Matrix matrix, float xOffset, float yOffset) {
        this.matrix = matrix;
        this.xOffset = xOffset;
        this.yOffset = yOffset;
    }

    public Matrix getMatrix() {
        return matrix;
    }
}
