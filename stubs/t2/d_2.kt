// Stand-in for Firestore's assert helper: fail(message) never returns.
package t2

object d_2 {
  @JvmStatic
  fun y(message: String): Nothing = throw IllegalStateException("INTERNAL ASSERTION FAILED: $message")
}
