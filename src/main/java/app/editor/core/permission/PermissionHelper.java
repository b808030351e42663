/*
 * Runs a frame-editor save action, asking for storage write permission first when the platform
 * needs it. request either calls onSaveOption straight away or remembers the action in the static
 * pendingAction and starts the rationale dialog or the system prompt. The activity must pass its
 * permission result to handleResult, which replays the remembered action only for REQUEST_SAVE
 * when every permission was granted.
 */
package app.editor.core.permission;

import android.Manifest;
import android.os.Build;

import androidx.core.app.ActivityCompat;

import com.garreza.photo.activity.FrameEditorActivity;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

/**
 * The frame editor's save gate, in the shape of a PermissionsDispatcher dispatcher: the save runs at
 * once when writing to the shared pictures is allowed (always from Android 10, where no permission
 * is asked for it); otherwise the rationale dialog or the system request comes first, and the save
 * runs once the permission is granted.
 */
public class PermissionHelper {
    public static final int REQUEST_SAVE = 8;

    /** The save action that waits for the permission. */
    public static int pendingAction;

    public static String[] permissions() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                ? new String[0] : new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
    }

    public static void request(FrameEditorActivity activity, int action) {
        if (PermissionUtils.hasSelfPermissions(activity, permissions())) {
            activity.onSaveOption(action);
            return;
        }
        // The action is stored before asking so handleResult can replay it. A second request
        // before the answer replaces the first action.
        pendingAction = action;
        if (PermissionUtils.shouldShowRequestPermissionRationale(activity, permissions())) {
            activity.showPermissionDialog(new PermissionRequest() {
                @Override
                public void proceed() {
                    ActivityCompat.requestPermissions(activity, permissions(), REQUEST_SAVE);
                }

                @Override
                public void cancel() {
                }
            });
        } else {
            ActivityCompat.requestPermissions(activity, permissions(), REQUEST_SAVE);
        }
    }

    public static void handleResult(FrameEditorActivity activity, int requestCode, int[] grantResults) {
        // The request code is checked so results of the activity's other permission requests never
        // start a save.
        if (requestCode == REQUEST_SAVE && PermissionUtils.verifyPermissions(grantResults)) {
            activity.onSaveOption(pendingAction);
        }
    }
}
