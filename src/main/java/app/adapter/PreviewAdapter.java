/*
 * Pages through shop items in a ViewPager, each page built fresh in instantiateItem and removed in
 * destroyItem. The action button's text depends on the item's download state and on the premium
 * flag; taps on it and on the close button go to the one listener. Because getItemPosition always
 * returns POSITION_NONE, a notifyDataSetChanged rebuilds every page, so labels then reflect the
 * current premium flag.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.PagerAdapter;

import com.squareup.picasso.Picasso;

import java.util.List;

import app.ui.editor.view.material.BrushAsset;
import beautyroom.beauty.body.photoeditor.R;

/** One page per shop item: its picture, name, a close button and the download / use button. */
public class PreviewAdapter extends PagerAdapter {
    public interface OnPreviewClickListener {
        void onCloseClick(View view);

        void onItemClick(View view, BrushAsset item, int position);
    }

    private final FragmentActivity activity;
    private final List<BrushAsset> items;
    private final String upgradeLabel;
    /**
     * Read only when a page is built; pages already on screen keep their label until rebuilt.
     */
    private boolean premium;
    private OnPreviewClickListener listener;

    public PreviewAdapter(FragmentActivity activity, List<BrushAsset> items, String upgradeLabel, boolean premium) {
        this.activity = activity;
        this.items = items;
        this.upgradeLabel = upgradeLabel;
        this.premium = premium;
    }

    public void setPremium(boolean premium) {
        this.premium = premium;
    }

    public void setOnPreviewClickListener(OnPreviewClickListener listener) {
        this.listener = listener;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        BrushAsset item = items.get(position);
        View page = LayoutInflater.from(activity).inflate(R.layout.item_preview_page, container, false);
        // Tags the page by position, e.g. "preview2" for the third item, so it can be found in the
        // container by tag.
        page.setTag("preview" + position);
        ((TextView) page.findViewById(R.id.txt_preview_name)).setText(item.getName());
        Picasso.get().load(item.getThumbnailUrl()).into((ImageView) page.findViewById(R.id.imv_preview_thumb));
        TextView button = page.findViewById(R.id.txt_preview_download);
        // Only state 1 leads to the download choices; any other state shows the use label. In
        // state 1, a pro item for a non-premium user shows the upgrade label, otherwise the
        // download option.
        if (item.getDownloadState() != 1) button.setText(R.string.use);
        else if (item.isPro() && !premium) button.setText(upgradeLabel);
        else button.setText(R.string.download_watch_video);
        // The position is fixed for this page, which holds because pages are rebuilt rather than
        // moved.
        button.setOnClickListener(v -> listener.onItemClick(v, item, position));
        page.findViewById(R.id.btn_preview_close).setOnClickListener(listener::onCloseClick);
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Pages are the views themselves, so identity is the test.
        return view == object;
    }
}
