package app.executor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import components.BaseExecutor;

public final class SharedExecutors extends BaseExecutor {

    public static volatile SharedExecutors instance;

    public final Object lock;

    public final ExecutorService diskIo;

    // Kind 1 is the plain executor; any other kind wraps a kind 1 instance and shares its disk
    // pool.
    public SharedExecutors(int kind) {
        switch (kind) {
            case 1:
                this.lock = new Object();
                this.diskIo = Executors.newFixedThreadPool(4, new NamedThreadFactory());
                return;
            default:
                // For other kinds the lock is itself a kind 1 instance, so nesting stops after one
                // level.
                this.lock = new SharedExecutors(1);
                this.diskIo = ((SharedExecutors) this.lock).diskIo;
                return;
        }
    }
}
