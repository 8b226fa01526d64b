// Stand-in for the holder through which the backfiller reaches the local store b.
package w3

class f_2(@JvmField val b: r_2)
