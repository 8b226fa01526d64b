// Stand-in for Firestore's pipeline Ordering: expression a in a direction.
package z3

class B_2(@JvmField val a: r_2, @JvmField val direction: A)
