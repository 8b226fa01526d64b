// Stand-in for Firestore's util Function.
package D3

interface t_2 {
  fun apply(http: Any?): Any?
}
