/*
 * Lists brush assets for the background picker, either one thumbnail per category with its folder
 * name beneath, or the pictures inside one category with no label. Each bind loads a thumbnail of
 * THUMBNAIL_SIZE from the assets (type 3) or from a file, shows the indicator on the item at
 * selectedPosition, and forwards taps to the shared BrushAdapter click listener with the asset and
 * its current position. setSelectedPosition only records the position and tells the selection
 * listener; the adapter does not redraw rows itself.
 */
package app.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.ui.editor.view.material.BrushAsset;
import base.editor.lib.core.photo.utils.io.BrushBitmapLoader;
import beautyroom.beauty.body.photoeditor.R;
import photo.editor.core.adapter.BrushAdapter;

/**
 * The background list: at folder level one item a category, labelled with its folder name; at item
 * level the pictures of one category. Type 3 items are read from the assets, others from files.
 */
public class PatternAdapter extends RecyclerView.Adapter<PatternAdapter.ViewHolder> {
    /**
     * Passed to the bitmap loader for every thumbnail, in both asset and file mode.
     */
    public static final int THUMBNAIL_SIZE = 160;

    public interface OnSelectionChangeListener {
        void onSelectionChanged(int oldPosition, int newPosition);
    }

    public final List<BrushAsset> items;
    public final Activity activity;
    /**
     * True at category level; only then can the label show a folder name.
     */
    public final boolean folderLevel;
    public final int itemLayout;
    /**
     * Matched to items by index. A null list, or positions beyond its end, leave the label blank.
     */
    public List<String> folderNames;
    public BrushAdapter.OnItemClickListener onItemClickListener;
    public OnSelectionChangeListener onSelectionChangeListener;
    /**
     * -1 means no row shows the indicator.
     */
    public int selectedPosition = -1;

    public PatternAdapter(List<BrushAsset> items, Activity activity, boolean folderLevel, int itemLayout) {
        this.items = items;
        this.activity = activity;
        this.folderLevel = folderLevel;
        this.itemLayout = itemLayout;
    }

    public void setFolderNames(List<String> folderNames) {
        this.folderNames = folderNames;
    }

    public void setOnItemClickListener(BrushAdapter.OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public void setOnSelectionChangeListener(OnSelectionChangeListener listener) {
        onSelectionChangeListener = listener;
    }

    /** Moves the selection mark; -1 clears it. */
    public void setSelectedPosition(int position) {
        // The old position is passed on so the listener can refresh both the row that loses the
        // mark and the one that gains it.
        int old = selectedPosition;
        selectedPosition = position;
        if (onSelectionChangeListener != null) {
            onSelectionChangeListener.onSelectionChanged(old, position);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(activity).inflate(itemLayout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        BrushAsset item = items.get(position);
        // Decoded during every bind, including rebinds of a row already seen, since nothing here
        // caches the thumbnails.
        Bitmap thumbnail = item.getType() == 3
                ? BrushBitmapLoader.loadFromAssets(activity, item.getPath(), THUMBNAIL_SIZE)
                : BrushBitmapLoader.loadFromFile(item.getPath(), THUMBNAIL_SIZE);
        holder.image.setImageBitmap(thumbnail);
        // Example: at item level, or at position 5 with only four names, the label is empty.
        holder.label.setText(folderLevel && folderNames != null && position < folderNames.size() ? folderNames.get(position) : "");
        // INVISIBLE rather than GONE keeps each row's layout the same whether it is selected or
        // not.
        holder.selectedIndicator.setVisibility(position == selectedPosition ? View.VISIBLE : View.INVISIBLE);
        // The asset is captured at bind time, while the position is read when the tap happens.
        holder.itemView.setOnClickListener(v -> onItemClickListener.onItemClick(item, holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final ImageView image;
        public final TextView label;
        public final View selectedIndicator;

        public ViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.image_item);
            label = itemView.findViewById(R.id.text_item);
            selectedIndicator = itemView.findViewById(R.id.selected_indicator);
        }
    }
}
