// Stand-in for Firestore's FieldIndex.IndexOffset: read time a, document key b, largest batch id c;
// ordered by a, then b, then c.
package x3

data class b_2(@JvmField val a: n_2, @JvmField val b: h_2, @JvmField val c: Int) {
  fun a(other: b_2): Int = compareValuesBy(this, other, { it.a }, { it.b }, { it.c })

  companion object {
    // The offset of a document read from the remote cache.
    @JvmStatic fun b(doc: k_2): b_2 = b_2(doc.readTime, doc.a, -1)
  }
}
