// Stand-in for Firestore's App Check token provider: b = the App Check provider, d = its token listener.
package s3

class b_2 {
  @JvmField var b: a3.b_2? = null
  @JvmField val d: Any = Any()
}
