// Stand-in for kotlinx.serialization's UnknownFieldException (final there) under the short name CallEntrySerializer throws.
package unnamed;

import kotlinx.serialization.SerializationException;

public final class pv1 extends SerializationException {
    public pv1(int index) {
        super("An unknown field for index " + index);
    }
}
