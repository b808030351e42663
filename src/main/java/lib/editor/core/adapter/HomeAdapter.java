/*
 * Holds the frames followed by the featured materials in one list, with a single ad row always
 * placed after the last item, even when the list is empty. Item rows show a name, a
 * use-or-download label and a thumbnail, and report taps through ItemClickListener with the live
 * list and position. refreshItem and removeItem find rows by package name after a download or
 * delete.
 */
package lib.editor.core.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import app.ui.editor.view.material.BrushAsset;
import beautyroom.beauty.body.photoeditor.R;
import lib.common.core.media.ads.HomeCallback;

/**
 * The home list: the frames and featured materials (thumbnail, name, download state), then one row
 * for the house ad, whose view is handed to the ViewClickListener to be filled.
 */
public class HomeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final int TYPE_ITEM = 0;
    public static final int TYPE_AD = 1;

    public interface ItemClickListener {
        void onItemClick(BrushAsset item, List<BrushAsset> list, int pos);
    }

    public interface ViewClickListener {
        void onViewClick(View adView);
    }

    public final LinearLayoutManager layoutManager;
    public final Activity activity;
    public final List<BrushAsset> items = new ArrayList<>();
    public final HomeCallback callback;
    public final ItemClickListener itemClickListener;
    public ViewClickListener viewClickListener;
    /** Packs in the shop's catalogue. */
    public int shopCount;

    public HomeAdapter(LinearLayoutManager layoutManager, Activity activity, ArrayList<BrushAsset> frames,
                       List<BrushAsset> featured, HomeCallback callback, ItemClickListener itemClickListener) {
        this.layoutManager = layoutManager;
        this.activity = activity;
        this.callback = callback;
        this.itemClickListener = itemClickListener;
        items.addAll(frames);
        items.addAll(featured);
    }

    public void setViewClickListener(ViewClickListener viewClickListener) {
        this.viewClickListener = viewClickListener;
    }

    public void setShopCount(int shopCount) {
        this.shopCount = shopCount;
    }

    /** Redraws the item of the pack, after its download. */
    public void refreshItem(String packageName) {
        for (int i = 0; i < items.size(); i++) {
            // Every item with the package is redrawn, not just the first; a null packageName
            // matches nothing.
            if (packageName != null && packageName.equals(items.get(i).getPackage())) {
                notifyItemChanged(i);
            }
        }
    }

    /** Drops the item of the pack, after it was deleted. */
    public void removeItem(String packageName) {
        // Walks backwards so that removing index i leaves the indexes still to be visited
        // unchanged, and each removal is announced separately.
        for (int i = items.size() - 1; i >= 0; i--) {
            if (packageName != null && packageName.equals(items.get(i).getPackage())) {
                items.remove(i);
                notifyItemRemoved(i);
            }
        }
    }

    @Override
    public int getItemCount() {
        // The extra row is the ad; positions 0 to items.size() - 1 are items.
        return items.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position < items.size() ? TYPE_ITEM : TYPE_AD;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_AD) {
            // The ad view goes to viewClickListener when its holder is created, not on bind, so
            // the listener has to be set before the list first lays out the ad row.
            View adView = inflater.inflate(R.layout.item_shop_native_ad, parent, false);
            if (viewClickListener != null) {
                viewClickListener.onViewClick(adView);
            }
            return new RecyclerView.ViewHolder(adView) {
            };
        }
        return new RecyclerView.ViewHolder(inflater.inflate(R.layout.item_material, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (position >= items.size()) {
            // The ad row has nothing to bind; its content comes from viewClickListener.
            return;
        }
        BrushAsset item = items.get(position);
        ((TextView) holder.itemView.findViewById(R.id.txt_material_name)).setText(item.getName());
        ((TextView) holder.itemView.findViewById(R.id.txt_material_state))
                .setText(item.isInstalled() ? R.string.use : R.string.download);
        ImageView thumb = holder.itemView.findViewById(R.id.imv_material_thumb);
        if (item.getThumbnailUrl() != null && !item.getThumbnailUrl().isEmpty()) {
            Picasso.get().load(item.getThumbnailUrl()).into(thumb);
        }
        holder.itemView.setOnClickListener(v -> {
            // The position is read at click time rather than captured at bind, because removeItem
            // can shift rows without rebinding them; the bounds check also rules out the ad row.
            int pos = holder.getAdapterPosition();
            if (pos != RecyclerView.NO_POSITION && pos < items.size()) {
                itemClickListener.onItemClick(items.get(pos), items, pos);
            }
        });
    }
}
