// Stand-in for Firebase components' Provider; get() may give null.
package J3

fun interface b_2 {
  fun get(): Any?
}
