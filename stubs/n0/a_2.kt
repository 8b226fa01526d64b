// Stand-in for media3's AnalyticsListener.EventTime.
package n0

class a_2
