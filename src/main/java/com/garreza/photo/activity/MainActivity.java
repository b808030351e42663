/*
 * Runs the home screen of a photo editor. It builds the home list and a native-ad card, then sends
 * each home button or shop pick through an image source (gallery, camera or crop) to the matching
 * editor activity or in-place fragment. The action code in pendingAction decides, once the image
 * arrives, which editor opens. Fields such as selectedItem, selectedSticker, frameType and
 * orientation are filled on the way in and consumed by openFrameEditor or the cut intents.
 * Broadcast receivers registered in initViews reload home content and network data, and onDestroy
 * unregisters them.
 */
package com.garreza.photo.activity;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import beautyroom.beauty.body.photoeditor.R;

import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;
import com.yalantis.ucrop.UCrop;

import app.ads.core.nativead.loader.AdUtils;
import app.common.DialogUtils;
import app.data.AppData;
import app.model.NativeAd;
import app.model.NativeAdResponse;
import app.network.AdLoader;
import app.ui.editor.BlurFragment;
import app.ui.editor.CropFragment;
import app.ui.editor.helper.AppConfig;
import app.ui.editor.util.AppUtils;
import app.ui.editor.util.NetworkUtils;
import app.ui.editor.util.ScreenUtils;
import app.ui.editor.view.material.BrushAsset;
import app.ui.editor.view.material.StickerCallback;
import app.util.PremiumUtils;
import lib.collage.app.util.Analytics;
import lib.common.core.media.ads.HomeCallback;
import lib.common.core.media.image.util.ImageUtils;
import lib.common.core.media.image.util.picker.ImagePicker;
import lib.common.core.media.receiver.ProcessReceiver;
import lib.editor.core.adapter.HomeAdapter;
import lib.editor.core.base.BaseActivity;
import lib.editor.core.base.CoreActivity;
import lib.editor.core.camera.CameraState;
import lib.editor.core.fragment.GalleryFragment;
import app.ui.editor.MaterialDownloadedFragment;
import app.ui.editor.MotionFragment;
import app.ui.editor.PreviewThumbnailFragment;
import app.ui.editor.ShopFragment;
import lib.editor.core.helper.PhotoProcessor;
import lib.editor.core.model.StickerItem;
import lib.editor.core.navigation.Navigator;
import lib.editor.core.network.NetworkMonitor;
import lib.editor.core.sticker.StickerStore;
import lib.editor.core.util.ActivityHelper;
import lib.editor.core.util.ActivityUtils;
import lib.editor.core.util.CollageBinding;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import permissions.dispatcher.PermissionRequest;
import photo.editor.core.util.PathUtils;
import pl.droidsonroids.gif.GifImageView;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Hands itself to the home adapter and uses itself as shopListener, so shop picks from the home
 * list come back through onItemSelected.
 */
public class MainActivity extends BaseActivity implements
        HomeCallback, StickerCallback {

    /**
     * Request code for every editor activity started from here; onActivityResult checks it to
     * decide whether to restore the gallery state after an editor returns.
     */
    private static final int REQUEST_CROP_CODE = 404;
    /**
     * Request code for a gallery pick; onActivityResult sends the result to UCrop or the
     * ImagePicker depending on pendingAction.
     */
    private static final int REQUEST_PICK_IMAGE = 409;

    /**
     * Request code for a camera capture; the generic EXIF read at the top of onActivityResult
     * skips it because the capture is read from its own file.
     */
    private static final int REQUEST_PICK_CAMERA = 509;

    /**
     * Action codes kept in pendingAction; both open SlimBodyActivity, and the hair-color one also
     * adds the HairColor extra.
     */
    private static final int REQUEST_PICK_SLIM_BODY = 1;
    private static final int REQUEST_PICK_HAIR_COLOR = 4;

    /**
     * Collage opens ListPhotoActivity, and frame opens openFrameEditor, once the ImagePicker
     * reports a source.
     */
    private static final int REQUEST_COLLAGE = 2;
    private static final int REQUEST_FRAME = 3;
    private static final int REQUEST_COLOR_SPLASH = 201;
    /**
     * Negative action code that is also sent to CutActivity as the "from" extra, both from the
     * picker callback and from handleCropResult.
     */
    private static final int REQUEST_BACKGROUND = -3;
    private static final int REQUEST_MAGIC_BACKGROUND = 202;
    private static final int REQUEST_MOTION = 203;
    /**
     * Passed as the last argument to photoProcessor.process for both color-splash and motion
     * results.
     */
    private static final int REQUEST_CUT_OUT = 204;
    private static final int REQUEST_COLOR_SPLASH_EX = 205;

    /**
     * EXIF orientation of the last picked image, overwritten in onActivityResult and onNewIntent
     * and sent to each editor as "orientationImage".
     */
    public int orientation = 0;
    /**
     * -1 means no sticker position; resetSelection and openFrameEditor both put it back to -1.
     */
    public int selectedStickerPos = -1;
    /**
     * Set by bindNativeAd on its first bind, so a later setNativeAd or adapter callback does not
     * bind the ad a second time.
     */
    public boolean adShown = false;
    /**
     * Last ad view handed over by the adapter, kept so an ad that arrives after the view exists
     * can still be bound in setNativeAd.
     */
    public View adView;
    public RecyclerView shopFreeList;
    public View loadingListView;
    public boolean hideFrame;
    public BottomSheetBehavior bottomSheetBehavior;
    public ProcessReceiver processResponseReceiver;
    public NativeAd nativeAd;
    public FragmentActivity host;
    public StickerCallback shopListener;
    public CollageBinding loadProgress;
    public RelativeLayout moreLayout;
    public View btnMore;
    public BrushAsset selectedItem;

    public String selectedSticker;
    public int frameType = -1;
    /**
     * Built with the main photo fragment container id; it hosts the color-splash and motion
     * fragments opened by startColorSplash and applyMotionEffect.
     */
    public PhotoProcessor photoProcessor = new PhotoProcessor(this, R.id.fml_main_photo_fragment);
    /**
     * Action code read by the ImagePicker callback, handleCropResult and the gallery branch of
     * onActivityResult to route the chosen image.
     */
    public int pendingAction;
    public ImagePicker imagePicker;
    public View noNetworkView;
    public File cameraFile;
    /**
     * True for two seconds after the first back press on the plain home screen; a second press in
     * that window exits.
     */
    public boolean backPressedOnce = false;

    /**
     * Handler on the thread that builds the activity, used to repeat the camera poll.
     */
    public Handler handler = new Handler();
    /**
     * Checks cameraFile once a second; when the file exists it marks CameraState READY and removes
     * any pending repeat, so polling stops.
     */
    public Runnable cameraPollRunnable = new Runnable() {
        @Override
        public void run() {
            if (cameraFile.exists()) {
                CameraState.current = CameraState.READY;
                handler.removeCallbacks(cameraPollRunnable);
                Log.e("camera", "image exists");
            } else {
                Log.e("camera", "image =null");
                // Reposts itself with a 1000 ms delay, so the check repeats until the file
                // appears.
                handler.postDelayed(cameraPollRunnable, 1000L);
            }
        }
    };

    public ConnectivityReceiver networkReceiver;
    public GifImageView loadingGif;
    public MaterialRemovedReceiver materialReceiver;
    public HomeAdapter homeAdapter;
    /**
     * Receives color-splash results from BlurFragment and forwards the bitmap to photoProcessor
     * under the tag "blur_fragment".
     */
    public BlurFragment.BlurListener colorSplashListener = new BlurFragment.BlurListener() {
        @Override
        public void onBitmapSelected(Bitmap bitmap) {
            photoProcessor.process(bitmap, "blur_fragment", REQUEST_CUT_OUT);
        }

        @Override
        public void onExitRequested(boolean hasChange) {
            // With unsaved changes the fragment is removed and the state reset only after the user
            // confirms discarding; without changes both happen at once.
            if (hasChange) {
                DialogUtils.showConfirmDialog(MainActivity.this, null,
                        getString(R.string.discard_unsave_change),
                        getString(R.string.discard), true, true,
                        (dialog, which) -> {
                            removeBlurFragment();
                            ActivityUtils.resetState(MainActivity.this);
                        });
            } else {
                removeBlurFragment();
                ActivityUtils.resetState(MainActivity.this);
            }
        }
    };
    /**
     * Motion counterpart of colorSplashListener: the result goes to photoProcessor under
     * "motion_fragment", and dismissal follows the same confirm-then-remove rule.
     */
    public MotionFragment.MotionCallback motionListener = new MotionFragment.MotionCallback() {
        @Override
        public void onMotionApplied(Bitmap bitmap) {
            photoProcessor.process(bitmap, "motion_fragment", REQUEST_CUT_OUT);
        }

        @Override
        public void onMotionDismissed(boolean hasChange) {
            if (hasChange) {
                DialogUtils.showConfirmDialog(MainActivity.this, null,
                        getString(R.string.discard_unsave_change),
                        getString(R.string.discard), true, true,
                        (dialog, which) -> {
                            removeMotionFragment();
                            ActivityUtils.resetState(MainActivity.this);
                        });
            } else {
                removeMotionFragment();
                ActivityUtils.resetState(MainActivity.this);
            }
        }
    };

    @Override
    public void onInterstitialClosed() {
    }

    // ================== Layout ==================
    @Override
    public int getLayoutResId() {
        return R.layout.activity_main;
    }

    /**
     * Views are looked up before initLoading and loadHomeItems run, because those methods use
     * noNetworkView, loadingGif, shopFreeList and btnMore.
     */
    @Override
    public void initViews() {
        ActivityUtils.resetState(this);

        loadProgress = new CollageBinding(this);

        shopListener = this;

        loadingGif = findViewById(R.id.viewLoadingGif);

        noNetworkView = findViewById(R.id.viewNoneNetwork);
        btnMore = findViewById(R.id.btnMore);
        btnMore.setOnClickListener(v -> openStickerShop());
        moreLayout = findViewById(R.id.rlt_home_more_sheet);
        // BottomSheetBehavior.from throws if moreLayout has no bottom-sheet behavior under a
        // CoordinatorLayout, so the layout must give it one.
        bottomSheetBehavior = BottomSheetBehavior.from(moreLayout);

        initImagePicker();

        host = this;
        host.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        ScreenUtils.setupScreen(this);
        shopFreeList = findViewById(R.id.rcv_shop_free_list_home);
        // Shows the loading list first; loadHomeItems hides it again through hideLoading once the
        // adapter is attached.
        initLoading();
        setHomeLabels();
        // When AppData.launchState is -1, the update check, ad load and home list wait for the
        // receiver's onFinish, and a NetworkMonitor reload starts; any other value loads them at
        // once.
        if (AppData.launchState == -1) {
            // wait for the process response before loading the home content
            IntentFilter filter = new IntentFilter("com.frmart.photoframe.PROCESS_RESPONSE");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            processResponseReceiver = new ProcessReceiver();
            processResponseReceiver.setListener(new ProcessReceiver.Listener() {
                @Override
                public void onStart() {
                }

                @Override
                public void onFinish() {
                    checkUpdateState();
                    // load native ad
                    loadNativeAd();
                    // home items
                    loadHomeItems();
                }
            });
            // Registered on the activity and unregistered in onDestroy whenever the field is
            // non-null.
            registerReceiver(processResponseReceiver, filter);
            new NetworkMonitor(getApplicationContext()).reload();
        } else {
            //check if we need update
            checkUpdateState();
            // load native ad
            loadNativeAd();
            // home items
            loadHomeItems();
        }
        registerMaterialReceiver();

        // Network Check ----------------------------
        if (!NetworkUtils.isConnected()) {
            networkReceiver = new ConnectivityReceiver();
            registerNetworkReceiver();
        }

    }

    @Override
    public void onLayoutReady() {
    }

    /**
     * Sets the home buttons' text and icons in code rather than from the layout: txt_home_edit
     * ends up showing Beauty, the collage slot shows Edit and the beauty slot shows Collage, and
     * the sticker-shop button is made invisible.
     */
    public final void setHomeLabels() {
        TextView editLabel = findViewById(R.id.txt_home_edit);
        editLabel.setText("Body");
        ImageView editIcon = findViewById(R.id.imv_home_edit);
        editIcon.setImageResource(R.drawable.ic_beauty_color);

        editLabel.setText("Beauty");
        ImageView collageIcon = findViewById(R.id.imv_home_collage);
        collageIcon.setImageResource(R.drawable.ic_edit_color);

        TextView collageLabel = findViewById(R.id.txt_home_collage);
        collageLabel.setText("Edit");
        ImageView beautyIcon = findViewById(R.id.imv_home_beauty);
        beautyIcon.setImageResource(R.drawable.ic_collage_color);

        TextView beautyLabel = findViewById(R.id.txt_home_beauty);
        beautyLabel.setText("Collage");

        View btnShop = findViewById(R.id.btn_sticker_shop);
        btnShop.setVisibility(View.INVISIBLE);
    }

    // =================== Update Dialog ===================
    public final void checkUpdateState() {
        int launchState = AppData.launchState;
        if (launchState == 2) {
            showUpdateDialog(true);
            return;
        }
        if (launchState == 1) {
            AppData.launchState = 0;
            showUpdateDialog(false);
        }
    }

    // =================== Native Ad ===================
    public void loadNativeAd() {
        AppConfig config = AppData.config;
        if (config != null && !TextUtils.isEmpty(config.getAdsUrl())) {
            AdLoader.loadNativeAds(new Callback<NativeAdResponse>() {
                @Override
                public void onResponse(Call<NativeAdResponse> call, Response<NativeAdResponse> response) {
                    NativeAdResponse res = response.body();
                    if (res != null) {
                        ArrayList<NativeAd> list = res.getAds();
                        if (list != null) {
                            String appPackage = getApplicationContext().getPackageName();
                            if (list.size() == 1) {
                                setNativeAd(list.get(0));
                            } else if (list.size() == 2) {
                                if (appPackage.equalsIgnoreCase(list.get(0).getPackageName())) {
                                    setNativeAd(list.get(1));
                                } else {
                                    setNativeAd(list.get(0));
                                }
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<NativeAdResponse> call, Throwable throwable) {
                }
            }, AppData.config.getAdsUrl());
        }
    }

    // ================== Home Items ==================
    public final void loadHomeItems() {

        List<BrushAsset> featuredItems = new ArrayList<>();
        ArrayList<BrushAsset> frames = new ArrayList<>();

        if (AppData.materialData.getMap() != null) {
            // only the first available package is featured
            for (Map.Entry<Integer, StickerItem> entry : AppData.materialData.getMap().entrySet()) {
                StickerItem pkg = entry.getValue();
                if (pkg != null) {
                    // Inserting at index 0 of the empty list is the same as appending; the break
                    // stops after one package.
                    featuredItems.add(0, pkg);
                    break;
                }
            }
        }

        HomeAdapter.ItemClickListener listener = new HomeAdapter.ItemClickListener() {

            @Override
            public void onItemClick(BrushAsset item, List<BrushAsset> list, int pos) {
                // Category 1 items open the preview fragment at their position; every other item
                // goes to shopListener, which is this activity's onItemSelected.
                if (item.getCategory() == 1) {
                    openPreviewFragment(list, pos, false);
                } else if (shopListener != null) {
                    shopListener.onItemSelected(item, pos);
                }
            }
        };
        LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        shopFreeList.setLayoutManager(manager);
        ViewCompat.setNestedScrollingEnabled(shopFreeList, false);

        homeAdapter = new HomeAdapter(manager, this,
                frames, featuredItems, this, listener);
        // The adapter reports its ad view here, which lets bindNativeAd fill it if an ad has
        // already arrived.
        homeAdapter.setViewClickListener(new HomeAdapter.ViewClickListener() {
            @Override
            public void onViewClick(View v) {
                bindNativeAd(v);
            }
        });

        int size = (AppData.materialData != null && AppData.materialData.getMap() != null)
                ? AppData.materialData.getMap().size() : 0;

        homeAdapter.setShopCount(size);
        shopFreeList.setAdapter(homeAdapter);
        shopFreeList.setVisibility(View.VISIBLE);

        // Loading is hidden and the "more" button removed only after the adapter is attached.
        hideLoading();
        btnMore.setVisibility(View.GONE);
    }

    /**
     * Hides the sheet layout and collapses it only when it is expanded, so calling this on a
     * collapsed sheet changes nothing but visibility.
     */
    public final void hideMoreSheet() {
        moreLayout.setVisibility(View.GONE);
        if (bottomSheetBehavior != null && bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
    }

    /**
     * Registers the picker callback: load start and end open and close the progress view, and
     * onSourceChosen routes imagePicker.imagePath by pendingAction.
     */
    public void initImagePicker() {
        imagePicker = new ImagePicker(this);
        imagePicker.setCallback(new ImagePicker.PickerCallback() {
            @Override
            public void onLoadStart() {
                loadProgress.open();
            }

            @Override
            public void onLoadEnd() {
                loadProgress.close();
            }

            @Override
            public void onSourceChosen() {
                if (pendingAction == REQUEST_COLLAGE) {
                    Bundle bundle = new Bundle();
                    bundle.putString("IMAGE_PATH", imagePicker.imagePath);
                    bundle.putInt("KEY_CHOOSE", 1);
                    // Collage flow passes the first image path and caps the selection at 4 photos
                    // in ListPhotoActivity.
                    bundle.putInt("KEY_MAX_COUNT", 4);
                    ActivityHelper.openActivityWithBundle(activityContext, ListPhotoActivity.class, bundle);
                } else if (pendingAction == REQUEST_FRAME) {
                    openFrameEditor(imagePicker.imagePath);
                } else {
                    Intent intent;
                    if (pendingAction == REQUEST_PICK_SLIM_BODY) {
                        intent = new Intent(getApplicationContext(), SlimBodyActivity.class);
                        intent.putExtra("path", imagePicker.imagePath);
                        intent.putExtra("orientationImage", orientation);
                    } else if (pendingAction == REQUEST_PICK_HAIR_COLOR) {
                        intent = new Intent(getApplicationContext(), SlimBodyActivity.class);
                        intent.putExtra("path", imagePicker.imagePath);
                        intent.putExtra("orientationImage", orientation);
                        intent.putExtra("HairColor", true);
                    } else if (pendingAction == REQUEST_BACKGROUND) {
                        intent = new Intent(getApplicationContext(), CutActivity.class);
                        intent.putExtra("from", REQUEST_BACKGROUND);
                        intent.putExtra("path", imagePicker.imagePath);
                        intent.putExtra("orientationImage", orientation);

                        // Shop extras are added only when a shop item led here, and selectedItem
                        // is cleared so a later background pick does not reuse its package.
                        if (selectedItem != null) {
                            intent.putExtra("shop", true);
                            intent.putExtra("typeItem", selectedItem.getTypeName());
                            intent.putExtra("package", selectedItem.getPackage());
                            selectedItem = null;
                        } else {
                            intent.putExtra("shop", false);
                        }
                    } else {
                        // These actions open an in-place fragment or a different activity
                        // themselves, so the branch returns before the shared
                        // startActivityForResult; an unmatched action code does nothing.
                        if (pendingAction == REQUEST_COLOR_SPLASH) {
                            startColorSplash(imagePicker.imagePath, orientation);
                        } else if (pendingAction == REQUEST_MAGIC_BACKGROUND) {
                            startCutActivity(imagePicker.imagePath, orientation);
                        } else if (pendingAction == REQUEST_MOTION) {
                            applyMotionEffect(imagePicker.imagePath, orientation);
                        } else if (pendingAction == REQUEST_COLOR_SPLASH_EX) {
                            // CollageArtActivity expects an orientation list, so the single
                            // orientation is wrapped in a one-element array.
                            int[] orientations = {orientation};
                            startCollageArt(imagePicker.imagePath, orientations);
                        }
                        return;
                    }

                    startActivityForResult(intent, REQUEST_CROP_CODE);
                }

            }
        });
    }

    /**
     * resetSelection sets frameType to -1, so -2 must be assigned after it for the frame flow to
     * receive it.
     */
    public void openGalleryPicker() {
        resetSelection();
        frameType = -2;
        Navigator.navigate(this, REQUEST_PICK_IMAGE, REQUEST_FRAME);
    }

    // ================= Home Actions =================
    public final void openBeautyEditor() {
        openEditor(false, false, false);
    }

    /**
     * frameType -2 carries through to openFrameEditor, which the camera result calls and which
     * sends it as selectedFrameType.
     */
    public final void openCameraFlow() {
        frameType = -2;
        openCamera(REQUEST_PICK_CAMERA);
    }

    public final void openCollageFlow() {
        openGalleryPicker();
    }

    @Override
    public void onHomeRefresh() {
    }

    /**
     * Stores the action before launching a chooser for any image type; the result returns under
     * requestCode, and without a gallery app a toast is shown instead.
     */
    public void pickImage(int requestCode, int action) {
        this.pendingAction = action;
        Analytics.logScreen(this, "Home-Frame");
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        try {
            startActivityForResult(Intent.createChooser(intent, "Select Picture"), requestCode);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(this, getString(R.string.save_image_lib_no_gallery), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * UCrop writes to a fixed file under the app's private files directory, overwriting the
     * previous crop, and its result returns as UCrop.REQUEST_CROP.
     */
    public final void cropImage(Uri uri) {
        Uri destination = Uri.fromFile(getFileStreamPath("tmp191119"));
        UCrop uCrop = UCrop.of(uri, destination);
        UCrop.Options options = new UCrop.Options();
        options.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        uCrop.withOptions(options);
        uCrop.start(this);
    }

    /**
     * If the adapter has already supplied the ad view and nothing is bound yet, the ad is bound
     * now; otherwise bindNativeAd binds it when the view arrives.
     */
    public final void setNativeAd(NativeAd ad) {
        this.nativeAd = ad;
        if (!adShown && adView != null) {
            bindNativeAd(adView);
        }
    }

    // shop listener -----------------------------------
    @Override
    public void onItemSelected(BrushAsset item, int position) {
        selectedItem = item;
        resetSelection();
        if (item.getTypeName().equalsIgnoreCase("background")) {
            Navigator.navigate(this, REQUEST_PICK_IMAGE, REQUEST_BACKGROUND);
        } else if (item.getTypeName().equalsIgnoreCase("frame")) {
            Navigator.navigate(this, REQUEST_PICK_IMAGE, REQUEST_FRAME);
        } else if (item.getTypeName().equalsIgnoreCase("sticker")) {
            Navigator.navigate(this, REQUEST_PICK_IMAGE, REQUEST_FRAME);
        } else if (item.getCategory() != 1) {
            selectedSticker = item.getPackage();
            frameType = -2;
            Navigator.navigate(this, REQUEST_PICK_IMAGE, REQUEST_FRAME);
        }
    }

    /// ==================== Permission ====================
    public void onPermissionDenied(PermissionRequest request) {
        // Both denial and rationale show the same education dialog, where the user can proceed
        // with or cancel the request.
        showPermissionDialog(request);
    }

    /**
     * Starts CutActivity with the path and orientation under REQUEST_CROP_CODE, so the gallery
     * state is restored on return.
     */
    public final void startCutActivity(String imagePath, int orientation) {
        Intent intent = new Intent(getApplicationContext(), CutActivity.class);
        intent.putExtra("path", imagePath);
        intent.putExtra("orientationImage", orientation);
        startActivityForResult(intent, REQUEST_CROP_CODE);
    }

    /**
     * Launched as a plain collage (not scrapbook, not shape) from a single image.
     */
    public void startCollageArt(String path, int[] orientations) {
        Intent intent = new Intent(this, CollageArtActivity.class);
        intent.putExtra("selected_image_path", path);
        intent.putExtra("photo_orientation_list", orientations);
        intent.putExtra("is_scrap_book", false);
        intent.putExtra("is_shape", false);
        intent.putExtra("wherefrom", CollageArtActivity.WHERE_FROM_COLLAGE);
        startActivityForResult(intent, REQUEST_CROP_CODE);
    }

    public final void openPreviewFragment(List<BrushAsset> list, int pos, boolean isFrame) {
        DialogUtils.showPreviewFragment(host, R.id.fml_preview_thumb_fragment, list, pos, isFrame);
    }

    // ---------------- Update Dialog ----------------
    public final void showUpdateDialog(boolean forceUpdate) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.update_app_title));
        builder.setMessage(getString(R.string.update_app_message));
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.update, (dialog, which) -> {
            AppUtils.openStorePage(getPackageName(), MainActivity.this);
            dialog.cancel();
            if (forceUpdate) {
                finish();
            }
        });
        if (!forceUpdate) {
            builder.setNegativeButton(R.string.negative_dialog_button, (dialog, which) -> {
                // do nothing
            });
        }
        builder.show();
    }

    public void openEditor(boolean showTabs, boolean showBack, boolean animated) {
        Navigator.showGallery(this, showTabs, showBack, animated);
    }

    public void openGalleryActivity() {
        ActivityHelper.openActivity(activityContext, GalleryActivity.class);
    }

    @Override
    public void onItemDownloaded(BrushAsset item, final int position) {
        ShopFragment shopFragment = DialogUtils.findShopFragment(this);
        if (shopFragment != null) {
            if (!item.isInstalled()) {
                shopFragment.notifyItemChanged(position);
            }
            item.setStatus(2);
        }
        if (homeAdapter != null)
            homeAdapter.refreshItem(item.getPackage());
    }

    public void onPermissionRationale(PermissionRequest request) {
        showPermissionDialog(request);
    }

    /**
     * Decodes the full file, rotates it to the stored orientation and opens the motion fragment,
     * whose callbacks go to motionListener.
     */
    public final void applyMotionEffect(String filePath, int orientation) {
        Bitmap bitmap = AppUtils.rotateBitmap(
                BitmapFactory.decodeFile(filePath),
                filePath,
                orientation
        );
        photoProcessor.openMotion(bitmap, motionListener);
    }

    /**
     * Tabs, back button and animation are set before commit so the fragment starts with them.
     */
    public void showGalleryFragment(boolean showTabs, boolean showBack, boolean animated) {
        GalleryFragment galleryFragment = DialogUtils
                .addGalleryFragment(this, R.id.fml_main_gallery_fragment_container, true);

        galleryFragment.setShowTabs(showTabs);
        galleryFragment.setShowBack(showBack);
        galleryFragment.setAnimated(animated);
        galleryFragment.commit();

        // The gallery goes on the back stack only when showBack is false.
        if (!showBack) galleryFragment.addToBackStack(GalleryFragment.BACK_STACK_TAG);
    }

    public void openBackgroundEditor() {
        Navigator.navigate(this, REQUEST_PICK_IMAGE, REQUEST_BACKGROUND);
    }

    /**
     * Ignores a null result. Picks the "from" code by pendingAction: 9 sends -5,
     * REQUEST_BACKGROUND sends -3 and -4 sends -4; any other action returns without starting
     * CutActivity.
     */
    public final void handleCropResult(Intent intent) {
        if (intent != null) {
            Intent cutIntent;
            int from;
            if (pendingAction == 9) {
                cutIntent = new Intent(getApplicationContext(), CutActivity.class);
                from = -5;
            } else if (pendingAction == REQUEST_BACKGROUND) {
                cutIntent = new Intent(getApplicationContext(), CutActivity.class);
                from = REQUEST_BACKGROUND;
            } else if (pendingAction == -4) {
                cutIntent = new Intent(getApplicationContext(), CutActivity.class);
                from = -4;
            } else {
                return;
            }
            cutIntent.putExtra("from", from);
            startActivityForResult(cutIntent, REQUEST_CROP_CODE);
        }
    }

    /**
     * Stores the view first so that a later setNativeAd can use it, and binds only while an ad
     * exists and none is bound yet.
     */
    public final void bindNativeAd(View view) {
        adView = view;
        if (nativeAd != null && !adShown) {
            adShown = true;
            FrameLayout adRoot = (UnifiedNativeAdView) adView.findViewById(R.id.tnaRoot);
            ImageView iconView = (RoundedImageView) adRoot.findViewById(R.id.ad_app_icon);
            TextView headlineView = adRoot.findViewById(R.id.ad_headline);
            TextView bodyView = adRoot.findViewById(R.id.ad_body);
            ImageView coverView = adRoot.findViewById(R.id.imvCover);
            Button ctaButton = adRoot.findViewById(R.id.ad_call_to_action);
            ((TextView) adRoot.findViewById(R.id.advertiserView)).setText(nativeAd.getDescription());
            iconView.postInvalidate();
            Picasso.get().load(nativeAd.getIconUrl()).into(iconView);
            Picasso.get().load(nativeAd.getCoverUrl()).into(coverView);
            headlineView.setText(nativeAd.getHeadline());
            bodyView.setText(nativeAd.getDescription());
            ctaButton.setText(nativeAd.getCallToAction());
            // cover keeps a 16:9 ratio of the available width
            int coverHeight = (int) ((getResources().getDisplayMetrics().widthPixels
                    - (int) getResources().getDimension(R.dimen.dimen_5x)) * 9.0F / 16.0F);
            coverView.getLayoutParams().height = coverHeight;
            coverView.requestLayout();
            // Tapping the ad opens the store page of its package; an empty or null package makes
            // the tap do nothing.
            adRoot.setOnClickListener(v -> {
                if (!AppUtils.isNullOrEmpty(nativeAd.getPackageName())) {
                    AppUtils.openStorePage(nativeAd.getPackageName(), this);
                }
            });
        }
    }

    /**
     * Not cancelable, so the user must choose: positive calls request.proceed and negative calls
     * request.cancel.
     */
    public final void showPermissionDialog(PermissionRequest request) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setPositiveButton(R.string.positive_dialog_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                request.proceed();
            }
        });
        builder.setNegativeButton(R.string.negative_dialog_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                request.cancel();
            }
        });
        builder.setTitle(R.string.permission_education_title);
        builder.setCancelable(false);
        builder.setMessage(R.string.permission_education_message);
        builder.show();
    }

    /**
     * Builds the frame editor extras. selectedSticker is written up to three times, and the last
     * write wins: overlay default or "sticker", then any chosen sticker, then "sticker" again when
     * hideFrame is set. For example, a selected "pkgA" with hideFrame true ends as "sticker".
     */
    public void openFrameEditor(String imagePath) {
        // MAX_SIZE comes from AppUtils.calculateSampleSize with a 1500 limit, the same call the
        // camera branch uses to test-decode the capture.
        int maxSize = AppUtils.calculateSampleSize(this, 1, 1500.0F);
        Intent intent = new Intent(getApplicationContext(), FrameEditorActivity.class);
        intent.putExtra("selectedImagePath", imagePath);
        intent.putExtra("MAX_SIZE", maxSize);
        intent.putExtra("orientationImage", orientation);
        if (StickerStore.overlay != null) {
            intent.putExtra("selectedSticker", "_default_overlay");
        } else {
            intent.putExtra("selectedSticker", "sticker");
        }
        if (selectedSticker != null) {
            intent.putExtra("selectedSticker", selectedSticker);
            intent.putExtra("selectedStickerPos", selectedStickerPos);
        }
        if (hideFrame) {
            intent.putExtra("hideFrame", true);
            intent.putExtra("selectedSticker", "sticker");
        }
        if (selectedItem != null) {
            intent.putExtra("shop", true);
            intent.putExtra("typeItem", selectedItem.getTypeName());
            intent.putExtra("package", selectedItem.getPackage());
        } else {
            intent.putExtra("shop", false);
        }
        intent.putExtra("selectedFrameType", frameType);
        AppUtils.countAction(this);
        // Selection fields are cleared after the launch, so the next flow starts from -1 and null
        // defaults.
        startActivityForResult(intent, REQUEST_CROP_CODE);
        selectedSticker = null;
        selectedStickerPos = -1;
        frameType = -1;
        selectedItem = null;
    }

    /**
     * Decodes and rotates the image, then opens the color-splash fragment, whose results go to
     * colorSplashListener.
     */
    public final void startColorSplash(String filePath, int orientation) {
        Bitmap bitmap = AppUtils.rotateBitmap(BitmapFactory.decodeFile(filePath), filePath, orientation);
        photoProcessor.openColorSplash("colorSplash", bitmap, colorSplashListener);
    }

    public final void openPhotoFlow() {
        openPhotoPicker();
    }

    /**
     * Calls PremiumUtils.update before navigating into the slim-body flow.
     */
    public final void openPhotoPicker() {
        PremiumUtils.update(this);
        Navigator.navigate(this, REQUEST_PICK_IMAGE, REQUEST_PICK_SLIM_BODY);
    }

    /**
     * The close callback removes the shop fragment with commitAllowingStateLoss, so closing still
     * works after the activity state has been saved.
     */
    public final void openStickerShop() {
        DialogUtils.showShopFragment(this, R.id.fml_main_sticker_shop_fragment, () -> {
            ShopFragment shopFragment = DialogUtils.findShopFragment(this);
            if (shopFragment != null) {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.remove(shopFragment);
                transaction.commitAllowingStateLoss();
            }
        });
    }

    /**
     * On API 24 and above the target comes from AppUtils.getCacheFile and the intent grants URI
     * read access; below that a file in the external storage root is used. onActivityResult
     * rebuilds the same file, so both places must use the same name and rule.
     */
    public void openCamera(int request) {
        try {
            Analytics.logScreen(this, "Home-Camera");
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            File file;
            if (Build.VERSION.SDK_INT >= 24) {
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                file = AppUtils.getCacheFile("tmppic141218.jpg", this, "", "");
            } else {
                file = new File(Environment.getExternalStorageDirectory(), "tmppic141218.jpg");
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, AppUtils.getFileUri(this, file, false));
            startActivityForResult(intent, request);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getApplicationContext(), getString(R.string.no_camera), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Registered with LocalBroadcastManager, so only broadcasts sent inside this app reach
     * MaterialRemovedReceiver.
     */
    public final void registerMaterialReceiver() {
        materialReceiver = new MaterialRemovedReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("remove-material-broadcastintent");
        LocalBroadcastManager.getInstance(this).registerReceiver(materialReceiver, filter);
    }

    public final void registerNetworkReceiver() {
        registerReceiver(networkReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
    }

    /**
     * Uses a normal commit, which throws if it runs after the activity state has been saved.
     */
    public final void removeBlurFragment() {
        BlurFragment blurFragment = DialogUtils.findBlurFragment(this);
        if (blurFragment != null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.remove(blurFragment);
            transaction.commit();
        }
    }

    public final void removeMotionFragment() {
        MotionFragment motionFragment = DialogUtils.findMotionFragment(this);
        if (motionFragment != null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.remove(motionFragment);
            transaction.commit();
        }
    }

    /**
     * Layout click handlers take a View parameter; each closes the "more" sheet and then starts
     * its flow.
     */
    public void internalCollage(View view) {
        hideMoreSheet();
        openEditor(false, false, false);
    }

    public void internalHairColor(View view) {
        hideMoreSheet();
        Navigator.navigate(this, REQUEST_PICK_IMAGE, REQUEST_PICK_HAIR_COLOR);
    }

    /**
     * Clears sticker choice and frame type but leaves selectedItem, so a shop pick survives the
     * reset in onItemSelected.
     */
    public final void resetSelection() {
        selectedSticker = null;
        selectedStickerPos = -1;
        frameType = -1;
    }

    /**
     * Shows the no-network view or the loading GIF depending on connectivity at this moment.
     */
    public final void initLoading() {
        loadingListView = findViewById(R.id.rlt_home_loading_list);
        loadingListView.setVisibility(View.VISIBLE);
        if (!NetworkUtils.isConnected()) {
            noNetworkView.setVisibility(View.VISIBLE);
            loadingGif.setVisibility(View.GONE);
        } else {
            noNetworkView.setVisibility(View.GONE);
            loadingGif.setVisibility(View.VISIBLE);
        }
    }

    public final void hideLoading() {
        loadingListView.setVisibility(View.GONE);
    }

    /**
     * Result routing: a UCrop result goes to handleCropResult, a gallery result goes to cropping
     * or the ImagePicker, a camera result goes to the frame editor, and request 10 marks the
     * camera ready.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every successful non-camera result with a data URI updates orientation from the image's
        // EXIF data before routing; a read failure keeps the old value.
        if (resultCode == RESULT_OK && requestCode != REQUEST_PICK_CAMERA && data.getData() != null) {
            String path = PathUtils.getRealPath(this, data.getData());
            try {
                orientation = AppUtils.getExifOrientation(path);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Makes sure the picker exists before the routing below calls handleResult or reads
        // imagePath.
        if (imagePicker == null) {
            initImagePicker();
        }
        if (requestCode == UCrop.REQUEST_CROP) {
            handleCropResult(data);
        } else if (requestCode == REQUEST_PICK_IMAGE) {
            if (resultCode == RESULT_OK) {
                // Actions 9 and -4 go through UCrop first; all others go straight to the
                // ImagePicker, whose callback then fires onSourceChosen.
                if (pendingAction != 9 && pendingAction != -4) {
                    imagePicker.handleResult(data, 0);
                } else {
                    cropImage(data.getData());
                }
            }
        } else if (requestCode == REQUEST_PICK_CAMERA) {
            if (resultCode == RESULT_OK) {
                File file;
                // Rebuilds the capture file the same way openCamera did, since only the fixed name
                // links the two.
                if (Build.VERSION.SDK_INT >= 24) {
                    file = AppUtils.getCacheFile("tmppic141218.jpg", this, "", "");
                } else {
                    file = new File(Environment.getExternalStorageDirectory(), "tmppic141218.jpg");
                }
                Uri uri = AppUtils.getFileUri(this, file, true);
                try {
                    orientation = AppUtils.getExifOrientation(file.getAbsolutePath());
                } catch (IOException e) {
                    e.printStackTrace();
                }
                imagePicker.imagePath = uri.getPath();
                String imagePath = imagePicker.imagePath;
                // The frame editor opens only if a sampled decode of the capture succeeds, so a
                // missing or unreadable photo is dropped quietly.
                if (imagePath != null && ImageUtils.decodeSampled(new File(imagePath),
                        AppUtils.calculateSampleSize(this, 1, 1500.0F)) != null) {
                    openFrameEditor(imagePath);
                }
            }
        } else if (requestCode == 10 && resultCode == RESULT_OK) {
            CameraState.current = CameraState.READY;
        }
        // The state reset runs for every result. It is restored only after a REQUEST_CROP_CODE
        // result while the gallery fragment exists and is visible.
        ActivityUtils.resetState(this);
        if (requestCode == REQUEST_CROP_CODE) {
            Fragment fragment = DialogUtils.findGalleryFragment(this);
            if (fragment != null && fragment.isVisible()) {
                ActivityUtils.restoreState(this);
            }
        }
    }

    /**
     * Hands the press to the first visible overlay in a fixed order: material, gallery, shop,
     * crop, preview, motion, blur. With none visible, an expanded sheet collapses, and otherwise
     * the double-press exit runs.
     */
    @Override
    public void onBackPressed() {
        GalleryFragment galleryFragment = DialogUtils.findGalleryFragment(this);
        ShopFragment shopFragment = DialogUtils.findShopFragment(this);
        CropFragment cropFragment = DialogUtils.findCropFragment(this);
        PreviewThumbnailFragment previewFragment = DialogUtils.findPreviewFragment(this);
        MotionFragment motionFragment = DialogUtils.findMotionFragment(this);
        BlurFragment blurFragment = DialogUtils.findBlurFragment(this);
        MaterialDownloadedFragment materialFragment = DialogUtils.findMaterialFragment(this);
        if (materialFragment != null && materialFragment.isVisible()) {
            materialFragment.handleBack();
        } else if (galleryFragment != null && galleryFragment.isVisible()) {
            galleryFragment.closeGallery();
        } else if (shopFragment != null && shopFragment.isVisible()) {
            // Leaving the shop clears selectedItem so a later picker flow does not carry shop
            // extras.
            selectedItem = null;
            shopFragment.handleBack();
        } else if (cropFragment != null && cropFragment.isVisible()) {
            cropFragment.cancelCrop();
        } else if (previewFragment != null && previewFragment.isVisible()) {
            previewFragment.closePreview();
        } else if (motionFragment != null && motionFragment.isVisible()) {
            motionFragment.handleBack();
        } else if (blurFragment != null && blurFragment.isVisible()) {
            blurFragment.requestExit();
        } else {
            if (bottomSheetBehavior != null && bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            } else {
                // a second press within two seconds leaves the app
                if (backPressedOnce) {
                    super.onBackPressed();
                    return;
                }
                backPressedOnce = true;
                ActivityHelper.showToast(activityContext, R.string.please_click_back_to_exit);
                // A new Handler per press clears the flag after 2000 ms, so a second press must
                // land within that window.
                new Handler().postDelayed(() -> backPressedOnce = false, 2000L);
            }
        }
    }

    public void onBeautyClick(View view) {
        // The action runs in the interstitial callback, so the flow starts after the ad step
        // finishes.
        AdUtils.showInterstitial(this, () -> openBeautyEditor());
    }

    public void onCamera(View view) {
        AdUtils.showInterstitial(this, () -> openCameraFlow());
    }

    public void onCart(View view) {
        AppUtils.openStorePage(getPackageName(), this);
    }

    public void onClickCollection(View view) {
        AdUtils.showInterstitial(this, () -> Navigator.openCollection(this));
    }

    /**
     * Toggles the sheet: anything but expanded makes the layout visible and expands it, and
     * expanded collapses it.
     */
    public void onClickMore(View view) {
        if (bottomSheetBehavior.getState() != BottomSheetBehavior.STATE_EXPANDED) {
            moreLayout.setVisibility(View.VISIBLE);
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        } else {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
    }

    public void onCollage(View view) {
        AdUtils.showInterstitial(this, () -> openCollageFlow());
    }

    public void onCut(View view) {
        // Action 9 is routed through UCrop in onActivityResult and then to CutActivity with "from"
        // -5.
        Navigator.navigate(this, REQUEST_PICK_IMAGE, 9);
    }

    public void onCutBottomSheetHome(View view) {
        openBackgroundEditor();
        hideMoreSheet();
    }

    public void onCutPhoto(View view) {
        // Action -4 also goes through UCrop and reaches CutActivity with "from" -4.
        Navigator.navigate(this, REQUEST_PICK_IMAGE, -4);
    }

    public void onCutToShare(View view) {
        Navigator.navigate(this, REQUEST_PICK_IMAGE, REQUEST_MAGIC_BACKGROUND);
        hideMoreSheet();
    }

    @Override
    public void onDestroy() {
        // The network receiver field is null once reconnection has unregistered it, which avoids
        // unregistering it twice.
        if (processResponseReceiver != null) {
            unregisterReceiver(processResponseReceiver);
        }
        if (networkReceiver != null) {
            unregisterReceiver(networkReceiver);
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(materialReceiver);
        super.onDestroy();
    }

    public void onGoToMotionInEdit(View view) {
        openGalleryPicker();
    }

    public void onMotionBottomSheetHome(View view) {
        Navigator.navigate(this, REQUEST_PICK_IMAGE, REQUEST_MOTION);
        hideMoreSheet();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only intents with editMore true reopen the frame editor; an IOException while reading
        // orientation skips opening the editor.
        if (intent != null && intent.getBooleanExtra("editMore", false)) {
            String imagePath = intent.getStringExtra("imagePath");
            resetSelection();
            frameType = -2;
            try {
                orientation = AppUtils.getExifOrientation(imagePath);
                openFrameEditor(imagePath);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void onPhoto(View view) {
        AdUtils.showInterstitial(this, () -> openPhotoFlow());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes grant results to Navigator, which handles the permission flows it started.
        Navigator.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void onSplashHome(View view) {
        Navigator.navigate(this, REQUEST_PICK_IMAGE, REQUEST_COLOR_SPLASH);
        hideMoreSheet();
    }

    public void onStickerShop(View view) {
        openStickerShop();
    }

    @Override
    public CoreActivity.Mode getMode() {
        // This activity reports mode NONE to the core activity base.
        return CoreActivity.Mode.NONE;
    }

    /**
     * Fires on connectivity change: once connected it reloads data, unregisters itself and nulls
     * the field so onDestroy does not unregister it again.
     */
    public class ConnectivityReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (NetworkUtils.isConnected()) {
                new NetworkMonitor(getApplicationContext()).reload();
                unregisterReceiver(networkReceiver);
                networkReceiver = null;
                Toast.makeText(context, "Waiting for data", Toast.LENGTH_SHORT).show();
            }
        }
    }

    public interface RefreshCallback {
        void onRefresh();
    }

    /**
     * On the local remove broadcast, drops the item whose package is in packageNameSticker from
     * the home list; the broadcast is ignored until the adapter exists.
     */
    public class MaterialRemovedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("remove-material-broadcastintent")) {
                String packageName = intent.getStringExtra("packageNameSticker");
                if (homeAdapter != null) {
                    homeAdapter.removeItem(packageName);
                }
            }
        }
    }
}
