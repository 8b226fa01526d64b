package events;

/**
 * Payload of an app.payload.Event; shown through its toString.
 */
public class EventPayload {
}
