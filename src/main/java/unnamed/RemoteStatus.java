package unnamed;

/** A remote session's status as the gateway reports it. */
public enum RemoteStatus {
    STARTING, RUNNING, FAILED, STOPPED
}
