/*
 * Collects filter items in one static list shared by all callers: clear starts a new list, add
 * appends to it, and getItems turns each item's picture into a filtered square thumbnail.
 */
package app.photo.editor.data;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

import app.photo.editor.model.FilterItem;

/** The beauty filter list being built: items are added with the plain picture, getItems filters their thumbnails. */
public class FilterItemStore {
    private static final List<FilterItem> items = new ArrayList<>();

    public static void clear() {
        items.clear();
    }

    public static void add(FilterItem item) {
        items.add(item);
    }

    /** Turns each item's picture into a thumbnail with its own filter applied, and returns the items. */
    public static List<FilterItem> getItems(Context context) {
        int size = context.getResources().getDimensionPixelSize(beautyroom.beauty.body.photoeditor.R.dimen.thumb_save_size);
        List<FilterItem> result = new ArrayList<>();
        for (FilterItem item : items) {
            // Scaled to a square whatever the picture's shape, then stored back into the item, so
            // each call works on whatever bitmap the item holds at that time.
            Bitmap thumb = Bitmap.createScaledBitmap(item.bitmap, size, size, true);
            item.bitmap = item.filter.apply(thumb);
            result.add(item);
        }
        return result;
    }
}
