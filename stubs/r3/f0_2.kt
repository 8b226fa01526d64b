// Stand-in for Firestore's RealtimePipeline: stages c; a(inputs) runs them in order.
package r3

class f0_2(@JvmField val c: List<z3.N_2>) {
  fun a(inputs: List<x3.k_2>): List<x3.k_2> = c.fold(inputs) { docs, stage -> stage.a(docs) }
}
