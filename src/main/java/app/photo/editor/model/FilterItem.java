/*
 * Plain mutable pair of a filter and the bitmap shown for it.
 */
package app.photo.editor.model;

import android.graphics.Bitmap;

import app.filters.core.processing.ImageFilter;

/** One entry of the beauty filter list: the filter and its thumbnail. */
public class FilterItem {
    public Bitmap bitmap;
    public ImageFilter filter;
}
