// Stand-in for Firestore's ViewSnapshot: the documents of a query result.
package u3

class L_2(@JvmField val a: List<x3.k_2>)
