// Stand-in for Firestore's Mutation of the document with key a: sets the fields, or deletes the
// document when fields is null.
package y3

open class i_2(@JvmField val a: x3.h_2, @JvmField val fields: Map<String, Any?>?) {
  open fun applyTo(doc: x3.k_2) {
    doc.state = if (fields == null) x3.k_2.NO_DOCUMENT else x3.k_2.FOUND
    doc.data = fields ?: emptyMap()
    doc.localMutations = true
  }
}
