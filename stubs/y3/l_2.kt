// Stand-in for Firestore's PatchMutation: merges the fields into an existing document.
package y3

class l_2(key: x3.h_2, fields: Map<String, Any?>) : i_2(key, fields) {
  override fun applyTo(doc: x3.k_2) {
    if (doc.d()) {
      doc.data = doc.data + fields!!
      doc.localMutations = true
    }
  }
}
