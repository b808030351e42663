/*
 * Supplies colour swatches to a grid. getItem boxes the colour int at a position, and getView
 * fills a full-width cell 40 dp tall with that colour, reusing recycled views.
 */
package app.ui.editor.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

/** A grid of colour swatches; each item is its colour as an Integer. */
public class ColorAdapter extends BaseAdapter {
    /** The text colours, used when the palette argument is -1. */
    public static final int[] textColors = {Color.WHITE, Color.BLACK, Color.RED, Color.GREEN, Color.BLUE,
            Color.YELLOW, Color.CYAN, Color.MAGENTA, Color.GRAY, 0xFFFF9800, 0xFF795548, 0xFFE91E63};

    private final Context context;
    private final int[] colors;

    public ColorAdapter(Context context, int[] colors) {
        this.context = context;
        this.colors = colors;
    }

    /** palette -1 gives the text colours. */
    public ColorAdapter(Context context, int palette) {
        this(context, textColors);
    }

    @Override
    public int getCount() {
        return colors.length;
    }

    @Override
    public Object getItem(int position) {
        return colors[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View swatch = convertView;
        if (swatch == null) {
            swatch = new View(context);
            // 40 dp is turned into pixels using the screen density, so at density 2.0 a swatch is
            // 80 px tall. Only new views are sized here; recycled ones keep their size.
            int size = (int) (40 * context.getResources().getDisplayMetrics().density);
            swatch.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, size));
        }
        // Set on every call, new or recycled, because a reused view still shows the colour of its
        // previous position.
        swatch.setBackgroundColor(colors[position]);
        return swatch;
    }
}
