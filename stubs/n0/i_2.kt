// Stand-in for media3's MediaMetricsListener: v = the data type of the last load error.
package n0

class i_2 {
  @JvmField var v = 0
}
