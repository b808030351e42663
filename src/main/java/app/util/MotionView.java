/*
 * Shows a picture fitted and centred in the view and turns drags into points in picture pixels
 * through the inverse of the fitting matrix. Touch points go to the outline until cutOut produces
 * croppedBitmap, then to the trail, so croppedBitmap being null is the mode switch that
 * onTouchEvent and onDraw share. drawCopies places the copies on the screen canvas in onDraw and
 * on a full-size copy in getEditedBitmap, using the same picture coordinates for both. reset
 * returns the view to outlining.
 */
package app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The motion tool's picture. The first drag outlines the object, which is cut out; each later drag
 * draws its trail, along which the image count's copies of the object are laid, fading in towards
 * the trail's end. Points are in the picture's own pixels.
 */
public class MotionView extends View {
    private final Bitmap source;
    private final MotionViewListener listener;
    private final Matrix matrix = new Matrix();
    private final Matrix inverse = new Matrix();
    private final ArrayList<Point> outline = new ArrayList<>();
    private final ArrayList<Point> trail = new ArrayList<>();
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint copyPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private Bitmap croppedBitmap;
    private Rect bounds;
    private int imageCount = 5;

    public MotionView(Context context, Bitmap source, MotionViewListener listener) {
        super(context);
        this.source = source;
        this.listener = listener;
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(3f);
        linePaint.setColor(0xFFFFEB3B);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Fit-centre: the smaller ratio keeps the whole picture visible, e.g. a 1000x500 picture
        // in a 500x500 view gets scale 0.5 and is shifted down by (500 - 250) / 2 = 125.
        float scale = Math.min(w / (float) source.getWidth(), h / (float) source.getHeight());
        matrix.setScale(scale, scale);
        matrix.postTranslate((w - source.getWidth() * scale) / 2, (h - source.getHeight() * scale) / 2);
        // The inverse is only set here, so touches before the first layout map through the
        // identity.
        matrix.invert(inverse);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.concat(matrix);
        canvas.drawBitmap(source, 0, 0, null);
        drawCopies(canvas);
        // Before the cut-out the outline being drawn is shown; afterwards only the trail is, as an
        // open polyline.
        canvas.drawPath(toPath(croppedBitmap == null ? outline : trail), linePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float[] p = {event.getX(), event.getY()};
        inverse.mapPoints(p);
        // The list is chosen before cutOut runs, so the last point of an outlining drag still
        // lands in the outline.
        List<Point> points = croppedBitmap == null ? outline : trail;
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            // Each new drag starts its list afresh, so a second outline or trail replaces the
            // previous one.
            points.clear();
        }
        points.add(new Point(Math.round(p[0]), Math.round(p[1])));
        if (action == MotionEvent.ACTION_UP) {
            // A failed cut-out leaves croppedBitmap null, so the listener is not told and the next
            // drag outlines again; after a successful one every trail drag's release notifies it.
            if (croppedBitmap == null) {
                cutOut();
            }
            if (croppedBitmap != null) {
                listener.onEditingEnded();
            }
        }
        invalidate();
        return true;
    }

    /** Cuts the outlined part of the picture, transparent outside the outline. */
    private void cutOut() {
        // Closing the path joins the last point back to the first so the outline fills as one
        // area.
        Path path = toPath(outline);
        path.close();
        RectF area = new RectF();
        path.computeBounds(area, true);
        Rect rect = new Rect();
        area.roundOut(rect);
        // Fewer than three points enclose nothing, and a box wholly outside the picture has
        // nothing to cut; either way the outline is dropped and the mode does not change.
        // intersect also clips the box to the picture.
        if (outline.size() < 3 || !rect.intersect(0, 0, source.getWidth(), source.getHeight())) {
            outline.clear();
            return;
        }
        bounds = rect;
        // The bitmap covers only the clipped box; bounds keeps where that box sits in the picture.
        croppedBitmap = Bitmap.createBitmap(rect.width(), rect.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(croppedBitmap);
        // Shifting by the box's corner lets the path and the picture be drawn in their own picture
        // coordinates.
        canvas.translate(-rect.left, -rect.top);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawPath(path, paint);
        // The filled path is drawn first as a mask; SRC_IN then keeps the picture's pixels only
        // where the mask is, leaving the rest transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(source, 0, 0, paint);
    }

    private void drawCopies(Canvas canvas) {
        if (!isEdited()) {
            return;
        }
        // Copies are offset by each trail point's distance from the first point, so a copy at the
        // start would sit exactly on the original object.
        Point start = trail.get(0);
        for (int i = 1; i <= imageCount; i++) {
            // Copies are spread evenly by index and the last always lands on the final point: with
            // 11 points and a count of 5 they use points 2, 4, 6, 8 and 10. A count of 0 or less
            // draws nothing, as the loop never runs.
            Point p = trail.get(i * (trail.size() - 1) / imageCount);
            // Opacity climbs linearly; for a count of 5 the alphas are 51, 102, 153, 204 and 255.
            copyPaint.setAlpha(255 * i / imageCount);
            canvas.drawBitmap(croppedBitmap, bounds.left + p.x - start.x, bounds.top + p.y - start.y, copyPaint);
        }
    }

    private static Path toPath(List<Point> points) {
        Path path = new Path();
        for (int i = 0; i < points.size(); i++) {
            if (i == 0) {
                path.moveTo(points.get(i).x, points.get(i).y);
            } else {
                path.lineTo(points.get(i).x, points.get(i).y);
            }
        }
        return path;
    }

    public void setImageCount(int count) {
        imageCount = count;
        invalidate();
    }

    /** True once an object is cut out and has a trail. */
    public boolean isEdited() {
        return croppedBitmap != null && trail.size() >= 2;
    }

    /** The picture with the copies drawn in, at the picture's size. */
    public Bitmap getEditedBitmap() {
        // A mutable copy leaves the source untouched; with no edit drawCopies returns early and
        // the plain copy comes back.
        Bitmap edited = source.copy(Bitmap.Config.ARGB_8888, true);
        drawCopies(new Canvas(edited));
        return edited;
    }

    public void reset() {
        outline.clear();
        trail.clear();
        croppedBitmap = null;
        bounds = null;
        invalidate();
    }

    public Bitmap getCroppedBitmap() {
        return croppedBitmap;
    }

    /** The outline, in the picture's pixels. */
    public List<Point> getPointsList() {
        // The live list, not a copy.
        return outline;
    }

    /** The trail, in the picture's pixels. */
    public ArrayList<Point> getListPoint() {
        return trail;
    }

    public int getBoundLeft() {
        // Valid only after a cut-out; bounds is null before it and after reset.
        return bounds.left;
    }

    public int getBoundTop() {
        return bounds.top;
    }

    /** Replaces the cut-out object, e.g. after the cut screen erased parts of it. */
    public void setCroppedBitmap(Bitmap bitmap) {
        // The new bitmap is drawn from the same bounds corner, so its top-left stays where the
        // original cut-out's was.
        croppedBitmap = bitmap;
        invalidate();
    }

    public interface MotionViewListener {
        void onEditingEnded();
    }
}
