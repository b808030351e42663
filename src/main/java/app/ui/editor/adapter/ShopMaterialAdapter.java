/*
 * Builds the shop list row by row. The filtered items are cut to shownCount, and native ad rows
 * from insertAds go before the item whose index equals their position. Adapter positions are
 * offset by one, because position 0 is always the house ad row and has no entry in rows. Topic
 * filters and the search text both run through refilter, which recomputes items from allItems,
 * resets paging to one page and reports an empty or non-empty result. Paging is driven from
 * outside through canLoadMore, showLoadMore and showItems.
 */
package app.ui.editor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import app.adapter.MaterialAdapter.ShopFilter;
import app.ui.editor.promo.AdMaterialItem;
import app.ui.editor.view.material.BrushAsset;
import beautyroom.beauty.body.photoeditor.R;

/**
 * The shop's list: the house ad row first, then the materials page by page, narrowed by topics and
 * a name search, with loaded native ads inserted at their positions.
 */
public class ShopMaterialAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {
    public interface OnMaterialClickListener {
        void onMaterialClick(BrushAsset item, List<BrushAsset> items, int position);
    }

    public interface OnDataStateListener {
        void onDataAvailable();

        void onDataEmpty();
    }

    public interface OnAdViewListener {
        void onAdViewCreated(View itemView);
    }

    private static final int TYPE_MATERIAL = 0;
    private static final int TYPE_HOUSE_AD = 1;
    /**
     * The number of materials shown at first and after each refilter; showItems raises the count.
     */
    private static final int PAGE_SIZE = 6;

    private final ProgressBar loadingBar;
    private final FragmentActivity activity;
    /**
     * The full catalogue, never changed here; items is the current filtered view of it, and clicks
     * report indexes into items.
     */
    private final List<BrushAsset> allItems;
    private List<BrushAsset> items;
    private final OnMaterialClickListener listener;
    private OnDataStateListener dataStateListener;
    private OnAdViewListener adViewListener;
    /**
     * Parallel lists: ads.get(a) goes before the material at index adPositions.get(a). Both only
     * grow and survive refilters, so positions always count over whichever items are shown at the
     * time.
     */
    private final List<BrushAsset> ads = new ArrayList<>();
    private final List<Integer> adPositions = new ArrayList<>();
    /**
     * The rows after the house ad, in display order; buildRows rebuilds them whole.
     */
    private final List<BrushAsset> rows = new ArrayList<>();
    private List<String> topics;
    private CharSequence query = "";
    private Filter filter;
    private int shownCount = PAGE_SIZE;
    public int adCount;

    /** relatedList: its only caller passes null. */
    public ShopMaterialAdapter(ProgressBar loadingBar, LinearLayoutManager layoutManager, RecyclerView relatedList,
                               FragmentActivity activity, List<BrushAsset> items, List<BrushAsset> allItems,
                               Context context, OnMaterialClickListener listener) {
        this.loadingBar = loadingBar;
        this.activity = activity;
        this.items = items;
        this.allItems = allItems;
        this.listener = listener;
        // Rows are built at once, so the first page shows without any filter call.
        buildRows();
    }

    public void setDataStateListener(OnDataStateListener listener) {
        dataStateListener = listener;
    }

    public void setAdViewListener(OnAdViewListener listener) {
        adViewListener = listener;
    }

    public void setAdCount(int count) {
        adCount = count;
    }

    /** Each ad goes before the material at its position, counted over the shown materials. */
    public void insertAds(List<BrushAsset> adList, List<Integer> positions) {
        ads.addAll(adList);
        adPositions.addAll(positions);
        // Ads arriving means the pending load is over, so the loading bar is hidden here just as
        // in onAdsFailed.
        loadingBar.setVisibility(View.GONE);
        buildRows();
    }

    public void onAdsFailed() {
        loadingBar.setVisibility(View.GONE);
    }

    public void filterByTopics(ArrayList<String> topics) {
        this.topics = topics;
        refilter();
    }

    public void resetFilter() {
        topics = null;
        refilter();
    }

    private void refilter() {
        // The topics and the search text are both passed every time, so changing one does not drop
        // the other.
        items = ShopFilter.filter(allItems, topics, query);
        // Paging restarts at one page because the old count referred to the previous result.
        shownCount = PAGE_SIZE;
        buildRows();
        if (dataStateListener != null) {
            if (items.isEmpty()) dataStateListener.onDataEmpty();
            else dataStateListener.onDataAvailable();
        }
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            // Created once and reused; the callback given to ShopFilter stores the text and
            // refilters with it.
            filter = new ShopFilter(text -> {
                query = text;
                refilter();
            });
        }
        return filter;
    }

    public boolean canLoadMore() {
        // True while filtered materials remain beyond those shown: with 14 items and 12 shown it
        // is true, with 12 shown out of 12 it is false.
        return shownCount < items.size();
    }

    public void showLoadMore() {
        loadingBar.setVisibility(View.VISIBLE);
    }

    public int getShownCount() {
        // Clamped because shownCount can exceed what the filter left, for example 6 when only 4
        // match.
        return Math.min(shownCount, items.size());
    }

    public int getPageSize() {
        return PAGE_SIZE;
    }

    public void showItems(int count) {
        // count is the new total to show, not an increment.
        shownCount = count;
        loadingBar.setVisibility(View.GONE);
        buildRows();
    }

    /**
     * For each shown material index i, every ad whose position is i is added first, so several ads
     * at one position keep their insertion order. Ads at positions at or beyond the shown count
     * stay out until more items are shown. For example, ads at 2 and 7 with 6 shown give m0, m1,
     * ad, m2 to m5.
     */
    private void buildRows() {
        rows.clear();
        int shown = getShownCount();
        for (int i = 0; i < shown; i++) {
            for (int a = 0; a < ads.size(); a++) {
                if (adPositions.get(a) == i) rows.add(ads.get(a));
            }
            rows.add(items.get(i));
        }
        // Everything is rebound, because rows has been replaced wholesale.
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is the house ad, so every other position maps to rows at position - 1.
        if (position == 0) return TYPE_HOUSE_AD;
        BrushAsset row = rows.get(position - 1);
        // Ad rows take their view type from the item itself; every other row is a material.
        return row instanceof AdMaterialItem ? row.getItemType() : TYPE_MATERIAL;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        if (viewType == TYPE_MATERIAL) {
            return new RecyclerView.ViewHolder(inflater.inflate(R.layout.item_material, parent, false)) {
            };
        }
        // Any type other than material gets the ad layout, but only the house ad's view is handed
        // to adViewListener to be filled from outside.
        View view = inflater.inflate(R.layout.item_shop_native_ad, parent, false);
        if (viewType == TYPE_HOUSE_AD && adViewListener != null) adViewListener.onAdViewCreated(view);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The house ad row is left to adViewListener and not bound here.
        if (position == 0) return;
        BrushAsset row = rows.get(position - 1);
        View view = holder.itemView;
        if (row instanceof AdMaterialItem) {
            Object ad = ((AdMaterialItem) row).nativeAd;
            // Only UnifiedNativeAd objects are bound; any other object leaves the ad row as it was
            // inflated.
            if (ad instanceof UnifiedNativeAd) {
                UnifiedNativeAdView adView = view.findViewById(R.id.tnaRoot);
                TextView headline = view.findViewById(R.id.ad_headline);
                headline.setText(((UnifiedNativeAd) ad).getHeadline());
                // The headline view is registered with the ad view before setNativeAd is called,
                // the order the native ad view expects.
                adView.setHeadlineView(headline);
                adView.setNativeAd((UnifiedNativeAd) ad);
            }
            return;
        }
        ((TextView) view.findViewById(R.id.txt_material_name)).setText(row.getName());
        ((TextView) view.findViewById(R.id.txt_material_state)).setText(row.isInstalled() ? R.string.use
                : row.isPro() ? R.string.pro : R.string.download);
        Picasso.get().load(row.getThumbnailUrl()).into((ImageView) view.findViewById(R.id.imv_material_thumb));
        view.setOnClickListener(v -> {
            // The index is looked up at click time, not at bind time, so it matches the current
            // items after a refilter; a row no longer in items is ignored.
            int index = items.indexOf(row);
            if (index >= 0) listener.onMaterialClick(row, items, index);
        });
    }

    @Override
    public int getItemCount() {
        // With no rows the house ad row is hidden too, so an empty result shows an empty list.
        return rows.isEmpty() ? 0 : rows.size() + 1;
    }
}
