// Stand-in for media3's ListenerSet.Event: invoke(listener) runs the event on one listener.
package i0

interface g_2 {
  fun invoke(userKey: Any?)
}
