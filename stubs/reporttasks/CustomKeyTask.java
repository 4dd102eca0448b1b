// Stand-in for Firebase Crashlytics' set-custom-key task: stores the key on the core.
package reporttasks;

import reportcore.CrashReportingCore;

/** Sets one custom key on the core when run; the stand-in has no use for the int. */
public final class CustomKeyTask implements Runnable {
    private final CrashReportingCore core;
    private final String key;
    private final String value;

    public CustomKeyTask(final CrashReportingCore core, final String key, final String value, final int kind) {
        this.core = core;
        this.key = key;
        this.value = value;
    }

    @Override
    public void run() {
        core.customKeys.put(key, value);
    }
}
