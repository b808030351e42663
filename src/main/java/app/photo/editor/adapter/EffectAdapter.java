/*
 * Shows a row of square drawable thumbnails, the first being the current preview picture, and
 * keeps one selected position. A tap selects the item only while EffectConfig.itemsUnlocked is set
 * or the position is at most freeItemCount. The selection listener hears only of accepted
 * selections, while the click listener hears of every tap. Changing the selection or the preview
 * rebinds the whole list.
 */
package app.photo.editor.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.photo.editor.data.EffectConfig;

/**
 * A strip of drawables (textures or light overlays) shown as square thumbnails; position 0 shows
 * the picture itself, meaning "none". A tap selects the item and is reported.
 */
public class EffectAdapter extends RecyclerView.Adapter<EffectAdapter.ViewHolder> {
    /**
     * Drawable resource ids, one per item; their count is the item count, and index 0 is never
     * decoded because that item shows the preview instead.
     */
    private final int[] drawables;
    private final OnItemClickListener clickListener;
    /**
     * Resolved once from the resource ids in the constructor and used as each thumbnail's
     * background, which shows through the 4-pixel padding.
     */
    private final int normalColor;
    private final int selectedColor;
    private final int thumbSize;
    private final Context context;
    private Bitmap preview;
    private OnSelectionListener selectionListener;
    private int selectedPosition;
    /** Positions 0 to freeItemCount may be used while items are locked. */
    public int freeItemCount;

    public EffectAdapter(Bitmap preview, int[] drawables, OnItemClickListener clickListener, int normalColorRes,
                         int selectedColorRes, int defaultStrength, int thumbSize, Context context, int freeItemCount) {
        this.preview = preview;
        this.drawables = drawables;
        this.clickListener = clickListener;
        this.normalColor = ContextCompat.getColor(context, normalColorRes);
        this.selectedColor = ContextCompat.getColor(context, selectedColorRes);
        this.thumbSize = thumbSize;
        this.context = context;
        this.freeItemCount = freeItemCount;
    }

    public void setOnSelectionListener(OnSelectionListener listener) {
        selectionListener = listener;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Rebinds every item so that both the old and the new selected item repaint their background;
     * the selection listener is not told here.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    public void setPreviewBitmap(Bitmap preview) {
        this.preview = preview;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ImageView image = new ImageView(context);
        image.setLayoutParams(new RecyclerView.LayoutParams(thumbSize, thumbSize));
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        image.setPadding(4, 4, 4, 4);
        return new ViewHolder(image);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        if (position == 0) {
            holder.image.setImageBitmap(preview);
        } else {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Decodes every second pixel in each direction, giving about a quarter of the pixels;
            // the drawable is decoded again on every bind.
            options.inSampleSize = 2;
            holder.image.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), drawables[position], options));
        }
        holder.image.setBackgroundColor(position == selectedPosition ? selectedColor : normalColor);
        holder.itemView.setOnClickListener(v -> {
            // The holder's current position is read at tap time, since the holder may have been
            // rebound after this listener was set.
            int at = holder.getAdapterPosition();
            if (EffectConfig.itemsUnlocked || at <= freeItemCount) {
                setSelectedPosition(at);
                if (selectionListener != null) {
                    selectionListener.onSelectionChanged(at);
                }
            }
            // Called for locked taps as well, where the selection stays unchanged, so the listener
            // can react to them.
            clickListener.onItemClick(at);
        });
    }

    @Override
    public int getItemCount() {
        return drawables.length;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public interface OnSelectionListener {
        void onSelectionChanged(int index);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;

        ViewHolder(ImageView image) {
            super(image);
            this.image = image;
        }
    }
}
