// Stand-in for Firestore's LocalDocumentsResult: largest batch id a, documents b.
package w3

import java.util.TreeMap

class g_2(@JvmField val a: Int, @JvmField val b: j_2) {
  companion object {
    @JvmStatic fun a(batchId: Int, views: Map<x3.h_2, x3.k_2>): g_2 = g_2(batchId, j_2(TreeMap(views)))
  }
}
