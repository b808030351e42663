/*
 * Shows a photo for either the body screen or the hair colour screen, choosing the title from the
 * "HairColor" extra. The photo at "path" is decoded sampled to about the screen width and then
 * rotated by the "orientationImage" extra; without a path no photo is shown.
 */
package com.garreza.photo.activity;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;

import app.ui.editor.util.AppUtils;
import beautyroom.beauty.body.photoeditor.R;
import lib.common.core.media.image.util.ImageUtils;

/** The body screen, or the hair colour screen when "HairColor" is set: the photo "path" shown upright ("orientationImage" degrees). */
public class SlimBodyActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_slim_body);
        boolean hairColor = getIntent().getBooleanExtra("HairColor", false);
        ((TextView) findViewById(R.id.txt_slim_body_title)).setText(hairColor ? R.string.hair_color_title : R.string.slim_body_title);
        String path = getIntent().getStringExtra("path");
        if (path != null) {
            ((ImageView) findViewById(R.id.imv_slim_body_photo)).setImageBitmap(AppUtils.rotateBitmap(
                    ImageUtils.decodeSampled(new File(path), getResources().getDisplayMetrics().widthPixels),
                    path, getIntent().getIntExtra("orientationImage", 0)));
        }
        findViewById(R.id.btn_slim_body_back).setOnClickListener(v -> finish());
    }
}
