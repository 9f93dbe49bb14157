package unnamed;

/** The settings screen's switch over RemoteStatus: 1 running, 2 starting, 3 failed, 0 anything else. */
public final class RemoteStatusMappings {
    public static final int[] $SwitchMap$unnamed$RemoteStatus = new int[RemoteStatus.values().length];

    static {
        $SwitchMap$unnamed$RemoteStatus[RemoteStatus.RUNNING.ordinal()] = 1;
        $SwitchMap$unnamed$RemoteStatus[RemoteStatus.STARTING.ordinal()] = 2;
        $SwitchMap$unnamed$RemoteStatus[RemoteStatus.FAILED.ordinal()] = 3;
    }
}
