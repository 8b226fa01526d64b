// Stand-in for Firestore's DocumentSnapshot; doc is null for a missing document.
package r3

class p_2(
  @JvmField val firestore: D_2,
  @JvmField val key: x3.h_2,
  @JvmField val doc: x3.k_2?,
  @JvmField val fromCache: Boolean,
  @JvmField val hasPendingWrites: Boolean,
)
