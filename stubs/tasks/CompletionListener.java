// Stand-in for Play services tasks' completion listener.
package tasks;

/** Told when a task completes. */
public interface CompletionListener {
    void notifyComplete();
}
