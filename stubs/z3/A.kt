// Stand-in for Firestore's pipeline Ordering.Direction.
package z3

enum class A { ASCENDING, DESCENDING }
