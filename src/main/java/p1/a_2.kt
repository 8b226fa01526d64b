package p1

/** Objekt, das das Activity bei Bedarf erzeugt und einträgt (DeferredInitializer Fall 2). */
class a_2
