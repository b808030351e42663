/*
 * Runs the cut-out screen. onCreate loads the picture (a caller's path first, then the private
 * temp file), builds a CutView over it and attaches a CutEraserFragment that drives that view. The
 * done button then chooses where the cut goes based on the "from" extra: back through the temp
 * file as an activity result, or saved to shared storage, possibly over a background, and passed
 * to SaveAndShareActivity.
 */
package com.garreza.photo.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Environment;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

import app.ui.editor.CutEraserFragment;
import app.ui.editor.util.AppUtils;
import app.ui.view.eraser.CutView;
import beautyroom.beauty.body.photoeditor.R;

/**
 * The cut-out screen. It opens the picture its caller names ("path" turned by "orientationImage",
 * otherwise the private file tmp191119), lets the user erase it on a CutView driven by
 * CutEraserFragment, and on done either hands the cut back through tmp191119 (frame editor, from
 * -2; motion tool, from 999) or saves it and opens SaveAndShareActivity (home flows; from -3 first
 * puts it on a background). Back discards.
 */
public class CutActivity extends AppCompatActivity {
    public static final String TEMP_FILE = "tmp191119";

    /**
     * The caller's "from" code, read once in onCreate; done() uses only -2, 999 and -3, and every
     * other value, 0 included, takes the save-and-share path.
     */
    public int from;
    public CutView cutView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cut);
        from = getIntent().getIntExtra("from", 0);
        Bitmap picture = loadPicture();
        // Without a decodable picture there is nothing to erase, so the screen closes before any
        // view or fragment is built.
        if (picture == null) {
            finish();
            return;
        }
        cutView = new CutView(this, picture);
        ((FrameLayout) findViewById(R.id.cut_view_container)).addView(cutView);

        CutEraserFragment panel = CutEraserFragment.newInstance(20, 100);
        // The same CutView both takes the panel's input and acts as its callback, so the panel
        // needs no other link to the view.
        panel.setListener(cutView);
        panel.setCallback(cutView);
        getSupportFragmentManager().beginTransaction().add(R.id.cut_eraser_fragment_container, panel).commit();

        findViewById(R.id.btn_cut_back).setOnClickListener(v -> onBackPressed());
        findViewById(R.id.btn_cut_done).setOnClickListener(v -> done());
        // The panel swaps its eraser and redraw actions on this broadcast.
        findViewById(R.id.btn_cut_swap).setOnClickListener(v -> {
            v.setSelected(!v.isSelected());
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("toggle-broadcastintent").putExtra("isToggle", v.isSelected()));
        });
    }

    private Bitmap loadPicture() {
        // A caller's path takes precedence; the temp file is read only when no "path" extra was
        // sent, which is how editors hand a picture in.
        String path = getIntent().getStringExtra("path");
        if (path != null) {
            return AppUtils.rotateBitmap(decode(new File(path)), path, getIntent().getIntExtra("orientationImage", 0));
        }
        return decode(getFileStreamPath(TEMP_FILE));
    }

    private static Bitmap decode(File file) {
        try (InputStream in = new FileInputStream(file)) {
            // Returns null both when reading fails and when the stream does not decode, so callers
            // need only a null check.
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public void done() {
        Bitmap cut = cutView.getBitmap();
        // These callers expect the cut back in the same private temp file they wrote, so it is
        // overwritten as a PNG to keep transparency and the caller reads it after RESULT_OK.
        if (from == -2 || from == 999) {
            try (OutputStream out = openFileOutput(TEMP_FILE, MODE_PRIVATE)) {
                cut.compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (IOException e) {
                e.printStackTrace();
            }
            setResult(RESULT_OK, new Intent());
            finish();
            return;
        }
        if (from == -3) {
            // Only -3 fills the transparent areas; other home flows save the cut with its
            // transparency.
            cut = putOnBackground(cut);
        }
        Intent intent = new Intent(this, SaveAndShareActivity.class);
        intent.putExtra(SaveAndShareActivity.KEY_CHOOSE, save(cut));
        startActivity(intent);
        // The screen is finished after starting the share screen, so going back from there skips
        // the cut screen.
        finish();
    }

    /** Draws the cut over the shop item's background (files/bg/<package>/), else the first bundled one (assets cut/). */
    private Bitmap putOnBackground(Bitmap cut) {
        Bitmap background = null;
        if (getIntent().getBooleanExtra("shop", false)) {
            // Shop backgrounds live under the app's files folder in a folder named by the
            // "package" extra; listFiles gives null when that folder is missing.
            File[] files = new File(getFilesDir(), "bg/" + getIntent().getStringExtra("package")).listFiles();
            if (files != null) {
                // Sorting by name makes the choice stable; the loop stops at the first file that
                // decodes and skips any that do not.
                Arrays.sort(files);
                for (int i = 0; i < files.length && background == null; i++) {
                    background = decode(files[i]);
                }
            }
        }
        if (background == null) {
            try {
                // The first folder's first file.
                String path = "cut/" + getAssets().list("cut")[0];
                // The nested lists take the first entry of the first subfolder of the cut assets;
                // an empty folder gives an array index error, caught below.
                try (InputStream in = getAssets().open(path + "/" + getAssets().list(path)[0])) {
                    background = BitmapFactory.decodeStream(in);
                }
            } catch (IOException | ArrayIndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }
        // The result always has the cut's size; with no background found it stays transparent
        // under the cut.
        Bitmap result = Bitmap.createBitmap(cut.getWidth(), cut.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        if (background != null) {
            // A null source rectangle takes the whole background and stretches it to the cut's
            // size, so its aspect ratio is not kept.
            canvas.drawBitmap(background, null, new Rect(0, 0, cut.getWidth(), cut.getHeight()), null);
        }
        canvas.drawBitmap(cut, 0, 0, null);
        return result;
    }

    /** Saves as PNG (the cut is transparent) where the editors save pictures; returns the path. */
    private String save(Bitmap bitmap) {
        // The timestamp in the name keeps repeated saves from overwriting each other.
        String path = Environment.getExternalStorageDirectory().toString() + getString(R.string.directory)
                + System.currentTimeMillis() + ".png";
        File file = new File(path);
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The media scan lets gallery apps list the new file.
        MediaScannerConnection.scanFile(this, new String[]{path}, null, null);
        return path;
    }
}
