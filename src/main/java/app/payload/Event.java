/*
 * Immutable holder for one EventPayload, whose toString prints the EventPayload class followed by
 * the payload's own text.
 */
package app.payload;

import events.EventPayload;

public final class Event {
    public final EventPayload payload;

    public Event(EventPayload payload) {
        this.payload = payload;
    }

    @Override
    public final String toString() {
        return "Event{type: " + EventPayload.class + ", payload: " + this.payload + "}";
    }
}
