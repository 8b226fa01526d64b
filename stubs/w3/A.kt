// Stand-in for Firestore's remote document cache: holds copies of the documents it is given.
package w3

import x3.b_2
import x3.h_2
import x3.k_2

class A {
  private val docs = HashMap<h_2, k_2>()

  fun add(doc: k_2) {
    docs[doc.a] = doc.copy()
  }

  // The documents of a collection group after the offset, in offset order, at most limit of them.
  fun j(collectionGroup: String, offset: b_2, limit: Int): MutableMap<h_2, k_2> =
    docs.values
      .filter { it.a.collectionGroup() == collectionGroup && b_2.b(it).a(offset) > 0 }
      .sortedWith { x, y -> b_2.b(x).a(b_2.b(y)) }
      .take(limit)
      .associateTo(HashMap()) { it.a to it.copy() }

  fun n(key: h_2): k_2 = docs[key]?.copy() ?: k_2.h(key)
}
