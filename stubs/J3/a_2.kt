// Stand-in for Firebase components' Deferred handler: called once the provider is available.
package J3

interface a_2 {
  fun c(provider: b_2)
}
