package X

/** Objekte, die das Activity bei Bedarf erzeugt (DeferredInitializer Fall 2), werden in [c] eingetragen. */
class ObjectRegistry {
    @JvmField val c = Entries()

    fun a(): ObjectRegistry = this

    class Entries {
        @JvmField val items = ArrayList<Any>()

        fun b(item: Any) {
            items.add(item)
        }
    }
}
