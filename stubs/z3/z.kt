// Stand-in for Firestore's pipeline OffsetStage.
package z3

class z(@JvmField val offset: Int) : N_2() {
  override fun a(docs: List<x3.k_2>): List<x3.k_2> = docs.drop(offset)
}
