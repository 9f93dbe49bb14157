// Stand-in for OkHttp's event-listener factory (kind 9: the factory of the no-op listener) and its
// protocol-list check message, under a renamed name.
package unnamed;

import java.util.List;

public final class ListenerFactory {
    public final byte kind;

    public ListenerFactory(byte kind) {
        this.kind = kind;
    }

    public static void throwWithList(List<?> list, String message) {
        throw new IllegalArgumentException(message + list);
    }
}
