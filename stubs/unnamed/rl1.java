// Stand-in for kotlinx.serialization's AbstractEncoder (an Encoder that is also the CompositeEncoder of its structure) under the short name CallEntrySerializer writes to.
package unnamed;

import kotlinx.serialization.encoding.CompositeEncoder;
import kotlinx.serialization.encoding.Encoder;

public final class rl1 {
    private final Encoder encoder;
    private final CompositeEncoder elements;
    /** The element that g announced for the next plain value, and the last element index written. */
    private hh1 pending;
    private int index = -1;

    public rl1(Encoder encoder, CompositeEncoder elements) {
        this.encoder = encoder;
        this.elements = elements;
    }

    /** beginStructure */
    public rl1 a(hh1 descriptor) {
        return new rl1(encoder, encoder.beginStructure(descriptor));
    }

    public void t(hh1 descriptor, int index, String value) {
        elements.encodeStringElement(descriptor, this.index = index, value);
    }

    public void m(hh1 descriptor, int index, long value) {
        elements.encodeLongElement(descriptor, this.index = index, value);
    }

    /** encodeElement: the next plain value written by k belongs to element index. */
    public boolean g(hh1 descriptor, int index) {
        pending = descriptor;
        this.index = index;
        return true;
    }

    /** encodeInt, as the element announced by g or as a plain value. */
    public void k(int value) {
        if (pending == null) {
            encoder.encodeInt(value);
            return;
        }
        elements.encodeIntElement(pending, index, value);
        pending = null;
    }

    /** shouldEncodeElementDefault for the element after the last one written. */
    public boolean v(hh1 descriptor) {
        return elements.shouldEncodeElementDefault(descriptor, index + 1);
    }

    /** encodeNullableSerializableElement */
    public void o(hh1 descriptor, int index, tj0 serializer, Object value) {
        elements.encodeNullableSerializableElement(descriptor, this.index = index, serializer, value);
    }

    /** endStructure */
    public void u(hh1 descriptor) {
        elements.endStructure(descriptor);
    }
}
