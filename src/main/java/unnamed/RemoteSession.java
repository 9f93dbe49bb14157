package unnamed;

/** A remote session as the settings screen shows it: its status, and a way to end it. */
public abstract class RemoteSession {
    public volatile RemoteStatus status;

    public abstract void close();
}
