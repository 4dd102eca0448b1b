/*
 * Thread factory with two modes set by its constructor: plain threads numbered from a private
 * AtomicInteger, or WrappedRunnable-wrapped default-factory threads numbered from a
 * caller-supplied AtomicLong.
 */
package app.executor;

import reportcore.WrappedRunnable;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public final class NamedThreadFactory implements ThreadFactory {

    public final int kind;
    public final Number mCount;

    public NamedThreadFactory() {
        this.kind = 0;
        this.mCount = new AtomicInteger(0);
    }

    @Override
    public final Thread newThread(Runnable runnable) {
        // kind decides how mCount is cast, so it must stay matched to the counter type each
        // constructor stores; kind 0 names threads arch_disk_io_0, arch_disk_io_1 and so on.
        switch (this.kind) {
            case 0:
                Thread thread = new Thread(runnable);
                thread.setName("arch_disk_io_" + ((AtomicInteger) this.mCount).getAndIncrement());
                return thread;
            default:
                Thread continuationThread = Executors.defaultThreadFactory().newThread(new WrappedRunnable(runnable));
                continuationThread.setName("awaitEvenIfOnMainThread task continuation executor"
                        + ((AtomicLong) this.mCount).getAndIncrement());
                return continuationThread;
        }
    }

    public NamedThreadFactory(AtomicLong atomicLong) {
        this.kind = 1;
        this.mCount = atomicLong;
    }
}
