/*
 * Shows each ColorItem as a square TextView swatch. A click looks the item up again by its current
 * adapter position: the picker entry goes to OnColorPickerClickListener and every other entry goes
 * to ColorSelectListener by index.
 */
package app.photo.editor.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.photo.editor.listener.ColorSelectListener;
import app.photo.editor.model.ColorItem;

/**
 * A strip of colour swatches. The entry "colorPicker" opens the colour picker; any other entry is
 * reported to the ColorSelectListener with its position.
 */
public class ColorAdapter2 extends RecyclerView.Adapter<ColorAdapter2.ViewHolder> {
    private static final String PICKER = "colorPicker";
    private final ArrayList<ColorItem> items;
    private final Context context;
    private final ColorSelectListener listener;
    private OnColorPickerClickListener pickerListener;

    public ColorAdapter2(ArrayList<ColorItem> items, Context context, ColorSelectListener listener) {
        this.items = items;
        this.context = context;
        this.listener = listener;
    }

    public void setOnColorPickerClickListener(OnColorPickerClickListener pickerListener) {
        this.pickerListener = pickerListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The size is 48 dp converted to pixels; for example, a density of 2 gives 96 px.
        int size = Math.round(48 * context.getResources().getDisplayMetrics().density);
        TextView swatch = new TextView(context);
        swatch.setLayoutParams(new RecyclerView.LayoutParams(size, size));
        swatch.setGravity(Gravity.CENTER);
        return new ViewHolder(swatch);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        String color = items.get(position).getColor();
        boolean picker = PICKER.equals(color);
        // Color.parseColor throws on a string it cannot read, so each entry other than the picker
        // must hold a valid colour.
        holder.swatch.setBackgroundColor(picker ? Color.DKGRAY : Color.parseColor(color));
        holder.swatch.setText(picker ? "+" : "");
        holder.swatch.setTextColor(Color.WHITE);
        holder.itemView.setOnClickListener(v -> {
            // The position is read at click time, not captured at bind, so the click still hits
            // the right item after the list shifts.
            int at = holder.getAdapterPosition();
            if (PICKER.equals(items.get(at).getColor())) {
                // Without a picker listener, a click on the picker entry does nothing.
                if (pickerListener != null) {
                    pickerListener.onColorPickerClick();
                }
            } else if (listener != null) {
                listener.onColorSelected(at);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public interface OnColorPickerClickListener {
        void onColorPickerClick();
    }

    /**
     * Holds the swatch so binding does not look it up again.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView swatch;

        ViewHolder(TextView swatch) {
            super(swatch);
            this.swatch = swatch;
        }
    }
}
