/*
 * Adapts an array of drawable resource ids into square image cells and tracks one selected
 * position. Each bind sets the icon and chooses the background from selectedIndex. A click moves
 * the selection, rebinds every cell so the old highlight clears, then reports the new position.
 */
package editor.collage.core.adapter;

import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The collage layout list: one icon per layout; the chosen one is framed in the selected colour.
 */
public class ToolPanel extends RecyclerView.Adapter<ToolPanel.Holder> {
    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    /**
     * These are the drawable ids, one per cell. setLayouts does not notify the list, so refresh is
     * needed afterwards for the change to show.
     */
    public int[] layouts;
    public int selectedIndex = 0;
    private final OnItemClickListener listener;
    private final int normalColor;
    private final int selectedColor;

    public ToolPanel(int[] layouts, OnItemClickListener listener, int normalColor, int selectedColor, boolean unused,
                     boolean selectable) {
        this.layouts = layouts;
        this.listener = listener;
        this.normalColor = normalColor;
        this.selectedColor = selectedColor;
    }

    public void setLayouts(int[] layouts) {
        this.layouts = layouts;
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    static class Holder extends RecyclerView.ViewHolder {
        Holder(ImageView view) {
            super(view);
        }
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ImageView view = new ImageView(parent.getContext());
        // Each cell is 56 dp converted to pixels, with one eighth of that as padding on each side:
        // at density 3, cells are 168 px with 21 px of padding.
        int size = (int) (56 * parent.getResources().getDisplayMetrics().density);
        view.setLayoutParams(new RecyclerView.LayoutParams(size, size));
        view.setPadding(size / 8, size / 8, size / 8, size / 8);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        ImageView view = (ImageView) holder.itemView;
        view.setImageResource(layouts[position]);
        view.setBackgroundColor(position == selectedIndex ? selectedColor : normalColor);
        view.setOnClickListener(v -> {
            // The position is read from the holder at click time, because the position bound
            // earlier can be out of date.
            selectedIndex = holder.getAdapterPosition();
            refresh();
            listener.onItemClick(selectedIndex);
        });
    }

    @Override
    public int getItemCount() {
        return layouts.length;
    }
}
