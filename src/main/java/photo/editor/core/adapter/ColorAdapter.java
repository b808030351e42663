/*
 * Builds each swatch as a plain square View filled with its colour, so no layout resource is
 * needed. The selected swatch is drawn fully opaque and the others at 60% alpha. A tap goes
 * through selectColor, which marks the swatch and scrolls to it, and then reports through
 * onColorSelectedAt; onColorSelected is never called from this adapter.
 */
package photo.editor.core.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/** A strip of colour swatches for the sticker tint; a tap selects the swatch and reports its colour. */
public class ColorAdapter extends RecyclerView.Adapter<ColorAdapter.ViewHolder> {
    public interface OnColorSelectListener {
        void onColorSelected(int color);

        void onColorSelectedAt(int position, int color);
    }

    private final Context context;
    /**
     * Used only to scroll a newly selected swatch into view.
     */
    private final RecyclerView recyclerView;
    /**
     * Kept by reference and indexed by adapter position; its length is the row count.
     */
    private final int[] colors;
    private int selectedPosition = -1;
    private OnColorSelectListener listener;

    public ColorAdapter(Context context, RecyclerView recyclerView, int[] colors) {
        this.context = context;
        this.recyclerView = recyclerView;
        this.colors = colors;
    }

    public void setOnColorSelectedListener(OnColorSelectListener listener) {
        this.listener = listener;
    }

    /** Marks the swatch at position (-1: none) and brings it into view. */
    public void selectColor(int position) {
        selectedPosition = position;
        // Rebinds every swatch so the old one fades and the new one turns opaque.
        notifyDataSetChanged();
        // -1 clears the mark without scrolling.
        if (position >= 0) {
            recyclerView.scrollToPosition(position);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // 40 dp converted to pixels: density 2.0 gives 80, and the cast drops fractions, so
        // density 1.33 gives 53.
        int size = (int) (40 * context.getResources().getDisplayMetrics().density);
        View swatch = new View(context);
        swatch.setLayoutParams(new RecyclerView.LayoutParams(size, size));
        return new ViewHolder(swatch);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.itemView.setBackgroundColor(colors[position]);
        holder.itemView.setAlpha(position == selectedPosition ? 1f : 0.6f);
        holder.itemView.setOnClickListener(v -> {
            // Read at tap time rather than at bind time, because the swatch may have moved since
            // it was bound.
            int adapterPosition = holder.getAdapterPosition();
            selectColor(adapterPosition);
            if (listener != null) {
                listener.onColorSelectedAt(adapterPosition, colors[adapterPosition]);
            }
        });
    }

    @Override
    public int getItemCount() {
        return colors.length;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
