/*
 * Checks application start-up in two passes. In the first, Robolectric creates the app from the
 * manifest with no CrashReporting registered: analytics collection ends up enabled and a "Firebase
 * diagnostics unavailable" line is logged. In the second, a CrashReporting built on a fresh core
 * is registered in the shared AppRegistry and onCreate runs again. unregister removes that entry
 * so it does not reach other tests.
 */
package com.galvaro.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.firebase.analytics.FirebaseAnalytics;

import components.AppRegistry;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import reportcore.CrashReportingCore;

import reporting.CrashReporting;

/** App start as Robolectric runs it from the manifest. */
@RunWith(RobolectricTestRunner.class)
public class GalvaRoTvApplicationTest {
    @After
    public void unregister() {
        AppRegistry.getDefault().components.remove(CrashReporting.class);
    }

    @Test
    public void startsWithoutCrashReportingThenSetsKeysOnItsWorker() throws Exception {
        final GalvaRoTvApplication app = (GalvaRoTvApplication) RuntimeEnvironment.getApplication();
        final FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(app);
        assertEquals(Boolean.TRUE, analytics.a.collectionEnabled);
        assertTrue(ShadowLog.getLogsForTag("GalvaRoTelemetry").stream()
                .anyMatch(item -> item.msg.equals("Firebase diagnostics unavailable")));

        final CrashReportingCore core = new CrashReportingCore();
        AppRegistry.getDefault().components.put(CrashReporting.class, new CrashReporting(core));
        // Clearing the field before the second onCreate shows that this run sets it again.
        analytics.a.collectionEnabled = null;
        app.onCreate();
        // onCreate sets the custom keys on this worker, so the test waits for an empty task
        // submitted there before reading them.
        core.workers.common.submit(() -> { }).get();

        assertEquals(Boolean.TRUE, analytics.a.collectionEnabled);
        assertEquals("android_tv_compat", core.customKeys.get("surface"));
        assertEquals("0.6.8-tv-compatibility-20", core.customKeys.get("release"));
    }
}
