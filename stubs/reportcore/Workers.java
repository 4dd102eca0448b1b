// Stand-in for Firebase Crashlytics' worker set: only the common queue is used.
package reportcore;

/** The crash reporter's worker queues. */
public final class Workers {
    public final WorkerQueue common = new WorkerQueue();
}
