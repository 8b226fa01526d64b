// Stand-in for Firestore's core Transaction: b = the version read per document.
package u3

class H_2 {
  @JvmField val b = HashMap<x3.h_2, x3.n_2>()
}
