// Stand-in for Firestore's LocalDocumentsView over the remote document cache a and the overlay cache c.
package w3

import x3.h_2
import x3.k_2
import y3.d_2

class l_2(@JvmField val a: A, @JvmField val c: b_2) {
  // Adds the cached overlay of each key that has none in overlays yet.
  fun B(overlays: Map<h_2, d_2>, keys: Set<h_2>) {
    val all = overlays as MutableMap<h_2, d_2>
    for (key in keys) {
      if (key !in all) c.get(key)?.let { all[key] = it }
    }
  }

  // Applies each document's overlay; keys in excluded are left out.
  fun k(docs: Map<h_2, k_2>, overlays: Map<h_2, d_2>, excluded: Set<h_2>): Map<h_2, k_2> {
    val views = HashMap<h_2, k_2>()
    for ((key, doc) in docs) {
      if (key in excluded) continue
      overlays[key]?.b?.applyTo(doc)
      views[key] = doc
    }
    return views
  }
}
