/*
 * Builds the fixed list of named looks for the filter panel, each wrapping a single
 * AdjustmentFilter.
 */
package app.filters.core;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import app.filters.core.processing.ImageFilter;
import app.filters.core.processing.adjust.AdjustmentFilter;

/** The beauty filters offered in the filter panel. */
public class FilterCatalog {

    /** A new list on every call, so callers may add to it. */
    public static List<ImageFilter> getFilters(Context context) {
        List<ImageFilter> filters = new ArrayList<>();
        // The arguments are brightness, contrast, saturation, then red, green and blue gain. For
        // example, Mono uses a saturation of 0 for grey with slightly raised contrast.
        filters.add(filter("Bright", new AdjustmentFilter(30, 1.05f, 1.1f, 1f, 1f, 1f)));
        filters.add(filter("Warm", new AdjustmentFilter(10, 1f, 1.1f, 1.12f, 1f, 0.85f)));
        filters.add(filter("Cool", new AdjustmentFilter(0, 1f, 1f, 0.88f, 1f, 1.15f)));
        filters.add(filter("Vivid", new AdjustmentFilter(0, 1.25f, 1.5f, 1f, 1f, 1f)));
        filters.add(filter("Mono", new AdjustmentFilter(0, 1.1f, 0f, 1f, 1f, 1f)));
        filters.add(filter("Fade", new AdjustmentFilter(35, 0.75f, 0.7f, 1f, 1f, 1f)));
        filters.add(filter("Rose", new AdjustmentFilter(15, 1f, 0.9f, 1.15f, 0.95f, 1.05f)));
        return filters;
    }

    private static ImageFilter filter(String name, AdjustmentFilter adjustment) {
        ImageFilter filter = new ImageFilter();
        filter.setName(name);
        filter.addAdjustment(adjustment);
        return filter;
    }
}
