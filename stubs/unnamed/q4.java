// Stand-in for a merged library helper class under a short name: kotlinx.serialization's built-in serializers (F = nullable), among other roles.
package unnamed;

import kotlinx.serialization.builtins.BuiltinSerializersKt;

public final class q4 {
    /** The nullable form of serializer. */
    public static tj0 F(tj0 serializer) {
        return tj0.of(BuiltinSerializersKt.getNullable(serializer));
    }
}
