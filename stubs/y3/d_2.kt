// Stand-in for Firestore's Overlay: the mutation b, written by batch a.
package y3

class d_2(@JvmField val a: Int, @JvmField val b: i_2)
