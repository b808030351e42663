/*
 * Stand-in for uCrop (com.yalantis.ucrop), which no registry here serves for androidx: the members
 * the app calls. start() opens UCropActivity on the source picture; it writes the part the user
 * drags out (the whole picture when none) to the destination file and returns RESULT_OK with the
 * destination as the result's data, on request REQUEST_CROP.
 */
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class UCrop {
    public static final int REQUEST_CROP = 69;
    public static final String EXTRA_INPUT_URI = "com.yalantis.ucrop.InputUri";
    public static final String EXTRA_OUTPUT_URI = "com.yalantis.ucrop.OutputUri";
    public static final String EXTRA_STATUS_BAR_COLOR = "com.yalantis.ucrop.StatusBarColor";

    public final Intent intent = new Intent();

    public static UCrop of(Uri source, Uri destination) {
        UCrop uCrop = new UCrop();
        uCrop.intent.putExtra(EXTRA_INPUT_URI, source);
        uCrop.intent.putExtra(EXTRA_OUTPUT_URI, destination);
        return uCrop;
    }

    public UCrop withOptions(Options options) {
        intent.putExtras(options.extras);
        return this;
    }

    public void start(Activity activity) {
        activity.startActivityForResult(intent.setClass(activity, UCropActivity.class), REQUEST_CROP);
    }

    public static class Options {
        public final android.os.Bundle extras = new android.os.Bundle();

        public void setStatusBarColor(int color) {
            extras.putInt(EXTRA_STATUS_BAR_COLOR, color);
        }
    }
}
