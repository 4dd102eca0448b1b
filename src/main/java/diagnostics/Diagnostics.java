/*
 * Installs a process-wide uncaught-exception handler. It sends the exception's class to Reporter
 * and then passes the exception to whatever default handler was set before, so the usual crash
 * handling still runs. A null previous handler just ends the chain after the report.
 */
package diagnostics;

import android.content.Context;

import java.util.concurrent.atomic.AtomicBoolean;

import telemetry.Reporter;

/** Reports uncaught exceptions, then hands them on to the handler that was there before. */
public final class Diagnostics {
    private static final AtomicBoolean installed = new AtomicBoolean();

    public static void install(final Context context) {
        // compareAndSet lets only the first call through. A second install would wrap this handler
        // in itself and report each crash twice.
        if (!installed.compareAndSet(false, true)) return;
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> {
            Reporter.error("uncaught", error);
            if (previous != null) previous.uncaughtException(thread, error);
        });
    }
}
