/*
 * Shows the beauty filters, each as a 64 dp thumbnail above the filter's name, with the selected
 * name in yellow and the others in white. Tapping an item selects it, rebinds the list and passes
 * the item, its filter and its position to the listener. The list is held as given, so
 * refreshItems is how changes made to it elsewhere get shown.
 */
package app.photo.editor.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.photo.editor.listener.OnFilterItemClickListener;
import app.photo.editor.model.FilterItem;

/** The beauty filter strip: each filter's thumbnail and name; a tap selects it and is reported. */
public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.ViewHolder> {
    private final List<FilterItem> items;
    private final Context context;
    private final OnFilterItemClickListener listener;
    private int selectedPosition = -1;

    public FilterAdapter(List<FilterItem> items, Context context, OnFilterItemClickListener listener) {
        this.items = items;
        this.context = context;
        this.listener = listener;
    }

    public void selectItem(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    /** -1 until an item is chosen. */
    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Rebinds every item without changing the selection, for use after the items or their bitmaps
     * were changed in the shared list.
     */
    public void refreshItems() {
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // 64 dp in pixels: at density 2.0 each thumbnail is 128 by 128.
        int size = Math.round(64 * context.getResources().getDisplayMetrics().density);
        LinearLayout item = new LinearLayout(context);
        item.setOrientation(LinearLayout.VERTICAL);
        ImageView image = new ImageView(context);
        item.addView(image, new LinearLayout.LayoutParams(size, size));
        TextView name = new TextView(context);
        name.setGravity(Gravity.CENTER);
        item.addView(name, new LinearLayout.LayoutParams(size, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new ViewHolder(item, image, name);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        FilterItem item = items.get(position);
        // Shows whatever bitmap the item holds at bind time; FilterItemStore.getItems replaces it
        // with a filtered thumbnail.
        holder.image.setImageBitmap(item.bitmap);
        holder.name.setText(item.filter.getName());
        holder.name.setTextColor(position == selectedPosition ? Color.YELLOW : Color.WHITE);
        holder.itemView.setOnClickListener(v -> {
            int at = holder.getAdapterPosition();
            // Selects before reporting, so the listener already sees the new getSelectedPosition.
            selectItem(at);
            listener.onFilterItemClick(items.get(at), items.get(at).filter, at);
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView name;

        ViewHolder(LinearLayout itemView, ImageView image, TextView name) {
            super(itemView);
            this.image = image;
            this.name = name;
        }
    }
}
