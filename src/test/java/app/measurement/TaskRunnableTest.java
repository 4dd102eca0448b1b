/*
 * Robolectric tests that drive TaskRunnable through each numeric kind against small hand-built
 * host, controller, connector and store objects. Each test then checks what those objects
 * recorded: database rows, logged messages, counters and scheduled delays. Kinds 1 and 5 are
 * reached through other constructors, a trigger with a boolean and a controller with a Token.
 */
package app.measurement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import api.ApiClient;

import client.ClientConnection;
import client.ClientHandler;

import compat.Token;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import signin.SignOutTask;

import status.ResultStatus;

import tasks.ListenerTask;

import wrappers.Wrapper;

/** TaskRunnable's measurement and client kinds, each run against the stand-in components. */
@RunWith(RobolectricTestRunner.class)
public class TaskRunnableTest {
    private ServiceHost host;
    private UploadController controller;

    @Before
    public void setUp() {
        host = new ServiceHost(RuntimeEnvironment.getApplication());
        // Each test gets a fresh host and controller, so recorded lists and counters start empty.
        controller = new UploadController(host, new ConfigSource());
    }

    /**
     * Runs a query that yields one number and reads column 0 of the first row. The cursor is
     * closed by try-with-resources.
     */
    private static long scalar(final SQLiteDatabase db, final String sql) {
        try (Cursor cursor = db.rawQuery(sql, null)) {
            cursor.moveToFirst();
            return cursor.getLong(0);
        }
    }

    @Test
    public void kind0ClearsElapsedTimesAndLogsDatabaseFailure() {
        final MeasurementStore store = new MeasurementStore(controller);
        final SQLiteDatabase db = store.getDatabase();
        final ContentValues row = new ContentValues();
        row.put("elapsed_time", 1234L);
        db.insert("raw_events", null, row);

        // Kind 0 zeroes elapsed_time in raw_events: the single row holding 1234 sums to 0
        // afterwards.
        new TaskRunnable(0, store).run();
        assertEquals(0, scalar(db, "SELECT sum(elapsed_time) FROM raw_events"));

        // With the table dropped, the same task must log an error rather than throw.
        db.execSQL("DROP TABLE raw_events");
        new TaskRunnable(0, store).run();
        assertTrue(host.log.error.messages.get(0).startsWith("Failed to remove elapsed times from raw events table: "));
    }

    @Test
    public void kind1ProcessesPendingUploads() {
        // A trigger with true takes the kind-1 path and processes uploads exactly once.
        new TaskRunnable(new UploadTrigger(controller), true).run();
        assertEquals(1, controller.processedCount);
    }

    @Test
    public void kinds2And3ReportDisconnectAndPostReconnect() {
        final ServiceConnector connector = host.getConnector();
        new TaskRunnable(2, new ConnectorCallbacks(connector)).run();
        // Kind 2 passes the measurement service's component to the connector as disconnected,
        // checked by its class name.
        assertEquals("com.google.android.gms.measurement.AppMeasurementService", connector.disconnected.getClassName());

        // Kind 3 accepts callbacks inside a Wrapper and does not connect at once. It posts the
        // reconnect to the host worker, which the test then runs by hand.
        new TaskRunnable(3, new Wrapper(new ConnectorCallbacks(connector))).run();
        assertEquals(0, connector.connectCount);
        host.worker.posted.get(0).run();
        assertEquals(1, connector.connectCount);
    }

    @Test
    public void kind4RecordsGoingToBackground() {
        final SessionMonitor monitor = new SessionMonitor(host);
        final TaskRunnable task = new TaskRunnable(4, new BackgroundEvent(new SessionCallbacks(monitor), 5000L, 123L));
        final ServiceConnector connector = host.getConnector();
        connector.remoteEnabled = true;
        // First run: with version 242599 and an upload URL set, nothing is queued on the connector
        // and one delay of 1000 is scheduled.
        host.utils.gmsVersion = 242599;
        host.config.uploadUrl = "https://sgtm.example";
        task.run();

        // Backgrounding sets the host's background flag, marks the monitor, records 5000 as
        // engagement time, cancels the tracker's delayed task and logs the timestamp 123.
        assertTrue(host.state.backgroundFlag.get());
        assertTrue(monitor.inBackground);
        assertEquals(Arrays.asList(5000L), monitor.engagementTracker.recorded);
        assertTrue(monitor.engagementTracker.delayedTask.cancelled);
        assertTrue(host.log.debug.messages.contains("Application backgrounded at: timestamp_millis: 123"));
        assertTrue(connector.queued.isEmpty());
        assertEquals(Arrays.asList(1000L), host.uploadScheduler.delays);

        // Second run: version 242600, no URL and a latency flag of 2500. This time the app's info
        // is queued on the connector and 2500 follows 1000 in the delay list.
        host.utils.gmsVersion = 242600;
        host.config.uploadUrl = null;
        host.config.source = new ConfigSource();
        host.config.source.values.put(Flags.SGTM_UPLOAD_LATENCY.name, "2500");
        task.run();
        assertEquals(host.context.getPackageName(), connector.queued.get(0).appInfo.packageName);
        assertEquals(Arrays.asList(1000L, 2500L), host.uploadScheduler.delays);
    }

    @Test
    public void kind5InitializesComponentsAndCleansTriggerUris() {
        final SQLiteDatabase db = new MeasurementStore(controller).getDatabase();
        final long now = System.currentTimeMillis();
        // One row is two hours old and one is current. Only the old row is deleted as stale, which
        // leaves a count of 1.
        for (final long time : new long[] {now - 7200000L, now}) {
            final ContentValues row = new ContentValues();
            row.put("timestamp_millis", time);
            db.insert("trigger_uris", null, row);
        }

        // Kind 5 gives the controller a session, points its trigger back at it, shares its config
        // source with the host, marks it fully initialized and processes uploads once.
        new TaskRunnable(controller, new Token()).run();
        assertNotNull(controller.session);
        assertSame(controller, controller.trigger.controller);
        assertSame(controller.configSource, host.config.source);
        assertTrue(controller.fullyInitialized.get());
        // The store built above counts as expected but was never initialized.
        assertEquals(Arrays.asList("Not all upload components initialized: 5, 6"), host.log.error.messages);
        assertTrue(host.log.info.messages.contains("Deleted stale trigger uris. rowsDeleted: 1"));
        assertEquals(1, scalar(db, "SELECT count(*) FROM trigger_uris"));
        // The first run stores a time no earlier than the test's start.
        assertTrue(controller.uploadState.firstRunTime.get() >= now);
        assertEquals(1, controller.processedCount);

        // A value set through the first controller is seen through the second and kept, not
        // replaced by the current time.
        controller.uploadState.firstRunTime.set(42L);
        final UploadController next = new UploadController(host, new ConfigSource());
        new TaskRunnable(next, new Token()).run();
        assertEquals(42L, next.uploadState.firstRunTime.get());
        // The second controller adds no error to the one already logged.
        assertEquals(1, host.log.error.messages.size());
    }

    @Test
    public void kind6SchedulesTheUploadDelay() {
        new TaskRunnable(6, new UploadAlarm(host)).run();
        // Kind 6 schedules exactly one delay: whatever Flags.UPLOAD_DELAY.get(null) returns.
        assertEquals(Arrays.asList(Flags.UPLOAD_DELAY.get(null)), host.uploadScheduler.delays);
    }

    @Test
    public void kind7RegistersTriggerOnlyWhenEligible() throws Exception {
        // With default eligibility, kind 7 only logs a warning.
        new TaskRunnable(7, host).run();
        assertEquals(Arrays.asList("registerTrigger called but app not eligible"), host.log.warn.messages);

        final PendingTrigger pending = new PendingTrigger();
        host.facade.pendingTrigger = pending;
        // With eligibility 1 and a pending trigger, the pending one is cancelled and the facade
        // records task 3. The test waits up to 5 seconds for that record.
        host.utils.triggerEligibility = 1;
        new TaskRunnable(7, host).run();
        assertTrue(pending.cancelled);
        assertEquals(Integer.valueOf(3), host.facade.tasksRun.poll(5, TimeUnit.SECONDS));
    }

    @Test
    public void kind8NotifiesTheListenerIfAny() {
        final List<String> calls = new ArrayList<>();
        new TaskRunnable(8, new ListenerTask(() -> calls.add("done"))).run();
        // A null listener must be skipped without error, so only one call is recorded.
        new TaskRunnable(8, new ListenerTask(null)).run();
        assertEquals(Arrays.asList("done"), calls);
    }

    @Test
    public void clientKindsConnectDisconnectAndReport() {
        final ClientConnection connection = new ClientConnection(new ApiClient());
        // Kind 11 connects once, 12 disconnects with a signed-out reason naming the client class,
        // and 13 reports a ResultStatus with code 4.
        new TaskRunnable(11, connection).run();
        assertEquals(1, connection.connectCount);

        new TaskRunnable(12, new SignOutTask(connection)).run();
        assertEquals("api.ApiClient disconnecting because it was signed out.", connection.apiClient.disconnectReason);

        final List<ResultStatus> results = new ArrayList<>();
        new TaskRunnable(13, new ClientHandler(results::add)).run();
        assertEquals(4, results.get(0).code);
    }
}
