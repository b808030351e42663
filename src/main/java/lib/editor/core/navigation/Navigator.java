/*
 * The waiting action lives in one static field, so only one can wait at a time and a later call
 * replaces it. MainActivity has to pass its permission results to onRequestPermissionsResult for a
 * waiting action to run.
 */
package lib.editor.core.navigation;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;

import com.garreza.photo.activity.MainActivity;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

/**
 * The home screen's permission gate, in the shape of a PermissionsDispatcher dispatcher: each
 * action that reads the photos runs at once when the permission is held; otherwise the rationale
 * (when Android asks for one) or the system request comes first, and the action runs once the
 * permission is granted. A refusal shows the denial dialog, which may ask again.
 */
public class Navigator {
    public static final int REQUEST_PERMISSION = 7;

    /** The action that waits for the permission. */
    public static Runnable pending;

    public static String[] permissions() {
        // Android 13 (API 33) and later use the media images permission; earlier versions use
        // external storage.
        return new String[]{Build.VERSION.SDK_INT >= 33
                ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE};
    }

    public static void navigate(MainActivity activity, int requestCode, int action) {
        run(activity, () -> activity.pickImage(requestCode, action));
    }

    public static void showGallery(MainActivity activity, boolean showTabs, boolean showBack, boolean animated) {
        run(activity, () -> activity.showGalleryFragment(showTabs, showBack, animated));
    }

    public static void openCollection(MainActivity activity) {
        run(activity, activity::openGalleryActivity);
    }

    static void run(MainActivity activity, Runnable action) {
        if (PermissionUtils.hasSelfPermissions(activity, permissions())) {
            action.run();
            return;
        }
        pending = action;
        // The rationale gets a PermissionRequest whose proceed asks the system and whose cancel
        // drops the waiting action.
        if (PermissionUtils.shouldShowRequestPermissionRationale(activity, permissions())) {
            activity.onPermissionRationale(request(activity));
        } else {
            ActivityCompat.requestPermissions(activity, permissions(), REQUEST_PERMISSION);
        }
    }

    static PermissionRequest request(MainActivity activity) {
        return new PermissionRequest() {
            @Override
            public void proceed() {
                ActivityCompat.requestPermissions(activity, permissions(), REQUEST_PERMISSION);
            }

            @Override
            public void cancel() {
                pending = null;
            }
        };
    }

    public static void onRequestPermissionsResult(MainActivity activity, int requestCode, int[] grantResults) {
        // Results of other requests, or results that arrive with no action waiting, are ignored.
        if (requestCode != REQUEST_PERMISSION || pending == null) {
            return;
        }
        if (PermissionUtils.verifyPermissions(grantResults)) {
            Runnable action = pending;
            // pending is cleared before the action runs, so an action that itself calls run can
            // leave a new waiting action in place.
            pending = null;
            action.run();
        } else {
            // On a refusal pending is kept, so a proceed from the denial dialog can ask again and
            // still run it.
            activity.onPermissionDenied(request(activity));
        }
    }
}
