/*
 * Hosts the gallery picker for the collage flow, passing on the caller's maximum count, default 4,
 * and any path to select first.
 */
package com.garreza.photo.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.common.DialogUtils;
import beautyroom.beauty.body.photoeditor.R;
import lib.editor.core.fragment.GalleryFragment;

/** Picks up to "KEY_MAX_COUNT" photos, "IMAGE_PATH" picked first, in the gallery, then opens the collage screen on them. */
public class ListPhotoActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_photo);
        // On recreation the fragment manager restores the gallery itself, so it is added only on
        // the first creation to avoid a second copy.
        if (savedInstanceState == null) {
            GalleryFragment gallery = DialogUtils.addGalleryFragment(this, R.id.fml_list_photo_container, true);
            gallery.setShowBack(true);
            gallery.setMaxCount(getIntent().getIntExtra("KEY_MAX_COUNT", 4));
            gallery.setSelectedPath(getIntent().getStringExtra("IMAGE_PATH"));
            gallery.commit();
        }
    }
}
