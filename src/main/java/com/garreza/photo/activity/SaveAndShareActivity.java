/*
 * Shows one saved picture whose path comes in the KEY_CHOOSE extra and offers share, edit again,
 * home and back. Home and edit again both go to MainActivity and close this screen; edit again
 * also passes the path. Share sends the file to another app through a content URI.
 */
package com.garreza.photo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;

import app.ui.editor.util.AppUtils;
import beautyroom.beauty.body.photoeditor.R;
import lib.common.core.media.image.util.ImageUtils;

/** Shows a saved picture (extra "KEY_CHOOSE" = its path) and shares it, edits it again or goes home. */
public class SaveAndShareActivity extends AppCompatActivity {

    public static final String KEY_CHOOSE = "KEY_CHOOSE";

    /**
     * Null when no path was sent; the preview then stays empty and share does nothing.
     */
    private String imagePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_save_and_share);
        imagePath = getIntent().getStringExtra(KEY_CHOOSE);
        if (imagePath != null) {
            ImageView preview = findViewById(R.id.imv_save_share_preview);
            // The picture is decoded sampled to about the screen width, so large saved files do
            // not load at full size just for the preview.
            preview.setImageBitmap(ImageUtils.decodeSampled(new File(imagePath),
                    getResources().getDisplayMetrics().widthPixels));
        }
        findViewById(R.id.btn_save_share_back).setOnClickListener(v -> finish());
        findViewById(R.id.btn_save_share_home).setOnClickListener(v -> openMain(false));
        findViewById(R.id.btn_save_share_edit_more).setOnClickListener(v -> openMain(true));
        findViewById(R.id.btn_save_share_share).setOnClickListener(v -> share());
    }

    /** MainActivity is singleTask: it comes back to the front and gets the intent in onNewIntent. */
    private void openMain(boolean editMore) {
        Intent intent = new Intent(this, MainActivity.class);
        if (editMore) {
            // Only edit again sends the extras, so MainActivity can tell that request apart from
            // going home.
            intent.putExtra("editMore", true);
            intent.putExtra("imagePath", imagePath);
        }
        startActivity(intent);
        finish();
    }

    private void share() {
        if (imagePath == null) {
            return;
        }
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/*");
        share.putExtra(Intent.EXTRA_STREAM, AppUtils.getFileUri(this, new File(imagePath), false));
        // The read grant lets the receiving app open the URI without any storage permission of its
        // own.
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(share, getString(R.string.save_share_chooser)));
    }
}
