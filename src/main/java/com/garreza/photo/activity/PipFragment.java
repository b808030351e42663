/*
 * Builds a picture-in-picture image from one photo. render draws a blurred copy as the background,
 * then a white border and a smaller sharp copy centred on it, at the output's full source size.
 * The blurred background is computed once and cached until setSourceBitmap gives a new photo. The
 * seek bar changes the inner size and re-renders the preview; apply and close report to the edit
 * listener, which must be set before either button is used.
 */
package com.garreza.photo.activity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;

import app.ui.editor.BlurFragment;
import app.ui.editor.MotionFragment;
import beautyroom.beauty.body.photoeditor.R;

/**
 * Picture in picture: the photo, blurred, fills the background and a smaller sharp copy with a white
 * border sits in the middle. The bar sets the copy's size; apply reports the picture.
 */
public class PipFragment extends Fragment {
    public static final int BACKGROUND_BLUR = 16;

    public MotionFragment.MotionCallback editListener;
    /**
     * Must be set before the view is created, because onCreateView renders the first preview right
     * away.
     */
    public Bitmap sourceBitmap;
    /**
     * Cached blur of sourceBitmap; it is cleared on every new source so a stale blur is never
     * drawn.
     */
    public Bitmap background;
    public ImageView preview;
    /**
     * Percentage of each side that the sharp copy takes, from 10 to the bar's maximum.
     */
    public int sizePercent = 70;

    public void setSourceBitmap(Bitmap sourceBitmap) {
        this.sourceBitmap = sourceBitmap;
        background = null;
    }

    public void setEditListener(MotionFragment.MotionCallback editListener) {
        this.editListener = editListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_pip, container, false);
        preview = root.findViewById(R.id.pip_preview);
        SeekBar sizeBar = root.findViewById(R.id.pip_size_seek_bar);
        sizeBar.setProgress(sizePercent);
        sizeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The floor of 10 keeps the inner copy visible even when the bar is dragged to
                // zero.
                sizePercent = Math.max(10, progress);
                preview.setImageBitmap(render());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        root.findViewById(R.id.btn_pip_apply).setOnClickListener(v -> editListener.onMotionApplied(render()));
        root.findViewById(R.id.btn_pip_close).setOnClickListener(v -> closePip());
        preview.setImageBitmap(render());
        return root;
    }

    /** Back or the close button: the host removes the fragment, nothing is applied. */
    public void closePip() {
        editListener.onMotionDismissed(false);
    }

    public Bitmap render() {
        int width = sourceBitmap.getWidth();
        int height = sourceBitmap.getHeight();
        if (background == null) {
            // The blur is the slow step, so it runs only on the first render after a new source
            // and not on every bar move.
            background = BlurFragment.blur(sourceBitmap, BACKGROUND_BLUR);
        }
        Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        canvas.drawBitmap(background, 0, 0, null);
        // For a 1000x800 photo at 70, the inner rectangle is (150, 120) to (850, 680).
        float scale = sizePercent / 100f;
        // The border is 2% of the shorter side with a floor of 1 pixel: 16 pixels for 1000x800.
        float border = Math.max(1, Math.min(width, height) * 0.02f);
        RectF inner = new RectF((width - width * scale) / 2, (height - height * scale) / 2,
                (width + width * scale) / 2, (height + height * scale) / 2);
        Paint borderPaint = new Paint();
        borderPaint.setColor(Color.WHITE);
        // The white rectangle extends the border width past the inner rectangle on every side and
        // is then mostly covered by the photo, leaving only a white frame.
        canvas.drawRect(inner.left - border, inner.top - border, inner.right + border, inner.bottom + border, borderPaint);
        // Filtering smooths the photo as it is scaled down into the inner rectangle.
        canvas.drawBitmap(sourceBitmap, null, inner, new Paint(Paint.FILTER_BITMAP_FLAG));
        return out;
    }
}
