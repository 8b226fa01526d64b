// Stand-in for Firestore's DocumentReference: key a in the database b.
package r3

class n_2(@JvmField val a: x3.h_2, @JvmField val b: D_2)
