/*
 * Models one collage divider line. position is the x of a vertical line or the y of a horizontal
 * one, and moveBy changes only that number, clamped by the far corners of the cells beside it.
 * commit then writes position into the shared corner points, which moves the cells themselves, and
 * recentres the handle between the line's end points. Callers need commit after moveBy to see the
 * cells change.
 */
package photo.engine.lib.draw.collage.grid;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

/**
 * A line shared by neighbouring collage cells; dragging its handle moves the cell corners on it.
 */
public class Divider {
    /** The smallest a cell may get while a divider is dragged, in pixels. */
    public static final float MIN_CELL = 40.0f;

    public boolean locked;
    public final PointF center = new PointF();
    /** 0 for a horizontal line, infinite for a vertical one. */
    public float slope;
    public final boolean vertical;
    public float position;
    /** Corner points on the line, and the far corners of the cells on its low and high side. */
    public final List<PointF> points = new ArrayList<>();
    public final List<PointF> lowSide = new ArrayList<>();
    public final List<PointF> highSide = new ArrayList<>();

    public Divider(boolean vertical, float position) {
        this.vertical = vertical;
        this.position = position;
        slope = vertical ? Float.POSITIVE_INFINITY : 0.0f;
    }

    public boolean isHit(float x, float y, float radius) {
        // Tests a hit on the handle circle around center only, not along the whole line.
        return Math.hypot(x - center.x, y - center.y) <= radius;
    }

    /** Moves the line by delta, keeping every cell beside it at least MIN_CELL wide. */
    public void moveBy(float delta) {
        float low = -Float.MAX_VALUE, high = Float.MAX_VALUE;
        for (PointF point : lowSide) {
            // Each low-side far corner plus MIN_CELL raises the low bound. Far corners at 0 and
            // 100, with a high side at 300, allow 140 to 260, so a line at 200 moved by 100 stops
            // at 260. If the bounds cross, the low bound wins.
            low = Math.max(low, (vertical ? point.x : point.y) + MIN_CELL);
        }
        for (PointF point : highSide) {
            high = Math.min(high, (vertical ? point.x : point.y) - MIN_CELL);
        }
        position = Math.max(low, Math.min(high, position + delta));
    }

    public void commit() {
        float min = Float.MAX_VALUE, max = -Float.MAX_VALUE;
        for (PointF point : points) {
            if (vertical) {
                point.x = position;
            } else {
                point.y = position;
            }
            min = Math.min(min, vertical ? point.y : point.x);
            max = Math.max(max, vertical ? point.y : point.x);
        }
        center.set(vertical ? position : (min + max) / 2, vertical ? (min + max) / 2 : position);
    }
}
