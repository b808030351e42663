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
    private final List<BrushAsset> items;
    private final Context context;
    private final int itemLayout;
    private boolean multiSelect;
    private int selectedPosition = -1;
    private OnItemClickListener onItemClickListener;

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

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(itemLayout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        BrushAsset item = items.get(position);
        holder.image.setImageBitmap(BrushBitmapLoader.loadFromAssets(context, item.assetPath, 120));
        holder.itemView.setSelected(!multiSelect && position == selectedPosition);
        holder.itemView.setOnClickListener(v -> {
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(item, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public interface OnItemClickListener {
        void onItemClick(BrushAsset item, int position);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;

        ViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.image_item);
        }
    }
}
