// Stand-in for Firestore's pipeline Field expression e; g = the document id ("__name__").
package z3

class r_2(@JvmField val e: String) {
  fun value(doc: x3.k_2): Any? = if (e == "__name__") doc.a.a else doc.data[e]

  companion object {
    @JvmField val g = r_2("__name__")
  }
}
