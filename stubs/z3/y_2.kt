// Stand-in for Firestore's pipeline LimitStage.
package z3

class y_2(@JvmField val limit: Int) : N_2() {
  override fun a(docs: List<x3.k_2>): List<x3.k_2> = docs.take(limit)
}
