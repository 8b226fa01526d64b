// Stand-in for Firestore's pipeline Stage: a(docs) runs the stage on the documents.
package z3

abstract class N_2 {
  abstract fun a(docs: List<x3.k_2>): List<x3.k_2>
}
