// Stand-in for media3's LoadEventInfo.
package y0

class v_2
