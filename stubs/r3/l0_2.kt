// Stand-in for Firestore's public Transaction in the database b.
package r3

class l0_2(@JvmField val b: D_2)
