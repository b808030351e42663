/*
 * Shows a swipeable pager of asset previews with previous/next arrows, and turns a tap on a
 * preview into either a selection or a download. A tap on an undownloaded item first passes a
 * gate: pro items need premium, which is checked directly or offered through a premium dialog.
 * Other items go through a rewarded ad. A completed download is marked in both the tapped item and
 * the shared AppData material list. The host activity is told through StickerCallback, and the
 * page's button label changes in place. The list must be handed in with setItems before
 * onCreateView, because the adapter is built there from it.
 */
package app.ui.editor;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import beautyroom.beauty.body.photoeditor.R;

import com.garreza.photo.widgets.PreviewViewPager;

import app.adapter.PreviewAdapter;
import app.data.AppData;
import app.common.DialogUtils;
import app.ui.editor.view.material.BrushAsset;
import app.ui.editor.view.material.StickerCallback;
import app.util.PremiumUtils;
import app.util.PurchaseDownloader;
import app.ads.core.nativead.loader.AdUtils;
import lib.ads.rewarded.RewardListener;

import java.util.List;

public class PreviewThumbnailFragment extends Fragment {

    /**
     * Passed to the adapter as is in onCreateView, so it has to be set before the view is created.
     */
    public List<BrushAsset> items;
    public PreviewAdapter adapter;
    /**
     * Together with selectedPosition, remembers the item whose rewarded ad started, so the reward
     * result listener knows what to download.
     */
    public BrushAsset selectedItem;
    public int selectedPosition;
    /**
     * Stays null when the host context does not implement StickerCallback, which is why every use
     * checks it first.
     */
    public StickerCallback listener;
    public PurchaseDownloader downloader;
    public PreviewViewPager viewPager;
    public FragmentActivity activity;
    public Handler handler;
    /**
     * Counts onAdUnavailable calls across all items and is never reset here, so once it passes 3
     * every later ad failure downloads directly.
     */
    public int retryCount = 0;

    /**
     * The page to open goes under "position" and the frame flag under "is_frame", and both are
     * read back in onCreateView.
     */
    public static PreviewThumbnailFragment newInstance(int position, boolean isFrame) {
        Bundle args = new Bundle();
        args.putInt("position", position);
        args.putBoolean("is_frame", isFrame);
        PreviewThumbnailFragment fragment = new PreviewThumbnailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * A visible premium dialog is closed first, so a back or close action dismisses only that
     * layer. commitAllowingStateLoss lets the removal go through even after the activity has saved
     * its state.
     */
    public void closePreview() {
        PremiumDialogFragment premiumDialog = DialogUtils.findPremiumDialog(getActivity());
        if (premiumDialog != null && premiumDialog.isVisible()) {
            premiumDialog.closeDialog();
        } else {
            FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
            transaction.remove(this);
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * Runs when the premium dialog closes with premium now active: the adapter switches to premium
     * mode and redraws every page.
     */
    public final void onPremiumUnlocked() {
        PreviewAdapter previewAdapter = adapter;
        if (previewAdapter != null) {
            previewAdapter.setPremium(true);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_preview_thumbnail, container, false);

        activity = getActivity();
        Bundle bundle = getArguments();
        int position;
        // Missing arguments fall back to the first page.
        if (bundle != null) {
            position = bundle.getInt("position");
        } else {
            position = 0;
        }
        // Bound to the main looper so the delayed label reset in PreviewClickListener can touch
        // views.
        handler = new Handler(Looper.getMainLooper());
        downloader = new PurchaseDownloader(getActivity());
        getArguments().getBoolean("is_frame", false);

        boolean isPremium = PremiumUtils.isPremium(activity);
        adapter = new PreviewAdapter(getActivity(), items, getString(R.string.upgrade_premium), isPremium);
        adapter.setOnPreviewClickListener(new PreviewClickListener());

        // Download the item remembered when the rewarded ad started, once the reward is granted
        AdUtils.setRewardResultListener(getActivity(), rewarded -> {
            if (rewarded) {
                BrushAsset pendingItem = this.selectedItem;
                if (pendingItem != null) {
                    downloadItem(pendingItem, selectedPosition, false);
                }
            } else {
                Toast.makeText(activity, getString(R.string.watch_entire_video), Toast.LENGTH_SHORT).show();
            }
        });

        View btnPrevious = view.findViewById(R.id.imv_preview_arrow_left);
        btnPrevious.setOnClickListener(v -> {
            if (viewPager.getCurrentItem() > 0) {
                viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
            }
        });

        View btnNext = view.findViewById(R.id.imv_preview_arrow_right);
        btnNext.setOnClickListener(v -> {
            // With 5 pages, a tap moves forward only from pages 0 to 3, so the pager is never
            // asked for index 5.
            if (viewPager.getCurrentItem() < adapter.getCount() - 1) {
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
            }
        });

        viewPager = view.findViewById(R.id.vpg_preview_img);
        // Keeps pages up to three positions away attached, so tag lookups for nearby positions can
        // still find their views.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(position);

        // Sets the arrows for the starting page, because the page listener is added only after
        // setCurrentItem.
        updateArrows(position, btnPrevious, btnNext);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                updateArrows(position, btnPrevious, btnNext);
            }
        });
        return view;
    }

    /**
     * Hides the arrow that has nowhere to go. For example, with a count of 1 and position 0, both
     * arrows are hidden.
     */
    public final void updateArrows(int position, View btnPrevious, View btnNext) {
        if (position == 0) {
            btnPrevious.setVisibility(View.INVISIBLE);
        } else {
            btnPrevious.setVisibility(View.VISIBLE);
        }
        if (position == adapter.getCount() - 1) {
            btnNext.setVisibility(View.INVISIBLE);
        } else {
            btnNext.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A failed cast is swallowed, leaving listener null and the fragment working without
            // host callbacks.
            listener = (StickerCallback) context;
        } catch (ClassCastException e) {
            // host does not implement the callback
        }
    }

    /**
     * On success, the item is marked downloaded, the host is notified and the page's button reads
     * "USE". showAd adds an interstitial afterwards, but every call shown here passes false.
     * Failures and start events are ignored.
     */
    public final void downloadItem(final BrushAsset item, final int position, final boolean showAd) {
        PurchaseDownloader.DownloadListener downloadListener = new PurchaseDownloader.DownloadListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(List<String> paths) {
                // state 2 marks the asset as downloaded
                for (BrushAsset asset : AppData.materialData.getMaterials()) {
                    // Matches by name ignoring case and updates only the first matching entry, so
                    // the shared list and the tapped item agree.
                    if (asset.getName().equalsIgnoreCase(item.getName())) {
                        asset.setDownloadState(2);
                        break;
                    }
                }
                if (listener != null) {
                    listener.onItemDownloaded(item, position);
                }
                item.setDownloadState(2);
                // If the page for this position is no longer attached, the label is left as it
                // was; the state change still holds.
                View page = viewPager.findViewWithTag("preview" + position);
                if (page != null) {
                    TextView txtDownload = page.findViewById(R.id.txt_preview_download);
                    if (txtDownload != null) {
                        txtDownload.setText("USE");
                    }
                }
                if (showAd) {
                    AdUtils.showInterstitial(activity, null);
                }
            }

            @Override
            public void onFailed() {
            }
        };
        // The item name is passed twice, once in each of two name arguments.
        downloader.download(activity, item.getDownloadUrl(), item.getThumbnailUrl(), item.getName(), item.getName(),
                downloadListener, item.getFolder());
    }

    public void setItems(List<BrushAsset> items) {
        this.items = items;
    }

    public class PreviewClickListener implements PreviewAdapter.OnPreviewClickListener {
        @Override
        public void onCloseClick(View view) {
            closePreview();
        }

        @Override
        public void onItemClick(View view, BrushAsset item, int position) {
            // state 1: not downloaded yet
            if (item.getDownloadState() == 1) {
                // Pro items never go through the rewarded ad. Without premium, the dialog's close
                // callback rechecks premium and only then unlocks the adapter.
                if (item.isPro()) {
                    if (PremiumUtils.isPremium(activity)) {
                        downloadItem(item, position, false);
                    } else {
                        DialogUtils.showPremiumDialog(activity, R.id.fml_preview_buy_premium_dialog, false,
                                new PremiumDialogFragment.OnCloseListener() {
                                    @Override
                                    public void onClose() {
                                        if (PremiumUtils.isPremium(activity)) {
                                            onPremiumUnlocked();
                                        }
                                    }
                                });
                    }
                } else {
                    AdUtils.showRewardedAd(activity, new RewardListener() {
                        @Override
                        public void onAdShowing() {
                            // Stored only once the ad is actually showing, so an ad that never
                            // appears does not leave a stale pending item.
                            selectedItem = item;
                            selectedPosition = position;
                        }

                        @Override
                        public void onAdUnavailable() {
                            // after several failed ad loads, download without the ad
                            if (retryCount > 3) {
                                downloadItem(item, position, false);
                            } else {
                                // After 2 seconds, the label is set back to the watch-video text
                                // unless the item has meanwhile become usable. The view and
                                // activity checks guard against the fragment having gone away.
                                handler.postDelayed(() -> {
                                    if (viewPager != null && activity != null) {
                                        View page = viewPager.findViewWithTag("preview" + position);
                                        if (page != null) {
                                            TextView txtDownload = page.findViewById(R.id.txt_preview_download);
                                            if (txtDownload != null && !txtDownload.getText()
                                                    .equals(activity.getString(R.string.use))) {
                                                txtDownload.setText(activity.getString(R.string.download_watch_video));
                                            }
                                        }
                                    }
                                }, 2000L);
                                // Runs right away, so the waiting text shows for the 2 seconds
                                // before the delayed reset.
                                View page = viewPager.findViewWithTag("preview" + position);
                                if (page != null) {
                                    TextView txtDownload = page.findViewById(R.id.txt_preview_download);
                                    if (txtDownload != null) {
                                        txtDownload.setText("PLEASE WAIT FOR LOADING ADS");
                                    }
                                }
                            }
                            retryCount++;
                        }
                    });
                }
            } else if (listener != null) {
                // Items that are already downloaded are handed straight to the host with no gate.
                listener.onItemSelected(item, position);
            }
        }
    }
}
