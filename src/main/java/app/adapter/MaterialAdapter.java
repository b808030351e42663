/*
 * Shows downloaded brush assets in a RecyclerView and narrows them by two independent criteria: a
 * set of topics and a typed name query. Both are kept in fields, and every change goes through
 * refresh(), which rebuilds the visible list from the untouched full list with ShopFilter.filter,
 * redraws the list and reports whether the result is empty. The text query comes through the
 * Filter from getFilter: ShopFilter only hands the constraint back, and the adapter's callback
 * stores it and refreshes. A tap reports the asset, its folder as the path, and its current
 * position.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.ui.editor.view.material.BrushAsset;
import beautyroom.beauty.body.photoeditor.R;
import lib.editor.core.util.CollageBinding;

/** The downloaded materials, narrowed by topics and by a name search. */
public class MaterialAdapter extends RecyclerView.Adapter<MaterialAdapter.MaterialHolder> implements Filterable {
    /**
     * Implemented by the hosting screen; its methods are called from tap handlers and from every
     * refresh.
     */
    public interface MaterialListener {
        void onMaterialClick(BrushAsset item, String path, int position);

        /** True when nothing is left to show. */
        void onVisibilityChanged(boolean empty);
    }

    static class MaterialHolder extends RecyclerView.ViewHolder {
        final ImageView thumb;
        final TextView name;

        MaterialHolder(View itemView) {
            super(itemView);
            thumb = itemView.findViewById(R.id.imv_material_thumb);
            name = itemView.findViewById(R.id.txt_material_name);
        }
    }

    private final FragmentActivity activity;
    /**
     * The full list as passed in; it is never changed here, so any filtering can be undone by
     * filtering it again.
     */
    private final List<BrushAsset> allItems;
    /**
     * What is shown: a filtered list replaced on every refresh; positions given to the listener
     * index this list, not allItems.
     */
    private List<BrushAsset> items;
    private final MaterialListener listener;
    /**
     * Null means no topic restriction.
     */
    private ArrayList<String> topics;
    /**
     * Starts empty, so before any search every name matches.
     */
    private CharSequence query = "";
    private Filter filter;

    public MaterialAdapter(FragmentActivity activity, List<BrushAsset> items, CollageBinding progress, MaterialListener listener) {
        this.activity = activity;
        this.allItems = items;
        // A copy, so the shown list starts as all items without sharing the caller's list.
        this.items = new ArrayList<>(items);
        this.listener = listener;
    }

    /**
     * Keeps the caller's list reference, so later changes the caller makes to it count at the next
     * refresh.
     */
    public void setTopicFilter(ArrayList<String> topics) {
        this.topics = topics;
        refresh();
    }

    /**
     * Clears only the topic restriction; the current search text stays applied.
     */
    public void showAll() {
        topics = null;
        refresh();
    }

    /**
     * Topics and query are combined here, so each setter changes only its own part and the other
     * survives. notifyDataSetChanged is used because the new list can differ anywhere.
     */
    private void refresh() {
        items = ShopFilter.filter(allItems, topics, query);
        notifyDataSetChanged();
        listener.onVisibilityChanged(items.isEmpty());
    }

    @Override
    public Filter getFilter() {
        // Created once and reused, so repeated getFilter calls share one filter and one callback.
        if (filter == null) {
            filter = new ShopFilter(text -> {
                query = text;
                refresh();
            });
        }
        return filter;
    }

    @Override
    public MaterialHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MaterialHolder(LayoutInflater.from(activity).inflate(R.layout.item_material, parent, false));
    }

    @Override
    public void onBindViewHolder(MaterialHolder holder, int position) {
        BrushAsset item = items.get(position);
        holder.name.setText(item.getName());
        // The thumbnail is the file named after the item's folder with ".dat" appended, e.g.
        // folder /x/brush1 loads /x/brush1.dat.
        Picasso.get().load(new File(item.getFolder() + ".dat")).into(holder.thumb);
        holder.itemView.setOnClickListener(v -> {
            // Read at tap time rather than taken from the bound position, since the row may have
            // moved since binding.
            int pos = holder.getAdapterPosition();
            listener.onMaterialClick(items.get(pos), items.get(pos).getFolder(), pos);
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /** Keeps the items of the chosen topics (all when null) whose name holds the query. */
    public static class ShopFilter extends Filter {
        public interface QueryListener {
            void onQuery(CharSequence query);
        }

        private final QueryListener listener;

        public ShopFilter(QueryListener listener) {
            this.listener = listener;
        }

        /**
         * Matching ignores case (root locale) and blanks around the query; a null or empty query
         * matches every name, and an item with a null name always passes the name test. Example:
         * query " Star " keeps "Stars" and "BIGSTAR" but drops "Moon". The source order is kept.
         */
        public static List<BrushAsset> filter(List<BrushAsset> source, List<String> topics, CharSequence query) {
            String text = query == null ? "" : query.toString().trim().toLowerCase(Locale.ROOT);
            List<BrushAsset> result = new ArrayList<>();
            for (BrushAsset item : source) {
                // Topics are compared by equality with the item's type name; an empty but non-null
                // topic list excludes everything.
                if (topics != null && !topics.contains(item.getTypeName())) continue;
                if (item.getName() == null || item.getName().toLowerCase(Locale.ROOT).contains(text)) result.add(item);
            }
            return result;
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // No filtering is done here; the constraint is only carried to publishResults, which
            // runs on the main thread, where the adapter does the real work.
            FilterResults results = new FilterResults();
            // Null becomes an empty string, so the listener never receives null.
            results.values = constraint == null ? "" : constraint;
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            listener.onQuery((CharSequence) results.values);
        }
    }
}
