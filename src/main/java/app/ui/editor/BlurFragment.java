/*
 * Builds a base picture and an effect layer for the mode in its arguments and hands them to a
 * BrushView, which draws the layer over the base only where its mask is painted. The size bar and
 * the two buttons set BrushView fields directly. Done passes the composited bitmap to the
 * listener, and close asks it to exit. bitmap, afterBitmap or sticker must be set before the view
 * is created.
 */
package app.ui.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;

import beautyroom.beauty.body.photoeditor.R;
import photo.editor.core.view.sticker.StickerView;

/**
 * Brushes an effect layer onto a picture: "blur" paints a blurred copy, "colorSplash" paints the
 * colours back onto a grey copy, "effect" starts fully covered by the given after-bitmap and the
 * brush erases it, "eraser_sticker" erases a sticker's own pixels. Done reports the result.
 */
public class BlurFragment extends Fragment {
    /**
     * Argument key for the mode; when the arguments or the key are missing, the mode is "blur".
     */
    public static final String ARG_TAG = "blur_tag";
    public static final int BLUR_RADIUS = 12;

    public interface BlurListener {
        void onBitmapSelected(Bitmap bitmap);

        void onExitRequested(boolean hasChange);
    }

    public BlurListener listener;
    public Bitmap bitmap;
    public Bitmap afterBitmap;
    public StickerView sticker;
    public float offsetX;
    public float offsetY;
    public BrushView brushView;
    public SeekBar sizeBar;

    public static BlurFragment newInstance(String tag) {
        BlurFragment fragment = new BlurFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TAG, tag);
        fragment.setArguments(args);
        return fragment;
    }

    public String getMode() {
        return getArguments() == null ? "blur" : getArguments().getString(ARG_TAG, "blur");
    }

    public void setListener(BlurListener listener) {
        this.listener = listener;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setAfterBitmap(Bitmap afterBitmap) {
        this.afterBitmap = afterBitmap;
    }

    /** The sticker the "eraser_sticker" mode erases, when no bitmap is given. */
    public void setSticker(StickerView sticker) {
        this.sticker = sticker;
    }

    public void setOffset(float offsetX, float offsetY) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_blur, container, false);
        String mode = getMode();
        Bitmap base = bitmap;
        Bitmap layer;
        // covered means the mask starts full, so the layer shows everywhere and the erase tool is
        // the one selected at first.
        boolean covered = false;
        if ("colorSplash".equalsIgnoreCase(mode)) {
            // Colour splash shows a grey copy with the original as the layer, so brushing brings
            // the colours back.
            base = grey(bitmap);
            layer = bitmap;
        } else if ("eraser_sticker".equalsIgnoreCase(mode)) {
            layer = bitmap != null ? bitmap : sticker.getSavedStickerBitmap();
            // The base is a transparent bitmap of the layer's size, so erasing the mask leaves
            // transparent pixels in the result.
            base = Bitmap.createBitmap(layer.getWidth(), layer.getHeight(), Bitmap.Config.ARGB_8888);
            covered = true;
        } else if (afterBitmap != null) {
            layer = afterBitmap;
            covered = true;
        } else {
            layer = blur(bitmap, BLUR_RADIUS);
        }
        brushView = new BrushView(getContext(), base, layer, covered);
        ((FrameLayout) root.findViewById(R.id.blur_canvas_container)).addView(brushView);
        sizeBar = root.findViewById(R.id.seekbar_blur_brush_size);
        sizeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Sizes start at 5 for progress 0, so a bar at 35 gives a 40-pixel brush as
                // measured on screen.
                brushView.brushSize = 5 + progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        View brushButton = root.findViewById(R.id.btn_blur_brush);
        View eraseButton = root.findViewById(R.id.btn_blur_erase);
        brushButton.setSelected(!covered);
        eraseButton.setSelected(covered);
        brushView.erasing = covered;
        brushButton.setOnClickListener(v -> {
            brushView.erasing = false;
            brushButton.setSelected(true);
            eraseButton.setSelected(false);
        });
        eraseButton.setOnClickListener(v -> {
            brushView.erasing = true;
            brushButton.setSelected(false);
            eraseButton.setSelected(true);
        });
        // Each press builds a new full-size bitmap; the listener must be set before done or close
        // is pressed.
        root.findViewById(R.id.btn_blur_done).setOnClickListener(v -> listener.onBitmapSelected(brushView.getResult()));
        root.findViewById(R.id.btn_blur_close).setOnClickListener(v -> requestExit());
        return root;
    }

    /** Asks the host to close; it is told whether anything was brushed. */
    public void requestExit() {
        // brushView is null until the view is created, which counts as no change.
        listener.onExitRequested(brushView != null && brushView.changed);
    }

    /**
     * A soft blur of the whole bitmap, same size: shrunk by the radius and scaled back with
     * filtering. Radius 1 or less gives an unchanged copy.
     */
    public static Bitmap blur(Bitmap bitmap, int radius) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (radius <= 1) {
            return bitmap.copy(Bitmap.Config.ARGB_8888, true);
        }
        // Radius 12 shrinks a 1200x800 picture to 100x66 and scales it back up, smoothing away
        // detail smaller than about 12 pixels.
        Bitmap small = Bitmap.createScaledBitmap(bitmap, Math.max(1, width / radius), Math.max(1, height / radius), true);
        return Bitmap.createScaledBitmap(small, width, height, true).copy(Bitmap.Config.ARGB_8888, true);
    }

    public static Bitmap grey(Bitmap source) {
        Bitmap out = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        new Canvas(out).drawBitmap(source, 0, 0, paint);
        return out;
    }

    /**
     * Shows the base with the layer drawn where the mask is painted; a touch stroke paints (or
     * erases) the mask, in bitmap pixels.
     */
    public static class BrushView extends View {
        public final Bitmap base;
        public final Bitmap layer;
        public final Bitmap mask;
        public final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        public final Paint layerPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
        public final Matrix toView = new Matrix();
        public final Matrix toBitmap = new Matrix();
        public final Path path = new Path();
        public float brushSize = 40;
        public boolean erasing;
        public boolean changed;

        public BrushView(Context context, Bitmap base, Bitmap layer, boolean covered) {
            super(context);
            this.base = base;
            this.layer = layer;
            // The mask has the base's size and starts transparent, so nothing of the layer shows
            // until it is painted; covered fills it with opaque black instead.
            mask = Bitmap.createBitmap(base.getWidth(), base.getHeight(), Bitmap.Config.ARGB_8888);
            if (covered) {
                mask.eraseColor(Color.BLACK);
            }
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setStrokeCap(Paint.Cap.ROUND);
            strokePaint.setStrokeJoin(Paint.Join.ROUND);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            // Fits the base inside the view and centres it: a 1000x500 base in a 500x500 view is
            // scaled by 0.5 and moved down 125 pixels.
            float scale = Math.min(w / (float) base.getWidth(), h / (float) base.getHeight());
            toView.setScale(scale, scale);
            toView.postTranslate((w - base.getWidth() * scale) / 2, (h - base.getHeight() * scale) / 2);
            // The inverse maps touches back into bitmap pixels; both matrices stay identity until
            // the first size change.
            toView.invert(toBitmap);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.save();
            canvas.concat(toView);
            drawComposite(canvas);
            canvas.restore();
        }

        public void drawComposite(Canvas canvas) {
            canvas.drawBitmap(base, 0, 0, null);
            // An offscreen layer is needed so that SRC_IN keeps the effect layer only where the
            // mask has alpha, without affecting the base already drawn.
            int layerId = canvas.saveLayer(0, 0, base.getWidth(), base.getHeight(), null);
            canvas.drawBitmap(mask, 0, 0, null);
            layerPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            // The layer is stretched to the base's size, so a layer of another size still lines up
            // with the mask.
            canvas.drawBitmap(layer, null, new android.graphics.Rect(0, 0, base.getWidth(), base.getHeight()), layerPaint);
            canvas.restoreToCount(layerId);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            float[] p = {event.getX(), event.getY()};
            toBitmap.mapPoints(p);
            // Down starts a new path with a tiny segment, so a tap on its own paints a round dot.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                path.reset();
                path.moveTo(p[0], p[1]);
                path.lineTo(p[0] + 0.1f, p[1]);
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                path.lineTo(p[0], p[1]);
            } else {
                return true;
            }
            // mapRadius(1) converts one view pixel into bitmap pixels, so at a view scale of 0.5 a
            // 40 brush is 80 bitmap pixels wide.
            strokePaint.setStrokeWidth(brushSize * toBitmap.mapRadius(1));
            // CLEAR removes mask pixels and hides the layer again; when painting, the opaque
            // colour shows the layer fully.
            strokePaint.setXfermode(erasing ? new PorterDuffXfermode(PorterDuff.Mode.CLEAR) : null);
            strokePaint.setColor(Color.BLACK);
            new Canvas(mask).drawPath(path, strokePaint);
            changed = true;
            invalidate();
            return true;
        }

        public Bitmap getResult() {
            Bitmap out = Bitmap.createBitmap(base.getWidth(), base.getHeight(), Bitmap.Config.ARGB_8888);
            // Draws the same composite without the view matrix, so the result has the base's size.
            drawComposite(new Canvas(out));
            return out;
        }
    }
}
