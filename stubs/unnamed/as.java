// Stand-in for kotlinx.serialization's Decoder under the short name CallEntrySerializer reads from.
package unnamed;

import kotlinx.serialization.encoding.Decoder;

public final class as {
    private final Decoder decoder;

    public as(Decoder decoder) {
        this.decoder = decoder;
    }

    /** beginStructure */
    public zm B(hh1 descriptor) {
        return new zm(decoder.beginStructure(descriptor));
    }
}
