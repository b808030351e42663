/*
 * Shows the pictures saved by the editors as a grid. onCreate collects the files from the two save
 * folders into one list, sorts it once and hands it to the adapter, which loads thumbnails with
 * Picasso and opens the share screen on a tap. The list is built only in onCreate, so files saved
 * later appear only when the screen is reopened.
 */
package com.garreza.photo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import base.editor.lib.core.photo.utils.io.BrushBitmapLoader;
import beautyroom.beauty.body.photoeditor.R;

/** The collection: the pictures the editors have saved, newest first; a tap opens the share screen on one. */
public class GalleryActivity extends AppCompatActivity {
    private static final int COLUMNS = 3;

    /**
     * Filled once in onCreate and read by the adapter; it is never refreshed while the screen is
     * open.
     */
    private final List<File> pictures = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        findViewById(R.id.btn_collection_back).setOnClickListener(v -> finish());
        // The frame editor saves under the shared storage folder, the collage screen in the app's pictures folder.
        addPictures(new File(Environment.getExternalStorageDirectory() + getString(R.string.directory)));
        addPictures(new File(BrushBitmapLoader.getSavePath(this)));
        // Sorting by last-modified time mixes the two folders into one newest-first order.
        pictures.sort((a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        // The empty text shows only when neither folder had any files.
        findViewById(R.id.txt_collection_empty).setVisibility(pictures.isEmpty() ? View.VISIBLE : View.GONE);
        RecyclerView list = findViewById(R.id.rcv_collection);
        list.setLayoutManager(new GridLayoutManager(this, COLUMNS));
        list.setAdapter(new PictureAdapter());
    }

    private void addPictures(File folder) {
        // listFiles gives null for a missing folder, which just adds nothing; subfolders are
        // skipped and only plain files are listed.
        File[] files = folder.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile()) {
                    pictures.add(file);
                }
            }
        }
    }

    private void openPicture(File picture) {
        Intent intent = new Intent(this, SaveAndShareActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString(SaveAndShareActivity.KEY_CHOOSE, picture.getAbsolutePath());
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private class PictureAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_gallery_photo, parent, false);
            // Screen width divided by the column count makes square cells on a full-width grid: a
            // 1080-pixel screen gives 360-pixel rows.
            item.getLayoutParams().height = parent.getResources().getDisplayMetrics().widthPixels / COLUMNS;
            item.findViewById(R.id.txt_gallery_item_order).setVisibility(View.GONE);
            return new RecyclerView.ViewHolder(item) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            File picture = pictures.get(position);
            // fit() with centerCrop decodes each thumbnail at the cell's size and crops to fill it
            // instead of loading the full picture.
            Picasso.get().load(picture).fit().centerCrop().into((ImageView) holder.itemView.findViewById(R.id.imv_gallery_item));
            // The lambda captures this position's file, so a recycled cell opens whichever picture
            // it was last bound to.
            holder.itemView.setOnClickListener(v -> openPicture(picture));
        }

        @Override
        public int getItemCount() {
            return pictures.size();
        }
    }
}
