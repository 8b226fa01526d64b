// Stand-in for Firestore's SnapshotVersion; b = NONE.
package x3

data class n_2(@JvmField val a: Long) : Comparable<n_2> {
  override fun compareTo(other: n_2): Int = a.compareTo(other.a)

  companion object {
    @JvmField val b = n_2(0)
  }
}
