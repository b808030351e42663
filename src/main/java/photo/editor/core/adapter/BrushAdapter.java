/*
 * Binds a list of BrushAsset to rows inflated from a caller-supplied layout, each showing its
 * picture in the image_item view. An optional leading "none" row shifts every position by one;
 * getItem and getItemCount both apply that shift, so listeners always receive adapter positions,
 * not list indices. Selection is one adapter position, and changing it rebinds every row.
 */
package photo.editor.core.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.ui.editor.view.material.BrushAsset;
import base.editor.lib.core.photo.utils.io.BrushBitmapLoader;
import beautyroom.beauty.body.photoeditor.R;

/** A strip of materials, each shown by its picture; a tap is reported with the item and its position. */
public class BrushAdapter extends RecyclerView.Adapter<BrushAdapter.ViewHolder> {
    /**
     * Kept by reference, not copied, so a caller that changes the list must notify the adapter
     * itself.
     */
    private final List<BrushAsset> items;
    private final Context context;
    /**
     * Layout resource inflated for every row; it must contain an ImageView with id image_item.
     */
    private final int itemLayout;
    /**
     * While true, no row is drawn selected, whatever selectedPosition holds.
     */
    private boolean multiSelect;
    /**
     * Adapter position of the selected row, counting the none row; -1 means nothing is selected.
     */
    private int selectedPosition = -1;
    private OnItemClickListener onItemClickListener;
    private SelectionListener selectionListener;
    private boolean selectable;
    private boolean includeNone;
    private boolean showSelection = true;
    private boolean showDownloadIcon;
    private boolean showBorder;
    private boolean showLockIcon;
    private boolean showLabels;
    private boolean showBadges;

    public BrushAdapter(List<BrushAsset> items, Context context, int itemLayout) {
        this.items = items;
        this.context = context;
        this.itemLayout = itemLayout;
    }

    public void setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    /** Whether a tap moves the selection itself; when not, the selection listener does. */
    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    /** Puts a "none" entry at position 0, ahead of the items; it reports a null item. */
    public void setIncludeNone(boolean includeNone) {
        this.includeNone = includeNone;
        // Every row rebinds, because turning the none row on or off shifts all positions by one.
        notifyDataSetChanged();
    }

    public void setOnItemSelectedListener(SelectionListener listener) {
        selectionListener = listener;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /** The item at an adapter position; null for the "none" entry. */
    public BrushAsset getItem(int position) {
        // With the none row on, position 0 gives index -1 (null) and position 3 gives list index
        // 2; with it off, positions map straight to indices.
        int index = includeNone ? position - 1 : position;
        return index < 0 ? null : items.get(index);
    }

    public void setShowSelection(boolean showSelection) {
        this.showSelection = showSelection;
    }

    public void setShowDownloadIcon(boolean showDownloadIcon) {
        this.showDownloadIcon = showDownloadIcon;
    }

    public void setShowBorder(boolean showBorder) {
        this.showBorder = showBorder;
    }

    public void setShowLockIcon(boolean showLockIcon) {
        this.showLockIcon = showLockIcon;
    }

    public void setShowLabels(boolean showLabels) {
        this.showLabels = showLabels;
    }

    public void setShowBadges(boolean showBadges) {
        this.showBadges = showBadges;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        // Rebinds all rows so both the old and the new selected row redraw.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(itemLayout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        BrushAsset item = getItem(position);
        // Picture source, in order: the none row gets the fixed none drawable; an item with no
        // asset path and a resource id other than -1 uses that drawable; no asset path and id -1
        // decodes filePath; any item with an asset path is decoded from assets, whatever its
        // resource id.
        if (item == null) {
            holder.image.setImageResource(R.drawable.ic_frame_none);
        } else if (item.assetPath == null && item.resourceId != -1) {
            holder.image.setImageResource(item.resourceId);
        } else if (item.assetPath == null) {
            holder.image.setImageBitmap(BrushBitmapLoader.loadFromFile(item.filePath, 120));
        } else {
            holder.image.setImageBitmap(BrushBitmapLoader.loadFromAssets(context, item.assetPath, 120));
        }
        // For example, with showSelection on, multiSelect off and selectedPosition 2, only the row
        // bound at position 2 is marked selected.
        holder.itemView.setSelected(showSelection && !multiSelect && position == selectedPosition);
        holder.itemView.setOnClickListener(v -> {
            // The position is read at tap time, since the row may have moved after binding, while
            // item is the one captured when the row was bound.
            int adapterPosition = holder.getAdapterPosition();
            // The selection moves before the listeners run, so a listener that reads
            // getSelectedPosition sees the new value.
            if (selectable) {
                setSelectedPosition(adapterPosition);
            }
            // Both listeners may be set; each receives the same item and position, the click
            // listener first.
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(item, adapterPosition);
            }
            if (selectionListener != null) {
                selectionListener.onItemSelected(item, adapterPosition);
            }
        });
    }

    @Override
    public int getItemCount() {
        // One extra row for the none entry; for example, four items with none on give five rows.
        return items.size() + (includeNone ? 1 : 0);
    }

    /** Told the item chosen and its adapter position. */
    public interface SelectionListener {
        void onItemSelected(BrushAsset item, int position);
    }

    public interface OnItemClickListener {
        void onItemClick(BrushAsset item, int position);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * Looked up once when the row is created and reused on every bind.
         */
        final ImageView image;

        ViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.image_item);
        }
    }
}
