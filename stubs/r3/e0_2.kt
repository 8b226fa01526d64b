// Stand-in for Firestore's QuerySnapshot.
package r3

class e0_2(@JvmField val query: b0_2, @JvmField val snapshot: u3.L_2, @JvmField val firestore: D_2)
