package app.executor2;

import java.util.concurrent.Executor;

/** Runs each task immediately on the calling thread. */
public final class DirectExecutor implements Executor {

    public static final DirectExecutor DIRECT_EXECUTOR = new DirectExecutor();

    @Override
    public final void execute(Runnable command) {
        // Task exceptions reach the caller directly; a null command throws NullPointerException.
        command.run();
    }
}
