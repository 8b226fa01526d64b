// Stand-in for Firebase's ImmutableSortedMap of documents: iterable in key order, with size().
package w3

import java.util.SortedMap
import x3.h_2
import x3.k_2

class j_2(private val docs: SortedMap<h_2, k_2>) : Iterable<Map.Entry<h_2, k_2>> {
  fun size(): Int = docs.size

  override fun iterator(): Iterator<Map.Entry<h_2, k_2>> = docs.entries.iterator()
}
