// Stand-in for Firestore's LocalStore as the backfiller sees it: index manager b, documents view f.
package w3

class r_2(@JvmField val b: i_2, @JvmField val f: l_2)
