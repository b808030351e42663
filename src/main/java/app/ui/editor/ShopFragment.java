/*
 * Builds the materials shop screen: a row of topic chips, a horizontal row of downloaded items,
 * and a vertical shop list with native ads mixed in, plus search and a promoted ad card. onCreate
 * takes the host activity and re-enables ad loading. onCreateView then reads the shared AppData,
 * builds the adapters, requests ads and, if setMaterialTypeFromCode ran beforehand, locks the
 * topic row to that type. Ad results come back through callbacks that share counters on the
 * fragment and add ads to ShopMaterialAdapter once every request has answered. A tap on an item
 * opens the preview fragment or goes to the host's StickerCallback.
 */
package app.ui.editor;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garreza.photo.custom.NestedScrollViewClickFixed;
import com.garreza.photo.widgets.textview.TextViewProximaRegular;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.makeramen.roundedimageview.RoundedImageView;

import app.ads.core.nativead.loader.AdConfigManager;
import app.ads.core.nativead.loader.AdUtils;
import app.ads.core.nativead.loader.NativeAdListener;
import app.ui.editor.adapter.ShopMaterialAdapter;
import app.adapter.MaterialAdapter;
import app.adapter.TopicAdapter;
import app.common.DialogUtils;
import app.data.AppData;
import app.model.NativeAd;
import app.model.NativeAdResponse;
import app.network.AdLoader;
import app.ui.editor.helper.AppConfig;
import app.ui.editor.promo.AdMaterialItem;
import app.ui.editor.util.AppUtils;
import app.ui.editor.util.LogUtils;
import app.ui.editor.util.NetworkUtils;
import app.ui.editor.util.ScreenUtils;
import app.ui.editor.view.decoration.SpaceItemDecoration;
import app.ui.editor.view.material.BrushAsset;
import app.ui.editor.view.material.StickerCallback;
import beautyroom.beauty.body.photoeditor.R;
import com.squareup.picasso.Picasso;
import lib.editor.core.util.CollageBinding;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ShopFragment extends Fragment {

    /**
     * Static, so it is shared by every instance. onCreate sets it back to true,
     * and highlightMaterialType sets it to false. While it is false, loaded native ads are dropped
     * without being counted.
     */
    public static boolean loadEnabled = true;
    public ArrayList<String> topicNames;

    /**
     * The host implements this. The back button calls onShopLoaded, so the host decides how the
     * shop closes.
     */
    public interface ShopCallback {
        public void onShopLoaded();
    }

    public StickerCallback callback;
    public ProgressBar loadingBar;
    public FragmentActivity hostActivity;

    public LinearLayout noConnectedView;
    public LinearLayout noneDataView;

    /**
     * The promoted card is filled once both adView (from the adapter) and adData (from the
     * network) are present, whichever arrives first. adShown stops a second fill until the All
     * topic clears it.
     */
    public View adView;
    public NativeAd adData;
    public boolean adShown = false;
    public RecyclerView downloadedList;
    public RecyclerView shopList;
    public RecyclerView topicList;

    public TopicAdapter topicAdapter;

    public ShopMaterialAdapter shopAdapter;
    public EditText searchInput;
    public View downloadButton;

    public NestedScrollViewClickFixed scrollView;

    /**
     * An empty value means no type lock. onCreateView reads it, so it must be set before views are
     * created.
     */
    public String materialType = "";

    /**
     * Ad request bookkeeping for createShopAdapter: requestCount requests start, completedRequests
     * counts every answer, positions holds one list slot per request, loadedCount counts ads that
     * arrived, and nextPage counts loaded ads starting from 1.
     */
    public int completedRequests = 0;
    public int requestCount = 0;
    public List<Integer> positions;
    public int loadedCount;
    public int nextPage;

    public ShopCallback shopListener;
    /**
     * Returns false when the back press only closed an open preview, and true when the shop
     * removed itself. commitAllowingStateLoss lets the removal go through even after the activity
     * has saved its state.
     */
    public boolean handleBack() {
        AppUtils.hideKeyboard(hostActivity);
        PreviewThumbnailFragment previewThumbnailFragment = DialogUtils.findPreviewFragment(getActivity());
        if (previewThumbnailFragment != null && previewThumbnailFragment.isVisible()) {
            previewThumbnailFragment.closePreview();
            return false;
        }
        FragmentTransaction transaction = hostActivity.getSupportFragmentManager().beginTransaction();
        transaction.remove(this);
        transaction.commitAllowingStateLoss();
        return true;
    }

    public void loadAds() {
        // Runs only when the config holds an ads URL. An empty body, a missing list or a failure
        // leaves adData unchanged.
        if(AppData.config != null && !TextUtils.isEmpty(AppData.config.getAdsUrl())) {
            AdLoader.loadNativeAds(new Callback<NativeAdResponse>() {
                @Override
                public void onResponse(Call<NativeAdResponse> call, Response<NativeAdResponse> response) {
                    NativeAdResponse result = response.body();
                    if (result == null)
                        return;
                    ArrayList<NativeAd> list = result.getAds();
                    if (list == null)
                        return;
                    String packageName = hostActivity.getApplicationContext().getPackageName();
                    // With two ads, the second is used when the first is for this app's own
                    // package, and the first is used otherwise. A list of any other size sets
                    // nothing.
                    if (list.size() == 1) {
                        setAdData(list.get(0));
                    } else if (list.size() == 2) {
                        if (packageName.equalsIgnoreCase(list.get(0).getPackageName()))
                            setAdData(list.get(1));
                        else setAdData(list.get(0));
                    }

                }

                @Override
                public void onFailure(Call<NativeAdResponse> call, Throwable throwable) {

                }
            }, AppData.config.getAdsUrl());
        }
    }

    public final List<BrushAsset> getPremiumItems() {
        List<BrushAsset> list = new ArrayList<>();
        // Reads the shared AppData materials. Missing data gives an empty list, not null.
        if (AppData.materialData != null && AppData.materialData.getMaterials() != null) {
            for (BrushAsset item : AppData.materialData.getMaterials()) {
                // Only type 2 items go to the downloaded row.
                if (item.getType() == 2) {
                    list.add(item);
                }
            }
        }
        return list;
    }

    public final List<BrushAsset> getAllItems() {
        List<BrushAsset> list = new ArrayList<>();
        if (AppData.materialData != null && AppData.materialData.getMaterials() != null) {
            for (BrushAsset item : AppData.materialData.getMaterials()) {
                // The result is a new list, so later changes to it leave the shared AppData list
                // alone.
                list.add(item);
            }
        }
        return list;
    }

    /** Opens "my materials" over the shop; it closes itself with its back button. */
    public void openStickerShop() {
        DialogUtils.showMaterialFragment(hostActivity, R.id.fml_main_sticker_shop_fragment);
    }

    public final void setupSearch() {
        searchInput.clearFocus();
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Each keystroke filters the list again. shopAdapter must exist before setupSearch
                // runs, and onCreateView builds it first.
                shopAdapter.getFilter().filter(charSequence);
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // The search action only hides the keyboard, because filtering already happened
                // while typing. Returning true consumes the action.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    AppUtils.hideKeyboard(hostActivity);
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_shop, container, false);

        noConnectedView = contentView.findViewById(R.id.viewNoConnected);
        scrollView = contentView.findViewById(R.id.nestedScrollView);
        loadingBar = contentView.findViewById(R.id.progressLoading);
        noneDataView = contentView.findViewById(R.id.viewNoneData);
        // Both empty-state panels fill the screen minus 3 × 52dp. For example, a 1920px-high
        // screen at density 3 gives 1920 - 468 = 1452px.
        int height = ScreenUtils.screenHeight - AppUtils.dpToPx(hostActivity, 52 + 52 + 52);
        noneDataView.getLayoutParams().width = ScreenUtils.screenWidth;
        noneDataView.getLayoutParams().height = height;
        noneDataView.requestLayout();
        noConnectedView.getLayoutParams().width = ScreenUtils.screenWidth;
        noConnectedView.getLayoutParams().height = height;
        noConnectedView.requestLayout();

        searchInput =  contentView.findViewById(R.id.edt_sticker_shop_search);
        topicList = contentView.findViewById(R.id.rcvTopicMaterial);
        downloadedList = contentView.findViewById(R.id.rcv_shop_downloaded_list);
        shopList = contentView.findViewById(R.id.rcvShopMaterial);
        TextView title = contentView.findViewById(R.id.tv_title);
        title.setText("Materials Shop");
        // Nested scrolling is off on the inner lists, so the outer scroll view handles all
        // vertical scrolling.
        ViewCompat.setNestedScrollingEnabled(contentView.findViewById(R.id.rcvTopicMaterial), false);
        ViewCompat.setNestedScrollingEnabled(shopList, false);
        ViewCompat.setNestedScrollingEnabled(contentView.findViewById(R.id.rcv_shop_premium_list), false);
        ViewCompat.setNestedScrollingEnabled(contentView.findViewById(R.id.rcv_shop_downloaded_list), false);

        downloadButton = contentView.findViewById(R.id.buttonDownload);
        // When a material type is locked, the button that opens my materials is hidden.
        if (!materialType.equals(""))
            downloadButton.setVisibility(View.INVISIBLE);
        downloadButton.setOnClickListener(v -> {
            if (hostActivity != null) {
                openStickerShop();
            } else {
                // The host was lost, so it is fetched again only to show a toast.
                hostActivity = getActivity();
                if (hostActivity != null) {
                    Toast.makeText(hostActivity, getString(R.string.cannot_open_my_materials), Toast.LENGTH_SHORT).show();
                }
            }
        });

        LinkedHashSet<String> topics = new LinkedHashSet<>();
        // The LinkedHashSet keeps the topics in the order AppData holds them.
        if(AppData.materialData != null && AppData.materialData.getTopics() != null) topics = AppData.materialData.getTopics();
        topicNames = new ArrayList<>(topics);

        topicAdapter = new TopicAdapter(hostActivity, topicNames, new TopicAdapter.OnTopicListener() {
            @Override
            public void onTopicsSelected(ArrayList<String> list, int pos) {
                if(shopAdapter != null){
                    shopAdapter.filterByTopics(list);
                }
            }

            @Override
            public void onAllSelected() {
                // Choosing All clears adShown, so the promoted card can be bound again the next
                // time the adapter creates its view.
                if(shopAdapter != null) {
                    adShown = false;
                    shopAdapter.resetFilter();
                }
            }
        });
        // With one topic or none, the topic row is hidden.
        if (topicNames.size() <= 1) {
            topicList.setVisibility(View.GONE);
        }
        topicList.setLayoutManager(new LinearLayoutManager(hostActivity, LinearLayoutManager.HORIZONTAL, false));
        topicList.addItemDecoration(new SpaceItemDecoration(AppUtils.dpToPx(hostActivity, 8.0F), 1));
        // Without a connection only the no-connection panel shows and shopAdapter stays null. The
        // null checks in the listeners rely on that.
        if(NetworkUtils.isConnected()){
            topicList.setAdapter(topicAdapter);
            shopAdapter = createShopAdapter(shopList, hostActivity, getAllItems());
            shopList.setAdapter(shopAdapter);
            loadAds();
            // This runs after createShopAdapter has started the ad requests. A non-empty type sets
            // loadEnabled to false, so successful ad answers that arrive afterwards are ignored.
            highlightMaterialType(materialType);
            // With no config, the list is built but stays covered by the no-connection panel, and
            // search is never wired.
            if(AppData.config != null) {
                noConnectedView.setVisibility(View.GONE);
                setupSearch();
            }else{
                noConnectedView.setVisibility(View.VISIBLE);
                downloadButton.setVisibility(View.INVISIBLE);
            }
        }else{
            noConnectedView.setVisibility(View.VISIBLE);
            downloadButton.setVisibility(View.INVISIBLE);
        }

        contentView.findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a listener the back button does nothing.
                if(shopListener != null){
                    AppUtils.hideKeyboard(hostActivity);
                    shopListener.onShopLoaded();
                }
            }
        });
        downloadedList.setLayoutManager(new LinearLayoutManager(hostActivity, LinearLayoutManager.HORIZONTAL, false));
        // Taps in the downloaded row go straight to the host callback, with no preview.
        downloadedList.setAdapter(new MaterialAdapter(hostActivity, getPremiumItems(), null, new MaterialAdapter.MaterialListener() {
            @Override
            public void onMaterialClick(BrushAsset item, String path, int position) {
                if (callback != null) callback.onItemSelected(item, position);
            }

            @Override
            public void onVisibilityChanged(boolean empty) {
            }
        }));
        // getPremiumItems builds the list again, and an empty result hides the row.
        if(getPremiumItems().size() <= 0) downloadedList.setVisibility(View.GONE);
        return contentView;
    }

    /**
     * Resets the ad counters and starts native ad requests for a few list slots. It builds the
     * adapter, assigns shopAdapter itself and wires the empty-state, scroll-paging and ad-view
     * listeners.
     */
    public final ShopMaterialAdapter createShopAdapter(RecyclerView rcv, Context context, List<BrushAsset> list) {
        // The list itself does not scroll; the enclosing scroll view does
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        rcv.setLayoutManager(layoutManager);


        List<BrushAsset> mainList = new ArrayList<>();
        mainList.addAll(list);
        completedRequests = 0;
        requestCount = 0;
        positions = new ArrayList<>();
        nextPage = 1;

        List<BrushAsset> adList = new ArrayList<>();
        List<Integer> adPositions = new ArrayList<>();

        // Ads are requested only within the first three intervals. For example, with a first
        // position of 2, an interval of 5 and 40 items, size is capped at 15 and slots 2, 7 and 12
        // get one request each, so requestCount is 3. With 6 items only slot 2 is requested. If
        // the first position is at or past size, no request starts, and neither insertAds nor
        // onAdsFailed is called.
        int size = list.size();
        if(size > AppConfig.getAdInterval()*3)
            size = AppConfig.getAdInterval()*3;

        for(int i=AppConfig.getFirstAdPosition(); i<size; i += AppConfig.getAdInterval()) {
            positions.add(i);
            requestCount ++;
            AdUtils.loadNativeAd(hostActivity, AdConfigManager.getInstance().getNativeAdId(hostActivity), new NativeAdListener() {
                @Override
                public void onAdLoaded(Object ad) {
                    if(loadEnabled) {
                        completedRequests ++;
                        if (ad != null) {
                            BrushAsset brushAsset = new AdMaterialItem(ad);
                            // nextPage starts at 1 and goes up with each loaded ad, so only the
                            // second ad to load gets item type 32 and the others get 4.
                            brushAsset.setItemType(nextPage == 2? 32 : 4);
                            adList.add(brushAsset);
                            // The slot depends on how many answers have arrived, not on which
                            // request answered. In the 2, 7, 12 example, if the first answer is a
                            // failure, the next loaded ad goes to slot 7.
                            int position = positions.get(completedRequests - 1);
                            adPositions.add(position);
                            nextPage ++;
                            loadedCount ++;
                        }

                        // Insertion waits until every request has answered, so the ads appear in
                        // one batch.
                        if (completedRequests >= requestCount && (shopAdapter != null)) {
                            shopAdapter.setAdCount(loadedCount);
                            shopAdapter.insertAds(adList, adPositions);
                        }
                    }
                    else{
                        LogUtils.log("demohhhh", "onLoaded Fail: ");
                    }
                }

                @Override
                public void onAdFailed() {
                    // Failures count toward completion too. If the last callback is a failure,
                    // the ads that loaded before it are still inserted.
                    completedRequests ++;
                    if (completedRequests >= requestCount && (shopAdapter != null)) {
                        // When every answer failed, or none brought an ad, the adapter is told the
                        // ads failed instead.
                        if (adList.isEmpty()) {
                            shopAdapter.onAdsFailed();
                        } else {
                            shopAdapter.setAdCount(loadedCount);
                            shopAdapter.insertAds(adList, adPositions);
                        }
                    }
                }
            });
        }

        ShopMaterialAdapter.OnMaterialClickListener brushClickListener = new ShopMaterialAdapter.OnMaterialClickListener() {
            @Override
            public void onMaterialClick(BrushAsset item, List<BrushAsset> brushAssets, int position) {
                if(hostActivity != null) AppUtils.hideKeyboard(hostActivity);
                // Type 1 items open the preview over the list, starting at the tapped position.
                // Any other type goes to the host.
                if(item.getType() == 1){
                    openPreview(brushAssets, position, false);
                }else{
                    if (callback != null) callback.onItemSelected(item, position);
                }
            }
        };

        shopAdapter = new ShopMaterialAdapter(loadingBar, layoutManager, null, getActivity(), mainList, list, getContext(), brushClickListener);
        shopAdapter.setDataStateListener(new ShopMaterialAdapter.OnDataStateListener() {
            @Override
            public void onDataAvailable() {
                if(noneDataView != null) noneDataView.setVisibility(View.GONE);
                if(scrollView != null) scrollView.setScrollingEnabled(true);
            }

            @Override
            public void onDataEmpty() {
                // An empty result also locks the outer scroll, so the empty panel stays in place.
                if(noneDataView != null) noneDataView.setVisibility(View.VISIBLE);
                if(scrollView != null) scrollView.setScrollingEnabled(false);
            }
        });
        scrollView.setOnScrollChangeListener(new NestedScrollViewClickFixed.ScrollChangeListener() {
            @Override
            public void onScrollChanged(NestedScrollViewClickFixed v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // The bottom is reached when scrollY equals the content height minus the viewport
                // height, for example 3000 - 1800 = 1200. Only that exact value triggers paging.
                if (scrollY == (v.getChildAt(0).getMeasuredHeight() - v.getMeasuredHeight())) {
                    if(shopAdapter != null){
                        if(shopAdapter.canLoadMore()) {
                            Log.d("demo", "onScrollChange: ");
                            shopAdapter.showLoadMore();
                            // After a one-second delay the adapter shows one more page. For
                            // example, with 20 items shown and a page size of 10, it calls
                            // showItems(30).
                            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                                int shown = shopAdapter.getShownCount();
                                shopAdapter.showItems(shown + shopAdapter.getPageSize());
                            }, 1000);
                        }
                    }
                }
            }
        });
        shopAdapter.setAdViewListener(new ShopMaterialAdapter.OnAdViewListener() {
            @Override
            public void onAdViewCreated(View itemView) {
                // Each time the adapter creates its ad row, the promoted card is bound into that
                // row if the data is ready.
                bindAdView(itemView);
            }
        });
        return shopAdapter;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host that does not implement StickerCallback leaves callback null, and every use
            // of it checks for null.
            callback = (StickerCallback) context;
        } catch (ClassCastException e) {
        }
    }

    public void setShopListener(ShopCallback listener) {
        shopListener = listener;
    }

    public final void setAdData(NativeAd data) {
        adData = data;
        // If the view arrived first, binding happens now. Otherwise bindAdView does it when the
        // adapter creates the view.
        if (!adShown && adView != null) bindAdView(adView);
    }

    public final void openPreview(List<BrushAsset> list, int start, boolean isRelate) {
        DialogUtils.showPreviewFragment(hostActivity, R.id.fml_preview_thumb_fragment, list, start, isRelate);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hostActivity = getActivity();

        // The keyboard stays hidden when the shop opens, until the search box is tapped.
        hostActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // The flag is shared with any earlier instance, so each new shop turns ad loading back on.
        loadEnabled = true;
        // CollageBinding is created only for what its constructor does, and the object is not
        // kept.
        new CollageBinding(hostActivity);
    }

    public final void highlightMaterialType(String materialType) {
        // An empty type means no lock: ads stay enabled and the topic row is left alone.
        if (TextUtils.isEmpty(materialType)) return;
        loadEnabled = false;
        if (topicAdapter != null) {
            final int selectedPos = topicAdapter.positionOf(materialType);
            // View holders exist only after layout, so the work waits for the next layout pass and
            // removes its listener so it runs once. The selected topic becomes unclickable and
            // every other visible topic gets its overlay. Off-screen topics have no holder and are
            // skipped.
            topicList.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // removeOnGlobalLayoutListener exists from Jelly Bean on, and older versions
                    // use the earlier name.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        topicList.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        topicList.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                    if(topicNames != null){
                        for (int i = 0; i < topicNames.size(); i++) {
                            if (i == selectedPos) {
                                TopicAdapter.TopicViewHolder viewHolder = (TopicAdapter.TopicViewHolder) topicList.findViewHolderForAdapterPosition(i);
                                if(viewHolder != null) viewHolder.itemView.setClickable(false);
                            } else {
                                TopicAdapter.TopicViewHolder viewHolder = (TopicAdapter.TopicViewHolder) topicList.findViewHolderForAdapterPosition(i);

                                if(viewHolder != null) viewHolder.overlay.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
            });
        }
    }

    public void notifyItemChanged(int pos) {
        if (shopAdapter != null) {
            shopAdapter.notifyItemChanged(pos);
        }
    }

    /**
     * Unknown codes leave materialType as it was, and 0 clears it. This must run before
     * onCreateView to affect the screen.
     */
    public void setMaterialTypeFromCode(int code) {
        String type = null;
        switch (code) {
            case 2312:
                type = "frame";
                break;
            case 2311:
                type = "sticker";
                break;
            case 2313:
                type = "background";
                break;
            case 0:
                type = "";
        }
        if (type != null) {
            materialType = type;
        }
    }

    public final void bindAdView(View view) {
        // The view is stored even when the data is missing, so setAdData can bind it later.
        adView = view;
        if (adData != null && !adShown) {
            adShown = true;
            UnifiedNativeAdView unifiedNativeAdView = adView.findViewById(R.id.tnaRoot);
            RoundedImageView adIcon = unifiedNativeAdView.findViewById(R.id.ad_app_icon);
            CardView cardView = unifiedNativeAdView.findViewById(R.id.backgroundTransparent);
            TextView adHeader = unifiedNativeAdView.findViewById(R.id.ad_headline);
            TextView adTitle = unifiedNativeAdView.findViewById(R.id.ad_body);
            ImageView adCover = unifiedNativeAdView.findViewById(R.id.imvCover);
            Button callToActionView = unifiedNativeAdView.findViewById(R.id.ad_call_to_action);
            TextViewProximaRegular advertiserView = unifiedNativeAdView.findViewById(R.id.advertiserView);
            advertiserView.setText(adData.getDescription());
            adIcon.postInvalidate();
            Picasso.get().load(adData.getIconUrl()).into(adIcon);
            Picasso.get().load(adData.getCoverUrl()).into(adCover);
            adHeader.setText(adData.getHeadline());
            adTitle.setText(adData.getDescription());
            callToActionView.setText(adData.getCallToAction());

            // The cover and card height is 9/16 of the screen width minus one dimen_5x. For
            // example, (1080 - 40) × 9/16 = 585px.
            int adHeight = (int) (((float) (hostActivity.getResources().getDisplayMetrics().widthPixels - (int) hostActivity.getResources().getDimension(R.dimen.dimen_5x))) * 9 / 16f);
            adCover.getLayoutParams().height = adHeight;
            adCover.requestLayout();
            // The cover, card and button each open the store page for the ad's package, and do
            // nothing when the package name is empty.
            adCover.setOnClickListener(v -> {
                if (!AppUtils.isNullOrEmpty(adData.getPackageName())) {
                    AppUtils.openStorePage(adData.getPackageName(), hostActivity);
                }
            });
            cardView.getLayoutParams().height = adHeight;
            cardView.requestLayout();
            cardView.setOnClickListener(v -> {
                if (!AppUtils.isNullOrEmpty(adData.getPackageName())) {
                    AppUtils.openStorePage(adData.getPackageName(), hostActivity);
                }
            });
            callToActionView.setOnClickListener(v -> {
                if (!AppUtils.isNullOrEmpty(adData.getPackageName())) {
                    AppUtils.openStorePage(adData.getPackageName(), hostActivity);
                }
            });
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
