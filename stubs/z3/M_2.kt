// Stand-in for Firestore's pipeline SortStage: orderings c, options b; d = sort by document id.
package z3

class M_2(@JvmField val c: Array<B_2>, @JvmField val b: Map<String, Any?>) : N_2() {
  @Suppress("UNCHECKED_CAST")
  override fun a(docs: List<x3.k_2>): List<x3.k_2> =
    docs.sortedWith { x, y ->
      for (ordering in c) {
        val r = compareValues(ordering.a.value(x) as Comparable<Any>?, ordering.a.value(y) as Comparable<Any>?)
        if (r != 0) return@sortedWith if (ordering.direction == A.ASCENDING) r else -r
      }
      0
    }

  companion object {
    @JvmField val d = M_2(arrayOf(B_2(r_2.g, A.ASCENDING)), emptyMap())
  }
}
