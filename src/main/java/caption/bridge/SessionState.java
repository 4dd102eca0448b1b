/*
 * Mutable session id and active flag, compared by delayed tasks against the id they captured.
 */
package caption.bridge;

public final class SessionState {
    public long sessionId;
    public boolean active;

    public SessionState() {}
}
