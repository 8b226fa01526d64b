// Stand-in for Firestore's DocumentKey: the path of one document.
package x3

data class h_2(@JvmField val a: m_2) : Comparable<h_2> {
  // The collection the document lies in (last but one segment).
  fun collectionGroup(): String = a.a[a.a.size - 2]

  override fun compareTo(other: h_2): Int = a.compareTo(other.a)
}
