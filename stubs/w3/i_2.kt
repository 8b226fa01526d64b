// Stand-in for Firestore's IndexManager: hands out the collection groups in turn, keeps an offset per
// group and the indexed documents.
package w3

import x3.b_2
import x3.h_2
import x3.k_2

class i_2(collectionGroups: Collection<String>) {
  private val queue = ArrayDeque(collectionGroups)
  private val offsets = HashMap<String, b_2>()
  @JvmField val entries = HashMap<h_2, k_2>()

  // Next collection group; it goes to the back of the queue.
  fun o(): String? = queue.removeFirstOrNull()?.also { queue.addLast(it) }

  // Offset of a group; one before every document at first.
  fun i(collectionGroup: String): b_2 =
    offsets[collectionGroup] ?: b_2(x3.n_2.b, h_2(x3.m_2(emptyList())), -1)

  fun f(docs: j_2) {
    for ((key, doc) in docs) entries[key] = doc
  }

  fun h(collectionGroup: String, offset: b_2) {
    offsets[collectionGroup] = offset
  }
}
