/*
 * Shows one folder's stickers as square image cells and reports taps through the StickerCallback
 * given to the constructor. Each bind decodes the sticker image again through loadImage, which
 * StickerAdapter also uses for its folder icons. Nothing is cached, so scrolling back re-reads the
 * file or asset.
 */
package app.ui.editor.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.editor.util.ScreenUtils;
import app.ui.editor.view.material.BrushAsset;
import app.ui.editor.view.material.StickerCallback;
import base.editor.lib.core.photo.utils.io.BrushBitmapLoader;

import java.util.List;

/** The grid of stickers of one folder; a tap hands the sticker to the host's StickerCallback. */
public class AssetListAdapter extends RecyclerView.Adapter<AssetListAdapter.ItemHolder> {
    private final List<BrushAsset> items;
    private final Context context;
    private final StickerCallback callback;

    public AssetListAdapter(List<BrushAsset> items, Context context, StickerCallback callback) {
        this.items = items;
        this.context = context;
        this.callback = callback;
    }

    /** The item's image: its file when it has one, else its asset; null when unreadable. */
    public static Bitmap loadImage(Context context, BrushAsset item) {
        // An item with a file path is always read from that file, and its assetPath is then
        // ignored.
        if (item.filePath != null) {
            return BitmapFactory.decodeFile(item.filePath);
        }
        return BrushBitmapLoader.loadFromAssets(context, item.assetPath, -1);
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView image = new ImageView(context);
        // Five cells fill the screen width, taken from ScreenUtils.screenWidth, which
        // AppUtils.init sets from the display metrics. On a 1080 px wide screen a cell is 216 px,
        // with 21 px of padding on every side (216 / 10 in integers).
        int size = ScreenUtils.screenWidth / 5;
        image.setLayoutParams(new RecyclerView.LayoutParams(size, size));
        image.setPadding(size / 10, size / 10, size / 10, size / 10);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        return new ItemHolder(image);
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        ((ImageView) holder.itemView).setImageBitmap(loadImage(context, items.get(position)));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ItemHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition returns NO_POSITION while the item is being removed or the list
            // awaits layout. Such taps are dropped, and so are all taps when no callback was
            // given.
            int position = getAdapterPosition();
            if (callback != null && position != RecyclerView.NO_POSITION) {
                callback.onItemSelected(items.get(position), position);
            }
        }
    }
}
