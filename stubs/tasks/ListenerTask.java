// Stand-in for Play services tasks' listener holder: a listener guarded by a lock.
package tasks;

/** The listener may be null or replaced; read it under {@link #lock}. */
public final class ListenerTask {
    public final Object lock = new Object();
    public CompletionListener listener;

    public ListenerTask(final CompletionListener listener) {
        this.listener = listener;
    }
}
