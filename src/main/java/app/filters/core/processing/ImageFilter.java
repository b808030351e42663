/*
 * Names a look and holds its ordered AdjustmentFilters. apply folds them into one ColorMatrix and
 * draws the bitmap once through it, so the source is never altered.
 */
package app.filters.core.processing;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

import app.filters.core.processing.adjust.AdjustmentFilter;

/** A named look: a chain of colour adjustments applied in the order added. */
public class ImageFilter {
    private final List<AdjustmentFilter> adjustments = new ArrayList<>();
    private String name;

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void addAdjustment(AdjustmentFilter adjustment) {
        adjustments.add(adjustment);
    }

    /** A new bitmap with the look applied; the given one is left as it is. */
    public Bitmap apply(Bitmap bitmap) {
        ColorMatrix matrix = new ColorMatrix();
        // Each adjustment appends its matrix after the ones before it, so the order in which they
        // were added is the order in which they apply.
        for (AdjustmentFilter adjustment : adjustments) {
            adjustment.appendTo(matrix);
        }
        // The result is always ARGB_8888 at the source size, whatever the source config is.
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        new Canvas(result).drawBitmap(bitmap, 0, 0, paint);
        return result;
    }
}
