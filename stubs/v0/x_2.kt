// Stand-in for media3's MediaCodecUtil.getAlternativeCodecMimeType: the mime type a decoder of the base
// format also plays, or null.
package v0

object x_2 {
  @JvmStatic
  fun b(format: f0.o_2): String? =
    when (format.m) {
      "audio/eac3-joc" -> "audio/eac3"
      "video/dolby-vision" -> "video/hevc"
      else -> null
    }
}
