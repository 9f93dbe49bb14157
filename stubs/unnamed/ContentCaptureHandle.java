// Stands in for a merged two-field holder; each kind is one role. Kind 28 is a Compose
// Saver: owner saves a value (called with the saver as its scope), holder restores it.
package unnamed;

import kotlin.jvm.functions.Function2;

public final class ContentCaptureHandle {
    public final byte kind;
    public Object owner;
    public Object holder;

    public ContentCaptureHandle(byte kind) {
        this.kind = kind;
    }

    public Object save(Object value) {
        return ((Function2) owner).invoke(this, value);
    }

    public Object restore(Object saved) {
        return ((FlowCollector2) holder).invoke(saved);
    }
}
