/*
 * Lists the downloaded materials (assets whose type is 2) in a vertical list that can be narrowed
 * by a horizontal topic list and a search box, shows an empty-state view when nothing matches, and
 * can show one promoted ad fetched over HTTP. onCreate stores the host activity, which every later
 * step uses. onCreateView then inflates the layout, wires the back button, builds the topic list,
 * the search box and the material list in that order, sizes the items and starts the ad request.
 * The topic and search listeners reach the list through the shared materialAdapter field. Clicking
 * a material hands it to the shop fragment's callback. When an ad arrives, showAd fills the ad
 * views and later shrinks the empty-state view to make room for them.
 */
package app.ui.editor;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import beautyroom.beauty.body.photoeditor.R;

import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import app.adapter.MaterialAdapter;
import app.adapter.TopicAdapter;
import app.common.DialogUtils;
import app.data.AppData;
import app.model.NativeAd;
import app.model.NativeAdResponse;
import app.network.AdLoader;
import app.ui.editor.util.AppUtils;
import app.ui.editor.view.decoration.SpaceItemDecoration;
import app.ui.editor.view.material.BrushAsset;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import lib.editor.core.util.CollageBinding;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MaterialDownloadedFragment extends Fragment {
    /**
     * Set in onCreate and used by every helper, so none of them may run before onCreate.
     */
    public FragmentActivity activity;

    public RecyclerView materialRecyclerView;
    public RecyclerView topicRecyclerView;
    public MaterialAdapter materialAdapter;
    public LinearLayout noneDataView;
    public CollageBinding collageBinding;

    /**
     * Both sizes are in pixels and are recomputed by updateItemSizes.
     */
    public float itemSize;
    public float availableWidth;

    public RelativeLayout adContainer;
    /**
     * The ad picked by loadAds; showAd and its click handlers read it, so it must be set before
     * showAd runs.
     */
    public NativeAd nativeAd;

    /**
     * Closes the fragment found by DialogUtils and returns false if it exists and is visible.
     * Otherwise it closes this fragment and returns true. The keyboard is hidden in both cases.
     */
    public boolean handleBack() {
        AppUtils.hideKeyboard(activity);

        // commitAllowingStateLoss lets the removal go through even after the activity has saved
        // its state; the removal may then be lost if that state is restored.
        Fragment materialFragment = DialogUtils.findMaterialFragment(activity);
        if (materialFragment != null && materialFragment.isVisible()) {
            FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
            transaction.remove(materialFragment);
            transaction.commitAllowingStateLoss();

            return false;
        }

        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        transaction.remove(this);
        transaction.commitAllowingStateLoss();

        return true;
    }

    public void loadAds() {
        // With no config or an empty ads URL, no request is made and the ad container is left as
        // the layout has it.
        if (AppData.config == null || TextUtils.isEmpty(AppData.config.getAdsUrl())) {
            return;
        }

        AdLoader.loadNativeAds(new Callback<NativeAdResponse>() {
            @Override
            public void onResponse(Call<NativeAdResponse> call, Response<NativeAdResponse> response) {
                NativeAdResponse adResponse = response.body();
                if (adResponse == null) {
                    return;
                }

                ArrayList<NativeAd> ads = adResponse.getAds();
                if (ads == null) {
                    return;
                }

                String appPackageName = activity.getApplicationContext().getPackageName();
                // Only lists of exactly one or two ads are shown. An empty list or one with three
                // or more leaves nativeAd unset and shows nothing. With two ads whose first
                // package equals this app's package, ignoring case, the second one is shown.
                if (ads.size() == 1) {
                    nativeAd = ads.get(0);
                    showAd(adContainer);
                } else if (ads.size() == 2) {
                    // Skip the ad that promotes this app itself
                    if (appPackageName.equalsIgnoreCase(ads.get(0).getPackageName())) {
                        nativeAd = ads.get(1);
                        showAd(adContainer);
                    } else {
                        nativeAd = ads.get(0);
                        showAd(adContainer);
                    }
                }
            }

            // A failed request is ignored and no ad is shown.
            @Override
            public void onFailure(Call<NativeAdResponse> call, Throwable t) {

            }
        }, AppData.config.getAdsUrl());
    }

    public final void updateItemSizes() {
        // With no fixed width, the width is the smaller of the screen width minus four paddings
        // and the thumbnail width minus two paddings. Otherwise it is the fixed width minus two
        // paddings.
        availableWidth = AppData.fixedWidth == 0 ? Math.min(getResources().getDisplayMetrics().widthPixels - 4f * getResources().getDimension(R.dimen.preview_thumbnail_padding_recycler_view), getResources().getDimension(R.dimen.preview_thumbnail_width) - 2f * getResources().getDimension(R.dimen.preview_thumbnail_padding_recycler_view)) : AppData.fixedWidth - 2f * getResources().getDimension(R.dimen.preview_thumbnail_padding_recycler_view);
        // Three items per row with four dividers. For example, an available width of 1000 px and a
        // divider of 10 px give (1000 - 40) / 3 = 320 px per item.
        itemSize = (availableWidth - 4f * getResources().getDimension(R.dimen.preview_thumbnail_divider_item)) / 3f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_material_downloaded, container, false);

        collageBinding = new CollageBinding(activity);

        noneDataView = view.findViewById(R.id.viewNoneData);
        // The empty-state view fills the screen width and the screen height minus 230 dp. On a
        // 1920 px screen at density 3, that is 1920 - 690 = 1230 px. showAd shrinks it further
        // later.
        noneDataView.getLayoutParams().width = getResources().getDisplayMetrics().widthPixels;
        noneDataView.getLayoutParams().height = (int) (getResources().getDisplayMetrics().heightPixels - TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 230f, getResources().getDisplayMetrics()));
        noneDataView.requestLayout();

        AppUtils.hideKeyboard(activity);

        adContainer = view.findViewById(R.id.llMyAds);

        // Removes whatever fragment findMaterialFragment returns and does nothing if it returns
        // none. Unlike handleBack, it never falls back to removing this fragment.
        view.findViewById(R.id.btn_back).setOnClickListener((v) -> {
            MaterialDownloadedFragment fragment = DialogUtils.findMaterialFragment(activity);
            if (fragment != null) {
                AppUtils.hideKeyboard(activity);

                FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
                transaction.remove(fragment);
                transaction.commitAllowingStateLoss();
            }
        });

        // The topic listener checks materialAdapter for null because setupTopicList runs before
        // setupMaterialList creates the adapter.
        setupTopicList(view);
        setupSearch(view);
        setupMaterialList(view);

        updateItemSizes();

        // The request is asynchronous, so the view is returned before any ad shows.
        loadAds();

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
    }

    public final void setupSearch(View rootView) {
        EditText editText = rootView.findViewById(R.id.edt_sticker_shop_search);

        editText.clearFocus();
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Each edit refilters the list by the whole current text, not just the changed
                // part.
                materialAdapter.getFilter().filter(charSequence);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The search key only hides the keyboard and returns true to consume the action.
                // Any other action returns false so the default handling runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    AppUtils.hideKeyboard(activity);
                    return true;
                }

                return false;
            }
        });
    }

    public final void setupMaterialList(View rootView) {
        materialRecyclerView = rootView.findViewById(R.id.rcvMaterialDownloaded);

        List<BrushAsset> materials = getDownloadedMaterials();
        // Sets the first empty-state visibility from the unfiltered list. After that, the
        // adapter's onVisibilityChanged drives it.
        if (materials.size() > 0) {
            noneDataView.setVisibility(View.GONE);
        } else {
            noneDataView.setVisibility(View.VISIBLE);
        }

        materialAdapter = new MaterialAdapter(activity, materials, collageBinding, new MaterialAdapter.MaterialListener() {
            @Override
            public void onMaterialClick(BrushAsset brushAsset, String path, int position) {
                // If no shop fragment is found under its tag, the click does nothing. The path and
                // position are not passed on; -1 is sent in their place.
                ShopFragment shopFragment = (ShopFragment) activity.getSupportFragmentManager().findFragmentByTag(DialogUtils.SHOP_TAG);
                if (shopFragment != null) {
                    shopFragment.callback.onItemSelected(brushAsset, -1);
                }
            }

            @Override
            public void onVisibilityChanged(boolean isVisible) {
                noneDataView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
            }
        });

        materialRecyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        materialRecyclerView.addItemDecoration(new SpaceItemDecoration(AppUtils.dpToPx(activity, 12f), 2));
        materialRecyclerView.setAdapter(materialAdapter);
    }

    public final void setupTopicList(View rootView) {
        topicRecyclerView = rootView.findViewById(R.id.rcvTopicMaterial);
        // The topics are copied into a new list, so changes made to it do not alter the list
        // AppData holds.
        ArrayList<String> topics = new ArrayList<>(AppData.materialData.getTopics());

        TopicAdapter topicAdapter = new TopicAdapter(activity, topics, new TopicAdapter.OnTopicListener() {
            @Override
            public void onTopicsSelected(ArrayList<String> topics, int position) {
                if (materialAdapter != null) {
                    materialAdapter.setTopicFilter(topics);
                }
            }

            @Override
            public void onAllSelected() {
                if (materialAdapter != null) {
                    materialAdapter.showAll();
                }
            }
        });

        topicRecyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        topicRecyclerView.addItemDecoration(new SpaceItemDecoration(AppUtils.dpToPx(activity, 8f), 1));
        topicRecyclerView.setAdapter(topicAdapter);

        // With one topic or none there is nothing to choose between, so the topic row is hidden.
        if (topics.size() <= 1) {
            topicRecyclerView.setVisibility(View.GONE);
        }
    }

    public final List<BrushAsset> getDownloadedMaterials() {
        List<BrushAsset> downloadedMaterials = new ArrayList<>();
        List<BrushAsset> materials = AppData.materialData.getMaterials();

        // Keeps the list order. If no material has type 2, the result is empty and the empty-state
        // view shows.
        for (BrushAsset material : materials) {
            if (material.getType() == 2) {
                downloadedMaterials.add(material);
            }
        }

        return downloadedMaterials;
    }

    /**
     * adView is the container that holds the ad layout. nativeAd must be non-null here.
     */
    public final void showAd(View adView) {
        adView.setVisibility(View.VISIBLE);

        UnifiedNativeAdView ad = adView.findViewById(R.id.tnaRoot);
        TextView tvHeadline = ad.findViewById(R.id.ad_headline);
        TextView tvBody = ad.findViewById(R.id.ad_body);
        ImageView imvIcon = ad.findViewById(R.id.imvCover);
        TextView tvAction = ad.findViewById(R.id.titleAction);

        // resize(0, 200) caps the cover height at 200 px while keeping its aspect ratio, and
        // onlyScaleDown leaves smaller images at their own size.
        RequestCreator poster = Picasso.get().load(nativeAd.getCoverUrl());
        poster.resize(0, 200);
        poster.onlyScaleDown();
        poster.into(imvIcon);

        tvHeadline.setText(nativeAd.getHeadline());
        tvBody.setText(nativeAd.getDescription());
        tvAction.setText(nativeAd.getCallToAction());

        // Each of the three click targets opens the store page only when the advertised package is
        // not installed; when it is installed, a click does nothing.
        imvIcon.setOnClickListener(v -> {
            if (!AppUtils.isAppInstalled(activity, nativeAd.getPackageName()))
                AppUtils.openStorePage(nativeAd.getPackageName(), activity);
        });

        tvAction.setOnClickListener(v -> {
            if (!AppUtils.isAppInstalled(activity, nativeAd.getPackageName()))
                AppUtils.openStorePage(nativeAd.getPackageName(), activity);
        });

        ad.setOnClickListener(v -> {
            if (!AppUtils.isAppInstalled(activity, nativeAd.getPackageName()))
                AppUtils.openStorePage(nativeAd.getPackageName(), activity);
        });

        // Shrink the empty-state view once the ad has been laid out
        new Handler().postDelayed(() -> {
            // getHeight is 0 before layout, so the delay lets the ad be measured first. For
            // example, a 1920 px screen at density 3 (310 dp = 930 px) with a 300 px ad gives 1920
            // - 930 - 300 = 690 px.
            noneDataView.getLayoutParams().height = (int) (activity.getResources().getDisplayMetrics().heightPixels - TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 310f, activity.getResources().getDisplayMetrics()) - adView.getHeight());
            noneDataView.requestLayout();
        }, 100);
    }
}
