/*
 * Accumulates a rotation from the touch events passed to onTouchEvent. The second finger down
 * records the start angle. Each later move adds the change since the previous move and calls the
 * listener, which reads getRotation. Any finger up or a cancel stops tracking, but the total is
 * kept, so the next two-finger gesture continues from it.
 */
package editor.collage.core.view.layout;

import android.view.MotionEvent;

/**
 * Two-finger rotation gesture: reports, in degrees, how far the line through the first two
 * pointers has turned counter-clockwise on the screen, running on from one gesture to the next.
 */
public class CollageLayout {
    public interface CollageLayoutListener {
        void onRotate(CollageLayout collageLayout);
    }

    private final CollageLayoutListener listener;
    private float lastAngle;
    private float rotation;
    private boolean active;

    public CollageLayout(CollageLayoutListener listener) {
        this.listener = listener;
    }

    public float getRotation() {
        return rotation;
    }

    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() == 2) {
                    lastAngle = angleOf(event);
                    active = true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (active && event.getPointerCount() >= 2) {
                    // Screen angles grow clockwise, as y points down.
                    float angle = angleOf(event);
                    // Old minus new turns the clockwise screen angle into a counter-clockwise
                    // total: a line turning from 0 to 10 degrees adds -10.
                    rotation += lastAngle - angle;
                    lastAngle = angle;
                    listener.onRotate(this);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                active = false;
                break;
        }
        return true;
    }

    /**
     * The angle of the line from pointer 0 to pointer 1, in degrees from -180 to 180.
     */
    private static float angleOf(MotionEvent event) {
        return (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
    }
}
