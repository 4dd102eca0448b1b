/*
 * Immutable pair of a payload and a Priority, compared and hashed by both.
 */
package app.event;

public final class Event {

    public final Object payload;

    public final Priority priority;

    public Event(Object payload, Priority priority) {
        this.payload = payload;
        this.priority = priority;
    }

    /**
     * Equal only when payload and priority are each equal by their own equals; the receiver's
     * fields are dereferenced, so they must be non-null.
     */
    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof Event)) {
            return false;
        }
        Event event = (Event) obj;
        if (this.payload.equals(event.payload) && this.priority.equals(event.priority)) {
            return true;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Consistent with equals: equal events have equal payload and priority hashes, so they get
        // the same value.
        return ((((1000003 * 1000003) ^ this.payload.hashCode()) * 1000003) ^ this.priority.hashCode()) * -721379959;
    }

    @Override
    public final String toString() {
        return "Event{code=null, payload=" + this.payload + ", priority=" + this.priority + ", productData=null, eventContext=null}";
    }
}
