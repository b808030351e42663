/*
 * Gathers screen helpers the editors share: adding overlay fragments to a container under fixed
 * tags and finding them later by those tags, plus toasts, confirm dialogs, keyboard hiding and int
 * preferences. Every show method commits with commitAllowingStateLoss, so it still works after the
 * activity has saved its state, but that change can be lost if the state is restored. Lookups
 * return null when no fragment with the tag is attached, and the cast fails if a different type
 * was added under that tag.
 */
package app.common;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.List;

import app.ui.editor.BlurFragment;
import app.ui.editor.CropFragment;
import app.ui.editor.MaterialDownloadedFragment;
import app.ui.editor.MotionFragment;
import app.ui.editor.PremiumDialogFragment;
import app.ui.editor.PreviewThumbnailFragment;
import app.ui.editor.ShopFragment;
import app.ui.editor.util.AppUtils;
import app.ui.editor.view.material.BrushAsset;

import lib.editor.core.fragment.GalleryFragment;
import lib.editor.core.helper.PhotoProcessor;

/** Adds the app's overlay fragments to a container and finds them again, each by its own tag. */
public class DialogUtils {
    /**
     * The find methods rely on these tags; a show and its find must use the same one.
     */
    public static final String SHOP_TAG = "ShopFragmentTag";
    public static final String PREVIEW_TAG = "PreviewThumbnailFragmentTag";
    public static final String MATERIAL_TAG = "MaterialDownloadedFragmentTag";
    public static final String PREMIUM_TAG = "PremiumDialogFragmentTag";

    /**
     * The commit is not immediate: a find right after an add can still return null until the
     * fragment manager runs the transaction.
     */
    private static void add(FragmentActivity activity, int containerId, Fragment fragment, String tag) {
        activity.getSupportFragmentManager().beginTransaction().add(containerId, fragment, tag).commitAllowingStateLoss();
    }

    /** The shop is added when the transaction runs, so its material type may still be set on the result. */
    public static ShopFragment showShopFragment(FragmentActivity activity, int containerId, ShopFragment.ShopCallback callback) {
        // The callback is set before the add, so it is in place when the fragment's lifecycle
        // starts.
        ShopFragment fragment = new ShopFragment();
        fragment.setShopListener(callback);
        add(activity, containerId, fragment, SHOP_TAG);
        return fragment;
    }

    public static ShopFragment findShopFragment(FragmentActivity activity) {
        return (ShopFragment) activity.getSupportFragmentManager().findFragmentByTag(SHOP_TAG);
    }

    public static void showPreviewFragment(FragmentActivity activity, int containerId, List<BrushAsset> items, int position, boolean isFrame) {
        // Position and frame flag go through newInstance; the item list is set directly on the
        // instance before the add.
        PreviewThumbnailFragment fragment = PreviewThumbnailFragment.newInstance(position, isFrame);
        fragment.setItems(items);
        add(activity, containerId, fragment, PREVIEW_TAG);
    }

    public static PreviewThumbnailFragment findPreviewFragment(FragmentActivity activity) {
        return (PreviewThumbnailFragment) activity.getSupportFragmentManager().findFragmentByTag(PREVIEW_TAG);
    }

    public static void showMaterialFragment(FragmentActivity activity, int containerId) {
        // Each call adds a new instance; nothing checks whether one is already shown.
        add(activity, containerId, new MaterialDownloadedFragment(), MATERIAL_TAG);
    }

    public static MaterialDownloadedFragment findMaterialFragment(FragmentActivity activity) {
        return (MaterialDownloadedFragment) activity.getSupportFragmentManager().findFragmentByTag(MATERIAL_TAG);
    }

    public static void showPremiumDialog(FragmentActivity activity, int containerId, boolean animate,
                                         PremiumDialogFragment.OnCloseListener listener) {
        PremiumDialogFragment fragment = new PremiumDialogFragment();
        // The close listener is attached before the fragment is added.
        fragment.setOnCloseListener(listener);
        add(activity, containerId, fragment, PREMIUM_TAG);
    }

    public static PremiumDialogFragment findPremiumDialog(FragmentActivity activity) {
        return (PremiumDialogFragment) activity.getSupportFragmentManager().findFragmentByTag(PREMIUM_TAG);
    }

    public static void showMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void hideKeyboard(Activity activity) {
        AppUtils.hideKeyboard(activity);
    }

    /** An int setting in the default preferences. */
    public static int getInt(Context context, String key, int defaultValue) {
        // Reads the app's default shared preferences, the store putInt writes to; defaultValue
        // comes back when the key is absent.
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(key, defaultValue);
    }

    public static void putInt(Context context, String key, int value) {
        // apply writes to disk in the background, but a getInt right after already sees the new
        // value.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(key, value).apply();
    }

    /** A yes/no question; positive runs the listener, the other button just closes it. */
    public static void showConfirmDialog(Activity activity, String title, String message, String positive,
                                         boolean cancelable, boolean showNegative, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(title).setMessage(message).setCancelable(cancelable).setPositiveButton(positive, listener);
        // With showNegative false and cancelable false, the positive button is the only way to
        // close the dialog.
        if (showNegative) {
            // A null listener, so this button only closes the dialog.
            builder.setNegativeButton(android.R.string.cancel, null);
        }
        builder.show();
    }

    /** A gallery in a transaction that is not committed yet: the caller sets it up, then calls its commit(). The third argument is unused. */
    public static GalleryFragment addGalleryFragment(FragmentActivity activity, int containerId, boolean unused) {
        GalleryFragment fragment = new GalleryFragment();
        // The transaction is stored on the fragment instead of committed; until it is committed
        // the gallery is not shown and findGalleryFragment returns null.
        fragment.transaction = activity.getSupportFragmentManager().beginTransaction()
                .add(containerId, fragment, GalleryFragment.TAG);
        return fragment;
    }

    public static GalleryFragment findGalleryFragment(FragmentActivity activity) {
        return (GalleryFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(GalleryFragment.TAG);
    }

    /** The home screen's colour splash panel (PhotoProcessor adds it under this tag, as the frame editor does). */
    public static BlurFragment findBlurFragment(FragmentActivity activity) {
        return (BlurFragment) activity.getSupportFragmentManager().findFragmentByTag(PhotoProcessor.BLUR_TAG);
    }

    public static MotionFragment findMotionFragment(FragmentActivity activity) {
        return (MotionFragment) activity.getSupportFragmentManager().findFragmentByTag(PhotoProcessor.MOTION_TAG);
    }

    public static CropFragment findCropFragment(FragmentActivity activity) {
        // The tag is a literal here, so the code adding the crop panel must use the same string.
        return (CropFragment) activity.getSupportFragmentManager().findFragmentByTag("crop_fragment");
    }
}
