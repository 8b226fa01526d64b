/*
 * Checks that NamedThreadFactory gives the new thread the given name and runs the task on it. join
 * orders the read after the task's write.
 */
package app.threads

import org.junit.Assert.assertEquals
import org.junit.Test

class NamedThreadFactoryTest {
    @Test
    fun namesThreadAndRunsTask() {
        var ranOn: String? = null
        val t = NamedThreadFactory("worker").newThread { ranOn = Thread.currentThread().name }
        t.start()
        t.join()
        assertEquals("worker", ranOn)
    }
}
