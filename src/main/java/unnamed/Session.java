package unnamed;

import kotlin.jvm.functions.Function0;
import kotlinx.serialization.builtins.BuiltinSerializersKt;

/**
 * One no-argument function class for several roles, chosen by kind. Kind 19 makes the serializer
 * of ImageManifest's release list, which ImageManifest.lazyEntries creates once. Kind 0 is
 * LayoutNode.FACTORY: it makes a layout node for the composer.
 */
public final class Session implements Function0<Object> {
    public final byte kind;

    public Session(byte kind) {
        this.kind = kind;
    }

    @Override
    public Object invoke() {
        switch (kind) {
            case 0:
                return new LayoutNode();
            case 19:
                return BuiltinSerializersKt.ListSerializer(ReleaseSerializer.INSTANCE);
            default:
                throw new IllegalStateException("No function of kind " + kind);
        }
    }
}
