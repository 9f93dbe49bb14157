// Stands in for AndroidX lifecycle internals (view-model store, factories, creation extras, saved-state attach) for PhotoUploadClient's view-model provider role.
package unnamed

open class StoredModel {
    var cleared = false

    open fun clear() {
        cleared = true
    }
}

class TypeRef(@JvmField val javaType: Class<out StoredModel>) {
    fun isInstanceOf(value: Any?): Boolean = javaType.isInstance(value)
}

class ExtrasKey

class ModelStore {
    @JvmField
    val models = LinkedHashMap<String, Any?>()
}

open class Extras {
    @JvmField
    val values: MutableMap<Any?, Any?> = LinkedHashMap()
}

class MutableExtras(initial: Extras) : Extras() {
    init {
        values.putAll(initial.values)
    }
}

interface ModelFactory {
    fun createModel(type: TypeRef, extras: Extras): StoredModel = createModelWithExtras(type.javaType, extras)

    fun createModelWithExtras(type: Class<out StoredModel>, extras: Extras): StoredModel = createModelOf(type)

    fun createModelOf(type: Class<out StoredModel>): StoredModel = type.getDeclaredConstructor().newInstance()
}

/** A factory whose models keep saved state in [registry] while [lifecycle] lives. */
open class StateAwareFactory(@JvmField val lifecycle: Any?, @JvmField val registry: MutableCollection<Any>?) : ModelFactory

object SavedStateSupport {
    fun attachIfNeeded(model: StoredModel, registry: MutableCollection<Any>, lifecycle: Any) {
        if (model !in registry) registry.add(model)
    }
}
