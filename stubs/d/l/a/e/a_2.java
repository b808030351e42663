// Stand-in for the photo-filter library's Filter (not served by any registry): a chain of sub-filters
// applied in order to a bitmap's pixels. Only the members the frame editor calls.
package d.l.a.e;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

public class a_2 {
    private final List<d.l.a.e.d.a_2> subFilters = new ArrayList<>();

    /** Adds a sub-filter; they run in the order added. */
    public void a(d.l.a.e.d.a_2 subFilter) {
        subFilters.add(subFilter);
    }

    /** Runs every sub-filter over the bitmap and returns it. */
    public Bitmap a(Bitmap bitmap) {
        for (d.l.a.e.d.a_2 subFilter : subFilters) {
            bitmap = subFilter.a(bitmap);
        }
        return bitmap;
    }
}
