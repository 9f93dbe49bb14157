package unnamed;

/**
 * SessionConnector's state, published as the screen's RemoteUiState. Each change is a new object, so
 * the state flow emits even when only the session's own status moved.
 */
public final class SessionState extends RemoteUiState {
    /** Carried along by every copy; nothing in the app sets it. */
    public final Object detail;

    public SessionState(Object detail, boolean busy, RemoteSession session, Integer errorRes) {
        super(session, busy, errorRes);
        this.detail = detail;
    }

    /** Each bit of defaults set keeps that argument's current value: 1 detail, 2 busy, 4 session, 8 errorRes. */
    public static SessionState copy(SessionState state, Object detail, boolean busy, RemoteSession session,
                                    Object errorRes, int defaults) {
        return new SessionState((defaults & 1) != 0 ? state.detail : detail, (defaults & 2) != 0 ? state.busy : busy,
                (defaults & 4) != 0 ? state.session : session, (defaults & 8) != 0 ? state.errorRes : (Integer) errorRes);
    }
}
