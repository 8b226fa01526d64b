// Stand-in for media3's MediaCodecUtil.ScoreProvider.
package v0

interface w_2 {
  fun a(snapshot: Any?): Int
}
