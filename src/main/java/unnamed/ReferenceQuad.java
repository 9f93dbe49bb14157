package unnamed;

import kotlin.jvm.internal.Intrinsics;

public final class ReferenceQuad {
    public Reference first;
    public Reference second;
    public Reference third;
    public Reference fourth;

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || !(obj instanceof ReferenceQuad)) {
            return false;
        }
        Reference reference = this.first;
        ReferenceQuad referenceQuad = (ReferenceQuad) obj;
        // All four references are compared with null-safe equality. Two quads with all fields null
        // are equal.
        if (!Intrinsics.areEqual(reference, referenceQuad.first) || !Intrinsics.areEqual(this.second, referenceQuad.second) || !Intrinsics.areEqual(this.third, referenceQuad.third) || !Intrinsics.areEqual(this.fourth, referenceQuad.fourth)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        Reference reference = this.first;
        // A null field contributes 0, so the hash agrees with equals. The fields are mutable:
        // changing one alters the hash of a quad already stored in a hashed collection.
        int i = (reference != null ? reference.hashCode() : 0) * 31;
        Reference reference2 = this.second;
        int i1 = (i + (reference2 != null ? reference2.hashCode() : 0)) * 31;
        Reference reference3 = this.third;
        int i2 = (i1 + (reference3 != null ? reference3.hashCode() : 0)) * 31;
        Reference reference4 = this.fourth;
        return i2 + (reference4 != null ? reference4.hashCode() : 0);
    }
}
