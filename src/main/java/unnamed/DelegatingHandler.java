package unnamed;

public final class DelegatingHandler extends NodeChainLink implements ResultHandler {
    public ResultConsumer handler;

    @Override
    public final void onResult(ResultValue resultValue) {
        // Each result is forwarded to handler unchanged.
        this.handler.emit(resultValue);
    }
}
