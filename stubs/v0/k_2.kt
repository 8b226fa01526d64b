// Stand-in for media3's MediaCodecInfo: b = mime type; c(format, checkPerformance) = whether the codec
// supports the format's codecs string (profile and level); an unknown codecs string counts as supported.
package v0

class k_2(@JvmField val b: String?, private val profiles: Set<String>) {
  fun c(format: androidx.media3.common.Format, checkPerformance: Boolean): Boolean = format.codecs == null || format.codecs in profiles
}
