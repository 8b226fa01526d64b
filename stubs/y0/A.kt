// Stand-in for media3's MediaLoadData: a = data type.
package y0

class A(@JvmField val a: Int)
