package unnamed;

/**
 * Kind 3: receives a session's decoded frames and publishes the latest one in the session's frames. The
 * Compose slot table's moves take one along for its identity only.
 */
public final class Listener {
    public final byte kind;
    public Session session;

    public Listener(byte kind) {
        this.kind = kind;
    }

    public void onFrame(byte[] frame) {
        session.frames.setValue(frame);
    }
}
