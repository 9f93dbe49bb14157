package unnamed;

/** What the remote-session section of the settings screen shows. */
public class RemoteUiState {
    public final RemoteSession session;
    public final boolean busy;
    public final Integer errorRes;

    public RemoteUiState(RemoteSession session, boolean busy, Integer errorRes) {
        this.session = session;
        this.busy = busy;
        this.errorRes = errorRes;
    }
}
