// Stand-in for Firestore's IndexBackfiller: reaches the local store through c and d; e = the
// documents one pass may process.
package w3

class e_2(store: r_2, @JvmField val e: Int) {
  @JvmField val c = f_2(store)
  @JvmField val d = f_2(store)
}
