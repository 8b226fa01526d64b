package com.google.firebase.storage

import X.x_2
import activitysupport.d_2
import activitysupport.r_2

/** Runnable; Art 1 meldet den Back-Dispatcher auf dem Main-Thread am Lifecycle an. */
class B_2(
    @JvmField val kind: Int,
    @JvmField val activity: x_2,
    @JvmField val dispatcher: r_2,
) : Runnable {
    override fun run() {
        if (kind == 1) {
            activity.a_3.a(d_2(dispatcher, activity))
        }
    }
}
