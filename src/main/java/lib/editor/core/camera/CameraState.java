/*
 * One process-wide static value, starting at WAITING, shared by every reader.
 */
package lib.editor.core.camera;

/** Whether the camera's picture has arrived. */
public class CameraState {
    public static final int WAITING = 0;
    public static final int READY = 1;

    public static int current = WAITING;
}
