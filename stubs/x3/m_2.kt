// Stand-in for Firestore's ResourcePath: a slash-separated path of segments, ordered segment by segment.
package x3

data class m_2(@JvmField val a: List<String>) : Comparable<m_2> {
  constructor(path: String) : this(path.split('/').filter { it.isNotEmpty() })

  // Canonical string
  fun h(): String = a.joinToString("/")

  override fun compareTo(other: m_2): Int {
    for (i in 0 until minOf(a.size, other.a.size)) {
      val c = a[i].compareTo(other.a[i])
      if (c != 0) return c
    }
    return a.size.compareTo(other.a.size)
  }
}
