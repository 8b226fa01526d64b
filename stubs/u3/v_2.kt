// Stand-in for Firestore's core Query: documents of the collection a whose fields equal b.
package u3

class v_2(@JvmField val a: x3.m_2, @JvmField val b: Map<String, Any?>) {
  fun f(doc: x3.k_2): Boolean =
    doc.d() && doc.a.a.a.dropLast(1) == a.a && b.all { (field, value) -> doc.data[field] == value }
}
