// Stand-in for Firestore's MutableDocument: key a, version c, read time, fields, and the state
// (INVALID, FOUND, NO_DOCUMENT, UNKNOWN); c() = has local mutations.
package x3

class k_2(
  @JvmField val a: h_2,
  @JvmField var state: Int = INVALID,
  @JvmField var c: n_2 = n_2.b,
  @JvmField var readTime: n_2 = n_2.b,
  @JvmField var data: Map<String, Any?> = emptyMap(),
  @JvmField var localMutations: Boolean = false,
) {
  fun c(): Boolean = localMutations

  fun d(): Boolean = state == FOUND

  fun e(): Boolean = state == NO_DOCUMENT

  fun copy(): k_2 = k_2(a, state, c, readTime, data, localMutations)

  override fun toString(): String = "Document(${a.a.h()}, state=$state, version=${c.a}, $data)"

  companion object {
    const val INVALID = 0
    const val FOUND = 1
    const val NO_DOCUMENT = 2
    const val UNKNOWN = 3

    @JvmStatic fun h(key: h_2): k_2 = k_2(key)
  }
}
