// Stand-in for media3's Format: m = sample mime type, codecs = the codecs string.
package f0

class o_2(@JvmField val m: String?, @JvmField val codecs: String?)
