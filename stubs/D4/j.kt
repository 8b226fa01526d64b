// Stand-in for the Flutter embedding's started-state holder, which no registry serves; activitysupport.LifecycleCallbacks
// sets c on start and stop.
package D4

class j {
    @JvmField
    var c = false
}
