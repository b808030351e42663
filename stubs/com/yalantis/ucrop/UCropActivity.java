/*
 * Stand-in for uCrop's crop screen (see UCrop): shows the picture; a drag marks the part to keep;
 * "Crop" writes that part (all of it without a drag) as JPEG to the output file Uri and returns it.
 */
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class UCropActivity extends Activity {
    public Bitmap picture;
    public CropArea cropArea;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setStatusBarColor(getIntent().getIntExtra(UCrop.EXTRA_STATUS_BAR_COLOR, Color.BLACK));
        try (InputStream in = getContentResolver().openInputStream(getIntent().getParcelableExtra(UCrop.EXTRA_INPUT_URI))) {
            picture = BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            picture = null;
        }
        if (picture == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        cropArea = new CropArea();
        root.addView(cropArea, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        Button crop = new Button(this);
        crop.setText("Crop");
        crop.setOnClickListener(v -> crop());
        root.addView(crop);
        setContentView(root);
    }

    /** Writes the kept part to the output Uri and finishes with RESULT_OK (RESULT_CANCELED when it cannot be written). */
    public void crop() {
        Rect keep = cropArea.selection();
        Bitmap cropped = Bitmap.createBitmap(picture, keep.left, keep.top, keep.width(), keep.height());
        Uri output = getIntent().getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        try (OutputStream out = new FileOutputStream(output.getPath())) {
            cropped.compress(Bitmap.CompressFormat.JPEG, 95, out);
            // Only the output Uri goes back here. uCrop's own result also carries the crop's
            // aspect ratio, size and offsets as extras.
            setResult(RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output).setData(output));
        } catch (Exception e) {
            // A failed write ends with RESULT_CANCELED in this stub. uCrop itself returns
            // UCrop.RESULT_ERROR with the error in an extra.
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    /** The picture fitted into the view, with the dragged rectangle drawn over it. */
    public class CropArea extends View {
        public final RectF drag = new RectF();
        public final Paint paint = new Paint();

        public CropArea() {
            super(UCropActivity.this);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(4);
            paint.setColor(Color.YELLOW);
        }

        public float scale() {
            return Math.min((float) Math.max(1, getWidth()) / picture.getWidth(), (float) Math.max(1, getHeight()) / picture.getHeight());
        }

        /** The dragged rectangle in picture pixels, inside the picture; the whole picture when nothing was dragged. */
        public Rect selection() {
            float s = scale();
            Rect r = new Rect((int) (Math.min(drag.left, drag.right) / s), (int) (Math.min(drag.top, drag.bottom) / s),
                    (int) (Math.max(drag.left, drag.right) / s), (int) (Math.max(drag.top, drag.bottom) / s));
            if (!r.intersect(0, 0, picture.getWidth(), picture.getHeight()) || r.width() < 1 || r.height() < 1) {
                return new Rect(0, 0, picture.getWidth(), picture.getHeight());
            }
            return r;
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                drag.set(event.getX(), event.getY(), event.getX(), event.getY());
            } else {
                drag.right = event.getX();
                drag.bottom = event.getY();
            }
            invalidate();
            return true;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float s = scale();
            canvas.drawBitmap(picture, null, new RectF(0, 0, picture.getWidth() * s, picture.getHeight() * s), null);
            canvas.drawRect(drag, paint);
        }
    }
}
