package editor.collage.core.view.layout;

import android.view.MotionEvent;

/**
 * Two-finger rotation gesture: reports the angle, in degrees, between the line through the first
 * two pointers now and where it was when the second pointer went down.
 */
public class CollageLayout {
    public interface CollageLayoutListener {
        void onRotate(CollageLayout collageLayout);
    }

    private final CollageLayoutListener listener;
    private float startAngle;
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
                    startAngle = angleOf(event);
                    rotation = 0;
                    active = true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (active && event.getPointerCount() >= 2) {
                    rotation = angleOf(event) - startAngle;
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

    private static float angleOf(MotionEvent event) {
        return (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
    }
}
