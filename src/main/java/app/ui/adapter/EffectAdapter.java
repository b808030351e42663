/*
 * Shows effects, each as a 64 dp thumbnail above a label, asking the Callback for the count, each
 * label and each preview by label. Previews are cached by position at first bind and reused after
 * that. A tap only reports the position to the Callback, and select sets which item gets the
 * yellow label and the coloured background.
 */
package app.ui.adapter;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The effect strip: one thumbnail and label per effect, both asked from the Callback; a tap is
 * reported to it. select marks one item (-1: none).
 */
public class EffectAdapter extends RecyclerView.Adapter<EffectAdapter.ViewHolder> {
    private final Callback callback;
    /**
     * Preview cache indexed by position, created at the first bind with the count at that time and
     * never resized.
     */
    private Bitmap[] previews;
    private int selected = -1;

    public EffectAdapter(Callback callback) {
        this.callback = callback;
    }

    /**
     * Rebinds every item so that both the old and the new selected item repaint.
     */
    public void select(int index) {
        selected = index;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int size = Math.round(64 * parent.getResources().getDisplayMetrics().density);
        LinearLayout item = new LinearLayout(parent.getContext());
        item.setOrientation(LinearLayout.VERTICAL);
        item.setPadding(4, 4, 4, 4);
        ImageView image = new ImageView(parent.getContext());
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        item.addView(image, new LinearLayout.LayoutParams(size, size));
        TextView label = new TextView(parent.getContext());
        label.setGravity(Gravity.CENTER);
        item.addView(label, new LinearLayout.LayoutParams(size, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new ViewHolder(item, image, label);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        if (previews == null) {
            previews = new Bitmap[callback.getCount()];
        }
        String label = callback.getLabel(position);
        // Each preview is asked for once, by label, the first time its position is bound; a null
        // result is asked for again on the next bind.
        if (previews[position] == null) {
            previews[position] = callback.getPreview(label);
        }
        holder.image.setImageBitmap(previews[position]);
        holder.label.setText(label);
        holder.label.setTextColor(position == selected ? Color.YELLOW : Color.WHITE);
        holder.itemView.setBackgroundColor(position == selected ? 0xFFE91E63 : Color.TRANSPARENT);
        // Selection is left to the Callback, which gets the holder's current position.
        holder.itemView.setOnClickListener(v -> callback.onItemSelected(holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return callback.getCount();
    }

    public interface Callback {
        Bitmap getPreview(String name);

        void onItemSelected(int index);

        String getLabel(int index);

        int getCount();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView label;

        ViewHolder(LinearLayout itemView, ImageView image, TextView label) {
            super(itemView);
            this.image = image;
            this.label = label;
        }
    }
}
