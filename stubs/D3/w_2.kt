// Stand-in for Firestore's util Supplier.
package D3

interface w_2 {
  fun get(): Any?
}
