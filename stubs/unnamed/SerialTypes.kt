// Stand-in for kotlinx.serialization's primitive and primitive-array descriptors under the names BooleanSerializer and BooleanArrayType use.
@file:OptIn(ExperimentalSerializationApi::class, SealedSerializationApi::class)

package unnamed

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.SealedSerializationApi
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.listSerialDescriptor

object PrimitiveKinds {
    @JvmField
    val BOOLEAN: PrimitiveKind = PrimitiveKind.BOOLEAN
}

class PrimitiveDescriptor(override val serialName: String, override val kind: PrimitiveKind) : SerialDescriptor {
    override val elementsCount: Int get() = 0
    override fun getElementName(index: Int): String = noElements()
    override fun getElementIndex(name: String): Int = noElements()
    override fun getElementAnnotations(index: Int): List<Annotation> = noElements()
    override fun getElementDescriptor(index: Int): SerialDescriptor = noElements()
    override fun isElementOptional(index: Int): Boolean = noElements()
    private fun noElements(): Nothing = throw IllegalStateException("Primitive descriptor $serialName has no elements")
}

/** A type as a descriptor; [getName] is its serial name. */
open class TypeName(descriptor: SerialDescriptor) : SerialDescriptor by descriptor {
    fun getName(): String = serialName
}

/** A list of [elementType] named by [simpleName]. */
class ArrayTypeName(elementType: TypeName) : TypeName(listSerialDescriptor(elementType)) {
    @JvmField
    var simpleName: String = ""
    override val serialName: String get() = simpleName
}
