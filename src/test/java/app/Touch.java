/*
 * Drives Robolectric tests through real touch dispatch. Every tap, stroke and swipe goes to the
 * root view's dispatchTouchEvent at window coordinates, so views on top can take it as they would
 * on a device. settle and screen advance the main looper's clock and draw frames by hand, so
 * animations and scrolling finish between steps. reaches wraps a view's touch listener to learn
 * whether a tap arrived, and the tap helpers assert on that.
 */
package app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** A finger on the screen: touches go to the window's decor view at the views' places, as a display delivers them. */
public final class Touch {
    private Touch() {
    }

    public static void idle() {
        // Runs the tasks already due on the main looper without moving its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Time for what moves on the screen to come to rest, and a frame of it drawn, as a display does. */
    public static void settle(View window) {
        // Advances 300 ms of looper time, then draws one frame.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        frame(window);
    }

    /** The screen once what moves has come to rest: a first frame starts the animations, a later one ends them, the last shows the list drawn plain again. */
    public static Bitmap screen(View window) {
        settle(window);
        // Only the final frame is returned; the earlier ones are drawn for their effect on running
        // animations.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        frame(window);
        idle();
        return frame(window);
    }

    /** A frame drawn at the clock's time, as a display draws it; animations run by that time. */
    private static Bitmap frame(View window) {
        // View drawing reads the frame time from mAttachInfo, so setting it to the looper clock
        // lets animations advance to that time in this draw.
        ReflectionHelpers.setField(ReflectionHelpers.getField(window, "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis());
        Bitmap frame = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(frame));
        return frame;
    }

    /** Idles until done, for work on other threads; fails after ten seconds. */
    public static void await(BooleanSupplier done) {
        // Uses the wall clock, not the looper's, so the ten seconds are real time while other
        // threads work; each pass also runs the main-thread tasks that are due.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static void click(android.app.Activity activity, int id) {
        tap(activity.findViewById(id));
    }

    /** A finger tap on the shown view, which must reach it. */
    public static void tap(View view) {
        assertTrue(view + " shows", view.isShown());
        // reaches performs the actual tap; tap adds the assertions around it.
        assertTrue("a finger reaches " + view, reaches(view));
    }

    /** A settled list's item, tapped. */
    public static void tapItem(RecyclerView list, int position) {
        settle(list.getRootView());
        // Settling first lets the list lay out, so the view holder exists; a position with no
        // bound holder gives null and fails on itemView.
        tap(list.findViewHolderForAdapterPosition(position).itemView);
    }

    /**
     * A finger tap on the view's centre through its window, after the row it is in is swiped until
     * the view is on screen; tells whether the finger reached the view rather than one over it.
     */
    public static boolean reaches(View view) {
        View window = view.getRootView();
        settle(window);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Tries up to eight swipes while the view sticks out left or right of the window; a view
        // still off screen after that is tapped where it is.
        for (int i = 0; i < 8 && (at[0] < 0 || at[0] + view.getWidth() > window.getWidth()); i++) {
            // A view off the left edge is swiped from x 10 towards the window width minus 10, and
            // one off the right from the other side; in a 360 wide window that is 10 to 350 or 350
            // to 10.
            float y = at[1] + view.getHeight() / 2f, from = at[0] < 0 ? 10 : window.getWidth() - 10, to = window.getWidth() - from;
            // The middle point makes a short first move, a tenth of the way, before the full one.
            swipe(window, from, y, from + (to - from) / 10, y, to, y);
            settle(window);
            view.getLocationInWindow(at);
        }
        // The view's own touch listener is read by reflection, as View has no getter for it. It is
        // kept so the probe can pass events on and put it back afterwards.
        View.OnTouchListener own = ReflectionHelpers.getField(ReflectionHelpers.callInstanceMethod(view, "getListenerInfo"), "mOnTouchListener");
        boolean[] reached = {false};
        view.setOnTouchListener((v, event) -> {
            reached[0] = true;
            // Marks the arrival and keeps the view's own behaviour; with no listener the event
            // goes on to the view's normal handling.
            return own != null && own.onTouch(v, event);
        });
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        // The same start and end point give just a down and an up.
        drag(window, x, y, x, y);
        view.setOnTouchListener(own);
        // Lets tap timeouts and the click posted on the up run before the caller checks the
        // result.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return reached[0];
    }

    /** A finger through the window at these points (x, y, x, y, ...) of the view: down, moves, up. */
    public static void stroke(View view, float... xy) {
        View window = view.getRootView();
        settle(window);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        for (int i = 0; i < xy.length; i++) {
            // Offsets even indices by the view's x and odd ones by its y, changing the caller's
            // array in place.
            xy[i] += at[i % 2];
        }
        drag(window, xy);
        idle();
    }

    /** A finger drawn through the window along the bar from its start to the point of the progress. */
    public static void slide(SeekBar bar, int progress) {
        int[] at = new int[2];
        bar.getLocationInWindow(at);
        float start = at[0] + bar.getPaddingLeft(), y = at[1] + bar.getHeight() / 2f;
        float track = bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight();
        // The swipe ends at the progress share of the padded track: progress 30 of 100 on a 200
        // pixel track ends 60 pixels past its start.
        swipe(bar.getRootView(), start, y, start + track * progress / bar.getMax(), y);
        settle(bar.getRootView());
    }

    /** A finger down at the first point, moved through the others and held still before it lifts, so nothing flings. */
    public static void swipe(View window, float... xy) {
        touch(window, MotionEvent.ACTION_DOWN, xy[0], xy[1]);
        for (int i = 2; i < xy.length; i += 2) {
            touch(window, MotionEvent.ACTION_MOVE, xy[i], xy[i + 1]);
        }
        // Holds still for 100 ms before lifting, so velocity tracking sees no speed at the
        // release.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        touch(window, MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1]);
    }

    public static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both the current looper time, with meta state 0.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /** One finger through the points (x, y, x, y, ...): down, moves, up. */
    public static void drag(View view, float... xy) {
        for (int i = 0; i < xy.length; i += 2) {
            // With two or more points, the first is a down, the last an up and those between are
            // moves; a single point sends only a down.
            touch(view, i == 0 ? MotionEvent.ACTION_DOWN : i == xy.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, xy[i], xy[i + 1]);
        }
    }

    /** As many fingers as points (x, y, x, y, ...), in one event of the action. */
    public static void fingers(View view, int action, float... xy) {
        // The action is sent as given, so a second finger's ACTION_POINTER_DOWN must already carry
        // its pointer index.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        long now = SystemClock.uptimeMillis();
        // Meta and button state are 0, precision is 1 in x and y, and device, edge flags, source
        // and flags are 0.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    /**
     * Returns the nine values in row-major order, for comparing matrices in assertions.
     */
    public static float[] values(Matrix matrix) {
        float[] values = new float[9];
        matrix.getValues(values);
        return values;
    }
}
