// Stand-in for the concrete App Check provider: a(listener) registers a token listener.
package Y2

class e_2 : a3.b_2 {
  @JvmField val b = ArrayList<Any>()

  fun a(listener: Any) {
    b.add(listener)
  }
}
