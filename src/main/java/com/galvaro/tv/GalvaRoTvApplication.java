/*
 * Application startup that wires analytics and crash reporting before any component runs: it
 * stores the FirebaseAnalytics instance for Reporter, looks up the crash-reporting component from
 * the default registry and queues two custom keys on its common worker. Any runtime failure along
 * the way is logged and swallowed, so the app still starts.
 */
package com.galvaro.tv;

import android.app.Application;
import android.util.Log;

import com.google.android.gms.internal.measurement.l7;
import com.google.android.gms.internal.measurement.y7;
import com.google.firebase.analytics.FirebaseAnalytics;

import components.AppRegistry;

import reportcore.CrashReportingCore;

import reporting.CrashReporting;

import reporttasks.CustomKeyTask;

import telemetry.Reporter;

public final class GalvaRoTvApplication extends Application {
    @Override public final void onCreate() {
        super.onCreate();
        try {
            final FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(getApplicationContext());
            Reporter.analytics = analytics;
            final y7 measurement = analytics.a;
            measurement.a(new l7(measurement, Boolean.TRUE));
            final AppRegistry app = AppRegistry.getDefault();
            app.ensureAlive();
            final CrashReporting crashReporting = (CrashReporting) app.components.get(CrashReporting.class);
            // A missing component throws inside the try, so it ends in the warning log below
            // rather than crashing startup.
            if (crashReporting == null) {
                throw new NullPointerException("FirebaseCrashlytics component is not present.");
            }
            final CrashReportingCore core = crashReporting.core;
            crashReporting.ensureReady();
            core.workers.common.submit(new CustomKeyTask(core, "surface", "android_tv_compat", 3));
            core.workers.common.submit(new CustomKeyTask(core, "release", "0.6.8-tv-compatibility-20", 3));
        } catch (final RuntimeException unavailable) {
            Log.w("GalvaRoTelemetry", "Firebase diagnostics unavailable", unavailable);
        }
    }
}
