/*
 * Shows the sticker folders as a row of square icons the height of the header, and marks the icon
 * at selectedPosition with a highlight colour. Taps are reported only as a position through
 * ColorSelectListener; the host decides what to select and calls setSelectedPosition to move the
 * highlight.
 */
package app.ui.editor.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.photo.editor.listener.ColorSelectListener;
import app.ui.editor.util.ScreenUtils;
import app.ui.editor.view.material.BrushAsset;
import beautyroom.beauty.body.photoeditor.R;

import java.util.List;

/** The strip of sticker-folder icons; a tap reports the icon's position to the listener. */
public class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.IconHolder> {
    private List<BrushAsset> items;
    private final Activity activity;
    private final ColorSelectListener listener;
    /**
     * Starts at 0, so the first folder is highlighted until told otherwise.
     */
    private int selectedPosition;

    public StickerAdapter(List<BrushAsset> items, Activity activity, ColorSelectListener listener) {
        this.items = items;
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * The items may be swapped or set to null; getItemCount treats null as empty.
     */
    public void setItems(List<BrushAsset> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void setSelectedPosition(int position) {
        // Redraws every icon, because both the old and the new selected cell must change colour.
        selectedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public IconHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView icon = new ImageView(activity);
        int size = ScreenUtils.getHeaderHeight();
        icon.setLayoutParams(new RecyclerView.LayoutParams(size, size));
        // An eighth of the side is used as padding on each side, so a 96 px header gives 12 px.
        icon.setPadding(size / 8, size / 8, size / 8, size / 8);
        icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        return new IconHolder(icon);
    }

    @Override
    public void onBindViewHolder(IconHolder holder, int position) {
        ImageView icon = (ImageView) holder.itemView;
        // The icon is decoded again on every bind through AssetListAdapter.loadImage, with no
        // caching.
        icon.setImageBitmap(AssetListAdapter.loadImage(activity, items.get(position)));
        // Set on every bind because recycled views keep the previous background.
        icon.setBackgroundColor(position == selectedPosition
                ? ContextCompat.getColor(activity, R.color.sticker_icon_selected) : Color.TRANSPARENT);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public class IconHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public IconHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            listener.onColorSelected(getAdapterPosition());
        }
    }
}
