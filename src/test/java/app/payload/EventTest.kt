/*
 * Checks that Event's toString names the declared EventPayload class rather than the anonymous
 * subclass, followed by the payload's own text.
 */
package app.payload

import events.EventPayload
import org.junit.Assert.assertEquals
import org.junit.Test

class EventTest {
    @Test
    fun toStringShowsDeclaredTypeAndPayload() {
        val p = object : EventPayload() { override fun toString() = "p" }
        assertEquals("Event{type: class events.EventPayload, payload: p}", Event(p).toString())
    }
}
