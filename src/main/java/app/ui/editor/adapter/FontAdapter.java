/*
 * Lists font files by name, showing each name without its extension and drawn in its own font. All
 * typefaces are loaded once in the constructor, in the same order as fontNames, so
 * typefaces.get(position) matches getItem(position).
 */
package app.ui.editor.adapter;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.common.ui.drawing.sticker.text.FontUtils;

import java.util.ArrayList;
import java.util.List;

/** A grid of the fonts in assets/font_text, each name written in its own typeface. */
public class FontAdapter extends BaseAdapter {
    public List<Typeface> typefaces;
    private final Activity activity;
    private final int itemLayout;
    private final String[] fontNames;

    public FontAdapter(Activity activity, int itemLayout, String[] fontNames) {
        this.activity = activity;
        this.itemLayout = itemLayout;
        // A null array gives an empty list instead of a crash in getCount.
        this.fontNames = fontNames == null ? new String[0] : fontNames;
        typefaces = new ArrayList<>();
        for (String name : this.fontNames) {
            // Every font is read from the font_text asset folder up front, so construction costs
            // one load per font.
            typefaces.add(FontUtils.getTypeface(activity, "font_text/" + name));
        }
    }

    @Override
    public int getCount() {
        return fontNames.length;
    }

    @Override
    public Object getItem(int position) {
        return fontNames[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused as it is; only a new one is inflated from itemLayout, whose
        // root must be a TextView.
        TextView label = (TextView) (convertView != null ? convertView
                : activity.getLayoutInflater().inflate(itemLayout, parent, false));
        String name = fontNames[position];
        int dot = name.lastIndexOf('.');
        // dot > 0 leaves names with no dot, or with only a leading dot, whole; "Serif.ttf" shows
        // as "Serif", ".hidden" stays ".hidden".
        label.setText(dot > 0 ? name.substring(0, dot) : name);
        label.setTypeface(typefaces.get(position));
        return label;
    }
}
