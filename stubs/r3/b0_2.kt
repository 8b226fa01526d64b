// Stand-in for Firestore's public Query: core query a in the database b.
package r3

class b0_2(@JvmField val a: u3.v_2, @JvmField val b: D_2)
