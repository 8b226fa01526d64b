// Stand-in for Firebase Auth's internal auth provider: b(listener) registers an id-token listener.
package e3

class a_2 {
  @JvmField val a = ArrayList<Any>()

  fun b(listener: Any) {
    a.add(listener)
  }
}
