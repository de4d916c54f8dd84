/* Stand-in for the device camera (android.hardware.Camera with its preview callback), which can't be had here: open() registers the screen that wants preview frames and hands it the frame a test set, as a preview callback hands over each frame the lens sees. */
package standin.camera;

import android.graphics.Bitmap;

public class CameraStandIn {

    /** What a preview callback is handed: one frame at a time. */
    public interface FrameListener {
        void onFrame(Bitmap frame);
    }

    /** The frame the camera sees; only a test sets it. */
    private static Bitmap frame;
    /** The screen the camera is open for, or null while it is released. */
    private static FrameListener listener;

    private CameraStandIn() {
    }

    /** Puts a frame before the lens; an open camera delivers it at once. */
    public static void setFrame(Bitmap bitmap) {
        frame = bitmap;
        deliver();
    }

    /** Opens the camera for the listener and delivers the current frame, if any. */
    public static void open(FrameListener frameListener) {
        listener = frameListener;
        deliver();
    }

    /** Releases the camera if it is open for this listener. */
    public static void release(FrameListener frameListener) {
        if (listener == frameListener) {
            listener = null;
        }
    }

    /**
     * Calls back at once on the caller's thread; Camera posts preview frames to the event thread
     * of the thread that opened it.
     */
    private static void deliver() {
        FrameListener target = listener;
        Bitmap current = frame;
        if (target != null && current != null) {
            target.onFrame(current);
        }
    }
}
