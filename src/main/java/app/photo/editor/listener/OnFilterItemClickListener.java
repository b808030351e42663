/*
 * Callback for a tapped filter item, passed with its filter and its position.
 */
package app.photo.editor.listener;

import app.filters.core.processing.ImageFilter;
import app.photo.editor.model.FilterItem;

public interface OnFilterItemClickListener {
    void onFilterItemClick(FilterItem item, ImageFilter filter, int position);
}
