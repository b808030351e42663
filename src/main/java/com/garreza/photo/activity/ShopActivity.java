/*
 * Hosts the materials shop and returns the user's choice to the editor that opened it. The shared
 * material list is loaded once if missing, then the shop fragment is shown for the kind named by
 * the "request" extra. Selecting an item, back and the fragment's close action all end in
 * finishShop, which builds the result from the chosen package and whether any download completed
 * during this visit.
 */
package com.garreza.photo.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.common.DialogUtils;
import app.data.AppData;
import app.ui.editor.MaterialDownloadedFragment;
import app.ui.editor.ShopFragment;
import app.ui.editor.util.NetworkUtils;
import app.ui.editor.util.ScreenUtils;
import app.ui.editor.view.material.BrushAsset;
import app.ui.editor.view.material.StickerCallback;
import beautyroom.beauty.body.photoeditor.R;

/**
 * The editors' materials shop. The "request" extra (2311 sticker, 2312 frame, 2313 background)
 * picks the kind the shop highlights; the result carries "is_use_sticker" (the chosen item's
 * package, "" when none) and "is_download_completed".
 */
public class ShopActivity extends AppCompatActivity implements StickerCallback {
    public ShopFragment shopFragment;
    /**
     * Set by any completed download and kept for the result, so the caller can refresh its list
     * even when nothing was selected.
     */
    public boolean downloadCompleted;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop);
        ScreenUtils.setupScreen(this);
        NetworkUtils.init(this);
        if (AppData.materialData == null) {
            // The material list is loaded only once and kept in AppData; showShop runs when the
            // load finishes.
            AppData.loadMaterials(this, this::showShop);
        } else {
            showShop();
        }
    }

    public void showShop() {
        // The load may finish after the user has left, so no fragment transaction is tried on a
        // finishing or destroyed activity.
        if (isFinishing() || isDestroyed()) return;
        shopFragment = DialogUtils.showShopFragment(this, R.id.fml_main_sticker_shop_fragment, () -> finishShop(""));
        shopFragment.setMaterialTypeFromCode(getIntent().getIntExtra("request", 0));
    }

    public void finishShop(String selectedPackage) {
        Intent data = new Intent();
        data.putExtra("is_use_sticker", selectedPackage);
        data.putExtra("is_download_completed", downloadCompleted);
        // RESULT_OK when a download completed or an item was chosen; a plain back with neither
        // gives RESULT_CANCELED with an empty package.
        setResult(downloadCompleted || !selectedPackage.isEmpty() ? RESULT_OK : RESULT_CANCELED, data);
        finish();
    }

    @Override
    public void onItemSelected(BrushAsset item, int position) {
        finishShop(item.getPackage());
    }

    @Override
    public void onItemDownloaded(BrushAsset item, int position) {
        downloadCompleted = true;
        // Refreshing the list lets it show the new download state of the item.
        if (shopFragment != null && shopFragment.shopAdapter != null) shopFragment.shopAdapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        MaterialDownloadedFragment materials = DialogUtils.findMaterialFragment(this);
        // An open downloaded-materials fragment takes back first; the shop closes only when its
        // fragment reports back as handled by returning true, or when it has not been shown yet.
        if (materials != null) {
            materials.handleBack();
        } else if (shopFragment == null || shopFragment.handleBack()) {
            finishShop("");
        }
    }
}
