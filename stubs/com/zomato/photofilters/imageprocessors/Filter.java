// Stand-in for the Zomato photo filters library's Filter (com.github.zomato:androidphotofilters, not
// served by any registry here): a chain of sub-filters applied in order to a bitmap's pixels. Only the
// members the frame editor calls.
package com.zomato.photofilters.imageprocessors;

import android.graphics.Bitmap;

import com.zomato.photofilters.imageprocessors.subfilters.BrightnessSubFilter;

import java.util.ArrayList;
import java.util.List;

public class Filter {
    private final List<BrightnessSubFilter> subFilters = new ArrayList<>();

    /** Adds a sub-filter; they run in the order added. */
    public void addSubFilter(BrightnessSubFilter subFilter) {
        // Takes only a BrightnessSubFilter here, whereas the library's Filter accepts any
        // SubFilter implementation.
        subFilters.add(subFilter);
    }

    /** Runs every sub-filter over the bitmap and returns it. */
    public Bitmap processFilter(Bitmap bitmap) {
        for (BrightnessSubFilter subFilter : subFilters) {
            bitmap = subFilter.process(bitmap);
        }
        return bitmap;
    }
}
