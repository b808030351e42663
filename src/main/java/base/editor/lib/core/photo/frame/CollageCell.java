/*
 * Holds a cell rectangle and one photo matrix that maps bitmap pixels to view coordinates; every
 * edit goes through that matrix. Corner points, offset and spacing give bounds; a new photo or new
 * points refit the matrix (fit in free mode, fill in the grid), and most edits end in refresh,
 * which scales and shifts a locked grid photo back over bounds. Hit tests invert or map through
 * the same matrix. rect and transform are the same objects as bounds and matrix, not copies.
 */
package base.editor.lib.core.photo.frame;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.NinePatchDrawable;

import lib.collage.core.data.layout.style.CollageSettings;
import lib.grid.kit.core.model.line.LineSettings;

/**
 * One photo of a collage: its cell (a rectangle of the layout, inset by the spacing) and the
 * photo matrix inside it. In the grid the photo is clipped to the cell; in free mode
 * (scrapbook) it is a whole picture that moves, scales and rotates on its own.
 * <p>
 * {@link #applyScaleType} codes: 0 fit, 1 fill (centre), 2/3 rotate right/left, 4/5 flip
 * horizontally/vertically, 6/7 rotate by -/+ 10 degrees, 8/9 zoom in/out, 10-13 move left, right,
 * up, down. It returns 0, or the limit reached: 1 maximum zoom, 2 minimum zoom, 3 left, 4 right,
 * 5 top, 6 bottom. While the grid is locked the photo keeps covering its cell.
 */
public class CollageCell {
    /**
     * Zoom limits are relative to the fill scale: at most four times it, and at least a quarter of
     * it unless locked.
     */
    public static final float MAX_ZOOM = 4.0f;
    /**
     * Pixels moved per move code, in view coordinates.
     */
    public static final float MOVE_STEP = 10.0f;

    public final RectF bounds = new RectF();
    public final RectF rect = bounds;
    public final Matrix matrix = new Matrix();
    public final Matrix transform = matrix;
    /** The cell's corner points in collage coordinates; dividers move them. */
    public PointF[] pivot;
    public float rotation;

    private Bitmap bitmap;
    /**
     * Per edge in left, top, right, bottom order: true takes the whole spacing, false half.
     */
    private boolean[] flags;
    /**
     * Added to the corner points to place the cell in view coordinates.
     */
    private int offsetX;
    private int offsetY;
    private final boolean free;
    /**
     * The last lock state passed in; refresh() without an argument reuses it.
     */
    private boolean locked;
    private float spacing;
    private float cornerRadius;
    /**
     * Set alike by setInteractive and setVisible; when false the free-mode frame and icons are not
     * drawn.
     */
    private boolean handlesShown = true;
    private final Bitmap deleteIcon;
    private final Bitmap zoomIcon;
    private NinePatchDrawable borderDrawable;
    private final Path path = new Path();
    private final Path photoPath = new Path();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Reused by getScale so reading the scale allocates nothing.
     */
    private final float[] values = new float[9];

    public CollageCell(PointF[] points, Bitmap bitmap, boolean[] flags, int offsetX, int offsetY, boolean free, int index,
                       boolean fill, Bitmap deleteIcon, Bitmap zoomIcon, int viewWidth, boolean shaped, int borderWidth,
                       int width, int height, boolean locked) {
        this(points, bitmap, flags, offsetX, offsetY, free, index, fill, deleteIcon, zoomIcon, viewWidth, 1, shaped, width,
                height, locked);
    }

    public CollageCell(PointF[] points, Bitmap bitmap, boolean[] flags, int offsetX, int offsetY, boolean free, int index,
                       boolean fill, Bitmap deleteIcon, Bitmap zoomIcon, int viewWidth, int touchMode, boolean shaped,
                       int width, int height, boolean locked) {
        this.free = free;
        this.deleteIcon = deleteIcon;
        this.zoomIcon = zoomIcon;
        linePaint.setStyle(Paint.Style.STROKE);
        // The cell is laid out before the photo is set, because setBitmap fits the photo to
        // bounds.
        rebuild(points, flags, offsetX, offsetY, free, index, width, height, locked);
        setBitmap(bitmap, false, locked);
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    /** Sets the photo; it is refitted to the cell unless keepMatrix. */
    public void setBitmap(Bitmap bitmap, boolean keepMatrix, boolean locked) {
        this.bitmap = bitmap;
        // CLAMP repeats edge pixels beyond the bitmap; the grid draw clips to the photo so that
        // smear never shows.
        paint.setShader(bitmap == null ? null : new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        if (!keepMatrix) {
            // Free photos start fitted whole; grid photos start filling their cell.
            applyScaleType(free ? 0 : 1, locked);
        }
    }

    public void rebuild(PointF[] points, boolean[] flags, int offsetX, int offsetY, boolean free, int index, int width,
                        int height, boolean locked) {
        this.flags = flags;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        // Flags and offsets are stored before update because layoutCell reads them.
        update(points, locked);
    }

    /** Takes new corner points and refits the photo to the changed cell. */
    public void update(PointF[] points, boolean locked) {
        pivot = points;
        layoutCell();
        // Without a photo only the cell changes; with one it is refitted, so any earlier zoom,
        // turn or move is lost.
        if (bitmap != null) {
            applyScaleType(free ? 0 : 1, locked);
        }
    }

    /** Spacing between the cells; an edge on the outer frame gets the whole spacing, an inner edge half. */
    public void setSpacing(float spacing, int width, int height) {
        this.spacing = spacing;
        // Only the cell is recomputed; the photo matrix stays as it was.
        layoutCell();
    }

    public void setCornerRadius(float radius) {
        cornerRadius = radius;
        // CornerPathEffect rounds the cell path when it is filled; a radius of 0 or less keeps
        // square corners.
        paint.setPathEffect(radius > 0 ? new CornerPathEffect(radius) : null);
        // The cell line shares the effect, so its corners match the photo's.
        linePaint.setPathEffect(paint.getPathEffect());
    }

    private void layoutCell() {
        // Bounding box of the corner points, e.g. corners (0,0), (100,0), (100,50), (0,50) give
        // 0..100 by 0..50.
        float left = Float.MAX_VALUE, top = Float.MAX_VALUE, right = -Float.MAX_VALUE, bottom = -Float.MAX_VALUE;
        for (PointF point : pivot) {
            left = Math.min(left, point.x);
            top = Math.min(top, point.y);
            right = Math.max(right, point.x);
            bottom = Math.max(bottom, point.y);
        }
        float[] inset = new float[4];
        for (int edge = 0; edge < 4; edge++) {
            // With spacing 8, an edge flagged true is inset 8 and one flagged false 4; null flags
            // inset every edge by 8.
            inset[edge] = flags != null && !flags[edge] ? spacing / 2 : spacing;
        }
        // With offset (10, 20) and flags {true, false, false, true}, that box becomes left 18, top
        // 24, right 106, bottom 62.
        bounds.set(offsetX + left + inset[0], offsetY + top + inset[1], offsetX + right - inset[2], offsetY + bottom - inset[3]);
        path.reset();
        // Only the bounding box of the corners is kept, so the cell path is always a plain
        // rectangle.
        path.addRect(bounds, Path.Direction.CW);
    }

    public int applyScaleType(int type, boolean locked) {
        this.locked = locked;
        if (bitmap == null) {
            return 0;
        }
        float centerX = bounds.centerX(), centerY = bounds.centerY();
        // fill is the scale at which the photo covers the cell: a 400x400 photo in a 200x100 cell
        // gets fill 0.5 and fit 0.25.
        float fill = Math.max(bounds.width() / bitmap.getWidth(), bounds.height() / bitmap.getHeight());
        switch (type) {
            case 0:
            case 1:
                float scale = type == 1 ? fill : Math.min(bounds.width() / bitmap.getWidth(), bounds.height() / bitmap.getHeight());
                matrix.setScale(scale, scale);
                // Centres the scaled photo on the cell; at scale 0.5 that photo is 200x200 and
                // overhangs the cell by 50 above and below.
                matrix.postTranslate(centerX - bitmap.getWidth() * scale / 2, centerY - bitmap.getHeight() * scale / 2);
                // Fitting discards any earlier turn, flip, zoom or move.
                rotation = 0;
                break;
            case 2: case 3: case 6: case 7:
                rotate(type == 2 ? 90 : type == 3 ? -90 : type == 6 ? -10 : 10);
                break;
            case 4:
            case 5:
                // A flip is a negative scale about the cell centre, so it mirrors the photo in
                // place.
                matrix.postScale(type == 4 ? -1 : 1, type == 5 ? -1 : 1, centerX, centerY);
                break;
            case 8:
            case 9:
                float zoom = type == 8 ? 1.1f : 1 / 1.1f;
                // getScale ignores rotation, so the limits hold at any angle; with fill 0.5 a zoom
                // in from 1.9 to 2.09 passes 0.5 × 4 = 2 and is refused with 1, leaving the matrix
                // unchanged.
                float next = getScale() * zoom;
                if (type == 8 && next > fill * MAX_ZOOM) {
                    return 1;
                }
                // Locked, zooming out stops at fill so the photo can still cover the cell;
                // unlocked it may shrink to fill / 4.
                if (type == 9 && next < (locked ? fill : fill / MAX_ZOOM)) {
                    return 2;
                }
                matrix.postScale(zoom, zoom, centerX, centerY);
                break;
            default:
                // mapRect gives the axis-aligned box around the photo, so for a turned photo the
                // edge test is on that box.
                RectF photo = mappedPhoto();
                float dx = type == 10 ? -MOVE_STEP : type == 11 ? MOVE_STEP : 0;
                float dy = type == 12 ? -MOVE_STEP : type == 13 ? MOVE_STEP : 0;
                // Locked, the photo may not uncover its cell: a move past an edge is refused.
                if (locked && (photo.right + dx < bounds.right || photo.left + dx > bounds.left
                        || photo.bottom + dy < bounds.bottom || photo.top + dy > bounds.top)) {
                    // Move codes 10 to 13 become limits 3 to 6 by subtracting 7.
                    return type - 7;
                }
                matrix.postTranslate(dx, dy);
        }
        // Every accepted change ends here, so a locked cell is pulled back over its bounds after
        // turns and flips too.
        refresh(locked);
        return 0;
    }

    private RectF mappedPhoto() {
        RectF photo = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        matrix.mapRect(photo);
        return photo;
    }

    /** While locked, pulls the photo back so that it covers the cell again. */
    public void refresh(boolean locked) {
        this.locked = locked;
        // Unlocked cells, free photos and cells without a photo are never corrected.
        if (!locked || free || bitmap == null) {
            return;
        }
        RectF photo = mappedPhoto();
        if (photo.width() < bounds.width() || photo.height() < bounds.height()) {
            // Grows the photo by the larger shortfall about the cell centre: a 180x120 box over a
            // 200x100 cell gets max(1.11, 0.83) = 1.11 and becomes 200x133.
            float scale = Math.max(bounds.width() / photo.width(), bounds.height() / photo.height());
            matrix.postScale(scale, scale, bounds.centerX(), bounds.centerY());
            photo = mappedPhoto();
        }
        // Shifts only as far as closes a gap, e.g. a left of 15 against a cell left of 10 gives dx
        // = -5; after the scale-up the box cannot fall short on both sides at once.
        float dx = photo.left > bounds.left ? bounds.left - photo.left : photo.right < bounds.right ? bounds.right - photo.right : 0;
        float dy = photo.top > bounds.top ? bounds.top - photo.top : photo.bottom < bounds.bottom ? bounds.bottom - photo.bottom : 0;
        matrix.postTranslate(dx, dy);
    }

    public void refresh() {
        refresh(locked);
    }

    public void translate(float dx, float dy, boolean locked) {
        // The move is applied first and then corrected, so on a locked cell a drag is clamped at
        // the edges rather than refused.
        matrix.postTranslate(dx, dy);
        refresh(locked);
    }

    public void scale(float scaleX, float scaleY) {
        // Pivots on the photo's own centre; scaleAround takes any pivot.
        float[] center = getCenter();
        scaleAround(scaleX, scaleY, center[0], center[1]);
    }

    public void scaleAround(float scaleX, float scaleY, float pivotX, float pivotY) {
        // Unlike codes 8 and 9 no zoom limits apply here, only refresh's cover rule.
        matrix.postScale(scaleX, scaleY, pivotX, pivotY);
        refresh(locked);
    }

    public void rotate(float degrees) {
        // Free photos turn about their own centre, grid photos about the cell centre.
        float[] center = free ? getCenter() : new float[]{bounds.centerX(), bounds.centerY()};
        matrix.postRotate(degrees, center[0], center[1]);
        // A running total, reset only by the fit codes 0 and 1 and never wrapped to 360.
        rotation += degrees;
        refresh(locked);
    }

    /** Centre of the photo in view coordinates. */
    public float[] getCenter() {
        // Needs a photo: the bitmap's size is read without a null check.
        float[] center = {bitmap.getWidth() / 2f, bitmap.getHeight() / 2f};
        matrix.mapPoints(center);
        return center;
    }

    public float getScale() {
        matrix.getValues(values);
        // A magnitude that survives rotation: scale 2 turned 90 degrees has scaleX 0 and skewY 2,
        // and hypot gives 2; a flip's negative scale also comes out positive.
        return (float) Math.hypot(values[Matrix.MSCALE_X], values[Matrix.MSKEW_Y]);
    }

    public void getMatrixValues(float[] target) {
        matrix.getValues(target);
    }

    public void setInteractive(boolean interactive, boolean locked) {
        this.locked = locked;
        handlesShown = interactive;
    }

    public void setVisible(boolean visible, boolean locked) {
        this.locked = locked;
        handlesShown = visible;
    }

    public void setBorderDrawable(NinePatchDrawable drawable) {
        borderDrawable = drawable;
    }

    /** Free mode: whether the point is on the (rotated) photo. */
    public boolean contains(float x, float y) {
        Matrix inverse = new Matrix();
        // Maps the touch back into bitmap pixels, so the test follows turns, scale and flips
        // exactly rather than a bounding box.
        matrix.invert(inverse);
        float[] point = {x, y};
        inverse.mapPoints(point);
        return bitmap != null && point[0] >= 0 && point[1] >= 0 && point[0] <= bitmap.getWidth() && point[1] <= bitmap.getHeight();
    }

    private boolean nearCorner(float x, float y, float cornerX, float cornerY, Bitmap icon) {
        float[] corner = {cornerX, cornerY};
        matrix.mapPoints(corner);
        // The touch radius is the icon's larger side, or 48 px without an icon, measured from the
        // mapped corner in view coordinates.
        float reach = icon != null ? Math.max(icon.getWidth(), icon.getHeight()) : 48;
        return Math.hypot(x - corner[0], y - corner[1]) <= reach;
    }

    /** The zoom icon sits on the photo's bottom-right corner. */
    public boolean hitsRotateHandle(float x, float y) {
        // The same corner on which the free-mode draw centres the zoom icon.
        return bitmap != null && nearCorner(x, y, bitmap.getWidth(), bitmap.getHeight(), zoomIcon);
    }

    /** The action (delete) icon sits on the photo's top-left corner. */
    public boolean hitsActionHandle(float x, float y) {
        return bitmap != null && nearCorner(x, y, 0, 0, deleteIcon);
    }

    /** Grid cell: the photo clipped to the cell, then the cell line. Where a fitted photo leaves the cell, the background shows. */
    public void draw(Canvas canvas, int width, int height, int saveLayer, boolean selected, boolean export, boolean single) {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        // The shader samples the photo through the photo matrix, so filling the cell path shows
        // the photo as placed.
        paint.getShader().setLocalMatrix(matrix);
        photoPath.reset();
        photoPath.addRect(0, 0, bitmap.getWidth(), bitmap.getHeight(), Path.Direction.CW);
        photoPath.transform(matrix);
        canvas.save();
        // Clipping to the mapped photo keeps CLAMP's stretched edge pixels out of the cell where a
        // fitted or moved photo leaves gaps.
        canvas.clipPath(photoPath);
        canvas.drawPath(path, paint);
        canvas.restore();
        // Line width and colour come from shared static settings, so every cell draws the same
        // line.
        if (CollageSettings.borderWidth > 0) {
            linePaint.setColor(LineSettings.color);
            linePaint.setStrokeWidth(CollageSettings.borderWidth);
            canvas.drawPath(path, linePaint);
        }
    }

    /** Free mode: the whole photo with its shadow, and when selected its frame and icons. */
    public void draw(Canvas canvas, int width, int height, boolean selected, boolean snapped) {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        canvas.save();
        canvas.concat(matrix);
        if (borderDrawable != null) {
            // The nine-patch reaches 12 bitmap pixels past each edge under the matrix, so the
            // shadow scales and turns with the photo.
            borderDrawable.setBounds(-12, -12, bitmap.getWidth() + 12, bitmap.getHeight() + 12);
            borderDrawable.draw(canvas);
        }
        canvas.drawBitmap(bitmap, 0, 0, paint);
        canvas.restore();
        if (selected && handlesShown) {
            float[] corners = {0, 0, bitmap.getWidth(), 0, bitmap.getWidth(), bitmap.getHeight(), 0, bitmap.getHeight()};
            // Corners in order top-left, top-right, bottom-right, bottom-left, mapped to view
            // coordinates.
            matrix.mapPoints(corners);
            linePaint.setColor(snapped ? Color.GREEN : Color.WHITE);
            linePaint.setStrokeWidth(3);
            for (int i = 0; i < 8; i += 2) {
                // The index wraps mod 8, so the last line runs from the bottom-left corner back to
                // the top-left.
                canvas.drawLine(corners[i], corners[i + 1], corners[(i + 2) % 8], corners[(i + 3) % 8], linePaint);
            }
            if (deleteIcon != null) {
                // Icons are centred on the mapped top-left and bottom-right corners, matching the
                // hit tests.
                canvas.drawBitmap(deleteIcon, corners[0] - deleteIcon.getWidth() / 2f, corners[1] - deleteIcon.getHeight() / 2f, null);
            }
            if (zoomIcon != null) {
                canvas.drawBitmap(zoomIcon, corners[4] - zoomIcon.getWidth() / 2f, corners[5] - zoomIcon.getHeight() / 2f, null);
            }
        }
    }

    public void release() {
        // Drops the references without recycling the bitmap; later draws return early because
        // bitmap is null.
        paint.setShader(null);
        bitmap = null;
    }
}
