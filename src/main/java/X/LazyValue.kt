package X

/** Wert, der beim ersten Aufruf von [a] erzeugt wird. */
class LazyValue(initializer: () -> Any?) {
    private val value by lazy(initializer)

    fun a(): Any? = value
}
