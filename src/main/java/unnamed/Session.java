package unnamed;

import android.view.ViewConfiguration;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlinx.serialization.builtins.BuiltinSerializersKt;
import kotlinx.coroutines.flow.MutableStateFlow;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Built without a kind, one remote session: the listener of its WebSocket. The gateway's status messages
 * ({"status":"RUNNING"}) move the status, binary messages are frames for the decoder, and each status change
 * is reported to callback. Built with a kind, Session is a no-argument function for other roles: kind 19
 * makes the serializer of ImageManifest's release list, which ImageManifest.lazyEntries creates once; kind 0
 * is LayoutNode.FACTORY: it makes a layout node for the composer; kind 9 gives the long-press time in
 * milliseconds for SuspendFlow's gesture pipeline.
 */
public final class Session extends RemoteSession implements Function0<Object> {
    public final byte kind;
    public Function1<Object, Object> callback;
    public ConfigBuilder client;
    public FrameDecoder decoder;
    public MutableStateFlow<Object> frames;
    public SessionScope frameState;
    /** The same status as RemoteSession.status, as a flow that can be waited on; it hides that field here. */
    public MutableStateFlow<Object> status;
    public SocketState webSocket;
    /** Why the session failed: FatalException for a refused token, RetryableException for another HTTP error. */
    public volatile Exception failure;

    public Session() {
        this((byte) -1);
    }

    public Session(byte kind) {
        this.kind = kind;
    }

    @Override
    public Object invoke() {
        switch (kind) {
            case 0:
                return new LayoutNode();
            case 9:
                return (long) ViewConfiguration.getLongPressTimeout();
            case 19:
                return BuiltinSerializersKt.ListSerializer(ReleaseSerializer.INSTANCE);
            default:
                throw new IllegalStateException("No function of kind " + kind);
        }
    }

    @Override
    public void close() {
        synchronized (decoder.lock) {
            decoder.running = false;
        }
        webSocket.close(1000, null);
    }

    private void moveTo(RemoteStatus next) {
        super.status = next;
        status.setValue(next);
        callback.invoke(this);
    }

    public void onOpen(SocketState webSocket, okhttp3.Response response) {
        moveTo(RemoteStatus.STARTING);
    }

    public void onMessage(SocketState webSocket, String text) {
        RemoteStatus next;
        try {
            next = RemoteStatus.valueOf(new JSONObject(text).getString("status"));
        } catch (JSONException | IllegalArgumentException e) {
            return; // not a status message
        }
        moveTo(next);
    }

    public void onMessage(SocketState webSocket, okio.ByteString bytes) {
        decoder.submit(bytes.toByteArray());
    }

    /** The gateway asked to close: the close is answered. */
    public void onClosing(SocketState webSocket, int code, String reason) {
        webSocket.close(code, null);
    }

    public void onClosed(SocketState webSocket, int code, String reason) {
        moveTo(RemoteStatus.STOPPED);
    }

    public void onFailure(SocketState webSocket, Throwable t, okhttp3.Response response) {
        if (response == null) {
            failure = t instanceof Exception ? (Exception) t : new Exception(t);
        } else if (response.code() == 401 || response.code() == 403) {
            failure = new FatalException("The gateway refused the token");
        } else {
            failure = new RetryableException(response.code());
        }
        moveTo(RemoteStatus.FAILED);
    }
}
