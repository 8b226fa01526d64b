// Stand-in for Firestore's pipeline DocumentsSource: keeps only the documents at the paths c.
package z3

class n_2(@JvmField val c: Array<x3.m_2>) : N_2() {
  override fun a(docs: List<x3.k_2>): List<x3.k_2> {
    val paths = c.map { it.h() }.toSet()
    return docs.filter { it.a.a.h() in paths }
  }
}
