// Stand-in for Firestore's document overlay cache: holds the latest overlay per document key.
package w3

import x3.h_2
import y3.d_2

class b_2 {
  private val overlays = HashMap<h_2, d_2>()

  fun add(overlay: d_2) {
    overlays[overlay.b.a] = overlay
  }

  fun get(key: h_2): d_2? = overlays[key]

  // Overlays of a collection group with a batch id above sinceBatchId, by batch id; stops after
  // count entries, but never in the middle of a batch.
  fun q(sinceBatchId: Int, count: Int, collectionGroup: String): Map<h_2, d_2> {
    val result = HashMap<h_2, d_2>()
    var lastBatchId = -1
    for (overlay in overlays.values
      .filter { it.a > sinceBatchId && it.b.a.collectionGroup() == collectionGroup }
      .sortedWith(compareBy({ it.a }, { it.b.a }))) {
      if (result.size >= count && overlay.a != lastBatchId) break
      result[overlay.b.a] = overlay
      lastBatchId = overlay.a
    }
    return result
  }
}
