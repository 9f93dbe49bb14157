package unnamed;

import android.media.MediaCodec;

/** Takes a session's frames in arrival order and hands them to the listener until the session closes. */
public final class FrameDecoder {
    public Listener listener;
    public Object lock;
    public boolean running;
    /** Size and arrival time of the latest frame. */
    public MediaCodec.BufferInfo bufferInfo;

    public void submit(byte[] frame) {
        synchronized (lock) {
            if (!running) return;
            bufferInfo.set(0, frame.length, System.nanoTime() / 1000, 0);
            listener.onFrame(frame);
        }
    }
}
