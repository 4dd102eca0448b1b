// Stand-in for Firebase Crashlytics' FirebaseCrashlytics: wraps a core, reports nothing.
package reporting;

import reportcore.CrashReportingCore;

/** The crash-reporting component registered with the AppRegistry. */
public final class CrashReporting {
    public final CrashReportingCore core;

    public CrashReporting(final CrashReportingCore core) {
        this.core = core;
    }

    /** The stand-in needs no set-up, so it is always ready. */
    public void ensureReady() {
    }
}
