/*
 * Runs one of several unrelated jobs on a target object, chosen by kind. The jobs are measurement
 * store cleanup, upload setup and scheduling, service-connector callbacks, the background
 * transition, trigger registration, listener completion, client connect and sign-out, and two
 * repeating UI loops. Each case casts the target to the type it needs, so the target must match
 * the kind. Kinds 9 and 10 repost the same instance on a handler, so one object drives a repeating
 * loop. Most measurement cases reach shared state through a ServiceHost and call its require
 * checks before using a logger, worker or facade.
 */
package app.measurement;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.SystemClock;

import com.galvaro.tv.CompatAccessibilityService;
import com.galvaro.tv.MainActivity;
import com.galvaro.tv.OverlayService;

import accessibility.AccessibilityState;
import api.ApiClient;
import bridge.CaptionOverlayView;
import checks.Checks;
import client.ClientBase;
import client.ClientCallback;
import client.ClientConnection;
import client.ClientHandler;
import compat.Token;
import pairing.PairingState;
import signin.SignOutTask;
import status.ResultStatus;
import tasks.CompletionListener;
import tasks.ListenerTask;
import wrappers.Wrapper;

public final class TaskRunnable implements Runnable {
    // selects which task run() performs on the target
    public final int kind;
    /**
     * Object the chosen case works on; if its runtime type does not match kind, run() fails with a
     * ClassCastException.
     */
    public final Object target;

    public TaskRunnable(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * These constructors fix the kind from their argument types: 14 for a client callback, 1 for
     * an upload trigger, 5 for an upload controller.
     */
    public TaskRunnable(ClientBase clientBase, ClientCallback callback) {
        this.kind = 14;
        this.target = callback;
    }

    public TaskRunnable(UploadTrigger uploadTrigger, boolean flag) {
        this.kind = 1;
        this.target = uploadTrigger;
    }

    public TaskRunnable(UploadController controller, Token token) {
        this.kind = 5;
        this.target = controller;
    }

    @Override
    public final void run() {
        // Default minimum latency for the batch upload scheduled in case 4; only that case reads
        // or overwrites it.
        long delay = 1000L;
        switch (this.kind) {
            // Sets elapsed_time to 0 on every raw_events row, since the where clause is null. An
            // SQLiteException is logged and swallowed, so run() still returns normally.
            case 0:
                MeasurementStore store = ((MeasurementStore) this.target);
                try {
                    SQLiteDatabase writableDatabase = store.getDatabase();
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("elapsed_time", 0L);
                    writableDatabase.update("raw_events", contentValues, null, null);
                    return;
                } catch (SQLiteException e) {
                    Object host = store.host;
                    ServiceHost.requireInitialized(((ServiceHost) host).log);
                    Logger errorLog = ((ServiceHost) host).log;
                    errorLog.error.messageWithArg(e, "Failed to remove elapsed times from raw events table");
                    return;
                }
            // Hands pending work to the controller that owns the trigger.
            case 1:
                UploadTrigger uploadTrigger = (UploadTrigger) this.target;
                uploadTrigger.controller.processPending();
                return;
            // Reports to the connector that the fixed measurement service component, built against
            // the host's context, has disconnected.
            case 2:
                ConnectorCallbacks callbacks = (ConnectorCallbacks) this.target;
                ServiceConnector connector = callbacks.connector;
                Context hostContext = ((ServiceHost) connector.host).context;
                callbacks.connector.onDisconnected(new ComponentName(hostContext, "com.google.android.gms.measurement.AppMeasurementService"));
                return;
            // Unwraps the callbacks from the Wrapper and queues ConnectorTask kind 0 on the host's
            // worker rather than running it on this thread.
            case 3:
                ServiceConnector wrappedConnector = ((ConnectorCallbacks) ((Wrapper) this.target).value).connector;
                Worker worker = ((ServiceHost) wrappedConnector.host).worker;
                ServiceHost.requireInitialized(worker);
                worker.post(new ConnectorTask(wrappedConnector, 0));
                return;
            // Handles the app moving to the background. It logs, persists the background flag,
            // marks the session monitor, closes engagement tracking, notifies the remote connector
            // and may schedule a batch upload.
            case 4:
                BackgroundEvent event = (BackgroundEvent) this.target;
                SessionMonitor monitor = (SessionMonitor) event.parent.owner;
                // Must run on the worker thread; the same check repeats before inBackground is
                // written.
                monitor.checkOnWorkerThread();
                ServiceHost serviceHost = (ServiceHost) monitor.host;
                Logger logger = serviceHost.log;
                Context context = serviceHost.context;
                ServiceHost.requireInitialized(logger);
                logger.verbose.message("Application going to the background");
                PersistedState persistedState = serviceHost.state;
                ServiceHost.requireNonNull(persistedState);
                persistedState.backgroundFlag.set(true);
                monitor.checkOnWorkerThread();
                monitor.inBackground = true;
                Config config = serviceHost.config;
                // Passive configs skip engagement tracking. Otherwise the elapsed time is recorded
                // as a non-foreground update and the tracker's delayed task is cancelled.
                if (!config.isPassive()) {
                    long elapsedMillis = event.elapsedMillis;
                    EngagementTracker tracker = monitor.engagementTracker;
                    tracker.record(false, false, elapsedMillis);
                    tracker.delayedTask.cancel();
                }
                long backgroundedAt = event.timestampMillis;
                ServiceHost.requireInitialized(logger);
                logger.debug.messageWithArg(backgroundedAt, "Application backgrounded at: timestamp_millis");
                AnalyticsFacade facade = serviceHost.facade;
                ServiceHost.requireActive(facade);
                facade.checkOnWorkerThread();
                ServiceHost facadeHost = (ServiceHost) facade.host;
                facade.checkInitialized();
                ServiceConnector remote = facadeHost.getConnector();
                remote.checkOnWorkerThread();
                remote.checkInitialized();
                // Breaking out of this labelled block skips the notification, which happens only
                // when remote is enabled and the reported version is below 242600. With remote
                // disabled, or a version of 242600 or more, app info is rebuilt and enqueued as
                // ConnectorCall kind 2.
                notifyRemote:
                {
                    if (remote.isRemoteEnabled()) {
                        Utils remoteUtils = ((ServiceHost) remote.host).utils;
                        ServiceHost.requireNonNull(remoteUtils);
                        if (remoteUtils.getGmsVersion() < 242600) {
                            break notifyRemote;
                        }
                    }
                    ServiceConnector refreshed = facadeHost.getConnector();
                    refreshed.checkOnWorkerThread();
                    refreshed.checkInitialized();
                    AppInfo appInfo = refreshed.buildAppInfo(true);
                    refreshed.enqueue(new ConnectorCall(refreshed, appInfo, 2));
                }
                // With the batch-upload flag on, delay stays 1000 ms if the package already has an
                // upload target for config.uploadUrl; otherwise it takes the configured latency.
                // Example: no target and a latency of 5000 schedule the upload with a 5000 ms
                // minimum.
                if (config.getBoolean((String) null, Flags.SGTM_BATCH_UPLOAD)) {
                    Utils flagUtils = serviceHost.utils;
                    ServiceHost.requireNonNull(flagUtils);
                    if (!flagUtils.hasUploadTarget(context.getPackageName(), config.uploadUrl)) {
                        delay = config.getLong(context.getPackageName(), Flags.SGTM_UPLOAD_LATENCY);
                    }
                    ServiceHost.requireInitialized(logger);
                    logger.info.messageWithArg(delay, "[sgtm] Scheduling batch upload with minimum latency in millis");
                    ServiceHost.requirePresent(serviceHost.uploadScheduler);
                    serviceHost.uploadScheduler.schedule(delay);
                }
                return;
            // Builds the upload pipeline in a fixed order; each component is initialized before it
            // is stored on the controller. The config source is checked for null and then wired
            // into the config.
            case 5:
                UploadController controller = (UploadController) this.target;
                controller.getWorker().checkOnWorkerThread();
                controller.helper = new UploadHelper(controller);
                MeasurementStore measurementStore = new MeasurementStore(controller);
                measurementStore.initialize();
                controller.store = measurementStore;
                ConfigSource configSource = controller.configSource;
                Config controllerConfig = controller.getConfig();
                Checks.notNull(configSource);
                controllerConfig.source = configSource;
                UploadState uploadState = new UploadState(controller);
                uploadState.initialize();
                controller.uploadState = uploadState;
                UploadFilter uploadFilter = new UploadFilter(controller);
                uploadFilter.initialize();
                controller.filter = uploadFilter;
                UploadPolicy uploadPolicy = new UploadPolicy(controller, 1);
                uploadPolicy.initialize();
                controller.policy = uploadPolicy;
                UploadSession uploadSession = new UploadSession(controller);
                uploadSession.initialize();
                controller.session = uploadSession;
                controller.trigger = new UploadTrigger(controller);
                // A count mismatch is only logged; setup carries on and fullyInitialized is still
                // set.
                if (controller.initializedCount != controller.expectedCount) {
                    controller.getLog().error.messageWithArgs("Not all upload components initialized", controller.initializedCount, controller.expectedCount);
                }
                controller.fullyInitialized.set(true);
                controller.getLog().info.message("UploadController is now fully initialized");
                controller.getWorker().checkOnWorkerThread();
                // Store cleanup runs after the controller is marked initialized and before stale
                // trigger uris are pruned.
                UploadController.checkComponent(controller.store);
                controller.store.cleanUp();
                UploadController.checkComponent(controller.store);
                MeasurementStore currentStore = controller.store;
                currentStore.checkOnWorkerThread();
                currentStore.checkInitialized();
                // Pruning needs an existing database and a nonzero max age; a max age of 0 turns
                // it off.
                if (currentStore.hasDatabase()) {
                    Flag maxAge = Flags.TRIGGER_URI_MAX_AGE;
                    if (((Long) maxAge.get((Object) null)).longValue() != 0) {
                        SQLiteDatabase database = currentStore.getDatabase();
                        ServiceHost storeHost = (ServiceHost) currentStore.host;
                        // getClass only dereferences the clock, so a null clock throws here before
                        // the current time is read.
                        storeHost.clock.getClass();
                        // Deletes rows whose timestamp lies further than the max age from now, in
                        // either direction. Example: with now 10000 and a max age of 3000, a row
                        // at 6000 differs by 4000 and is deleted, while one at 8000 is kept.
                        int delete = database.delete("trigger_uris", "abs(timestamp_millis - ?) > cast(? as integer)", new String[]{String.valueOf(System.currentTimeMillis()), String.valueOf(maxAge.get((Object) null))});
                        if (delete > 0) {
                            Logger storeLog = storeHost.log;
                            ServiceHost.requireInitialized(storeLog);
                            storeLog.info.messageWithArg(Integer.valueOf(delete), "Deleted stale trigger uris. rowsDeleted");
                        }
                    }
                }
                // A firstRunTime of 0 means it is unset, so the current time is stored on the
                // first run only and later runs keep it.
                if (controller.uploadState.firstRunTime.get() == 0) {
                    LongPreference firstRunTime = controller.uploadState.firstRunTime;
                    controller.getClock().getClass();
                    firstRunTime.set(System.currentTimeMillis());
                }
                // Pending work is processed only after every component above has been created.
                controller.processPending();
                return;
            // Schedules the next upload with the delay from the UPLOAD_DELAY flag.
            case 6:
                ServiceHost alarmHost = ((UploadAlarm) this.target).host;
                ServiceHost.requirePresent(alarmHost.uploadScheduler);
                alarmHost.uploadScheduler.schedule(((Long) Flags.UPLOAD_DELAY.get((Object) null)).longValue());
                return;
            // Registers a trigger only when eligibility is exactly 1. Any pending trigger is
            // cancelled first, then FacadeTask kind 3 runs on a new thread off the worker. Any
            // other eligibility value only logs a warning.
            case 7:
                ServiceHost triggerHost = (ServiceHost) this.target;
                Utils triggerUtils = triggerHost.utils;
                AnalyticsFacade triggerFacade = triggerHost.facade;
                ServiceHost.requireNonNull(triggerUtils);
                triggerUtils.checkOnWorkerThread();
                if (triggerUtils.triggerEligibility() == 1) {
                    ServiceHost.requireActive(triggerFacade);
                    triggerFacade.checkOnWorkerThread();
                    PendingTrigger pendingTrigger = triggerFacade.pendingTrigger;
                    if (pendingTrigger != null) {
                        pendingTrigger.cancel();
                    }
                    ServiceHost.requireActive(triggerFacade);
                    new Thread(new FacadeTask(triggerFacade, 3)).start();
                    return;
                }
                Logger triggerLog = triggerHost.log;
                ServiceHost.requireInitialized(triggerLog);
                triggerLog.warn.message("registerTrigger called but app not eligible");
                return;
            // Reads and calls the listener while holding the task's lock; a null listener means
            // nothing happens.
            case 8:
                ListenerTask listenerTask = (ListenerTask) this.target;
                synchronized (listenerTask.lock) {
                    CompletionListener listener = (CompletionListener) listenerTask.listener;
                    if (listener != null) {
                        listener.notifyComplete();
                    }
                }
                return;
            case 9:
                // Refreshes the activity UI and reposts itself on the activity handler, so the
                // refresh repeats about once a second.
                MainActivity mainActivity = (MainActivity) this.target;
                mainActivity.updateUi();
                mainActivity.handler.postDelayed(this, 1000);
                return;
            // Overlay refresh loop, reposted every 50 ms while the overlay is ready. Once
            // isOverlayReady returns false, the runnable is not reposted and the loop ends.
            case 10:
                if (OverlayService.isOverlayReady((OverlayService) this.target)) {
                    boolean preview = false;
                    // Outside compat mode with no overlay view nothing is drawn, but the loop
                    // still reposts.
                    if (((OverlayService) this.target).overlayView != null || ((OverlayService) this.target).compatMode) {
                        long elapsedRealtime = SystemClock.elapsedRealtime();
                        // hdmiTestUntil and previewUntil are deadlines on the elapsedRealtime
                        // clock. Before them, test or preview text is shown.
                        boolean hdmiTest = elapsedRealtime < ((OverlayService) this.target).hdmiTestUntil;
                        if (elapsedRealtime < ((OverlayService) this.target).previewUntil) {
                            preview = true;
                        }
                        // Compat mode with no bound service: reconnectWaitStart marks when the wait
                        // began, and it is reset to 0 once the service returns.
                        if (!(!((OverlayService) this.target).compatMode || AccessibilityState.activeService != null)) {
                            if (((OverlayService) this.target).reconnectWaitStart == 0) {
                                ((OverlayService) this.target).reconnectWaitStart = elapsedRealtime;
                            }
                            // give the accessibility service 5 s to reconnect before stopping
                            if (elapsedRealtime - ((OverlayService) this.target).reconnectWaitStart >= 5000) {
                                OverlayService.status = "Uyumluluk izni kapatıldı";
                                ((OverlayService) this.target).stopSelf();
                                return;
                            }
                            // Still inside the 5 s window, so the status shows reconnecting and
                            // the check repeats in 50 ms. Example: if the wait began at 20000, a
                            // tick at 24950 waits again, and at 25000 the branch above stops the
                            // service.
                            OverlayService.status = "Uyumluluk katmanı yeniden bağlanıyor";
                            ((OverlayService) this.target).mainHandler.postDelayed(this, 50);
                            return;
                        }
                        // The service is back: the wait start is cleared, a leftover reconnecting
                        // status returns to the waiting text, and the accessibility state is told.
                        if (((OverlayService) this.target).compatMode) {
                            ((OverlayService) this.target).reconnectWaitStart = 0;
                            if ("Uyumluluk katmanı yeniden bağlanıyor".equals(OverlayService.status)) {
                                OverlayService.status = "Bağlantı bekleniyor";
                            }
                            AccessibilityState.onReconnected();
                        }
                        // Text priority is HDMI test, then preview, then pairing text. The pairing
                        // text is read under the pairing lock and becomes empty once expiresAt has
                        // passed.
                        String text;
                        if (hdmiTest) {
                            text = "TV altyazı testi\nTürkçe: ı İ ş Ş ğ Ğ ç Ç ö Ö ü Ü";
                        } else if (preview) {
                            text = "Türkçe altyazı\nIşık, görüş, özgürlük";
                        } else {
                            PairingState buffer = ((OverlayService) this.target).pairing;
                            synchronized (buffer) {
                                text = elapsedRealtime < buffer.expiresAt ? buffer.text : "";
                            }
                        }
                        // The source reads test in both test modes and is the service's provider
                        // otherwise.
                        String source = (hdmiTest || preview) ? "test" : ((OverlayService) this.target).provider;
                        // In compat mode the caption view belongs to the active accessibility
                        // service; it is skipped if the service or its view is missing.
                        if (((OverlayService) this.target).compatMode) {
                            CompatAccessibilityService compatService = AccessibilityState.activeService;
                            if (compatService != null) {
                                CaptionOverlayView compatView = compatService.overlayView;
                                // Invalidates only when text or source changed, so an unchanged
                                // caption is not redrawn on every 50 ms tick.
                                if (compatView != null && (!compatView.text.equals(text) || !compatView.provider.equals(source))) {
                                    compatView.text = text;
                                    compatView.provider = source;
                                    compatView.invalidate();
                                }
                            }
                        } else {
                            // Non-null here, because the outer check lets non-compat mode through
                            // only when an overlay view exists.
                            CaptionOverlayView view = ((OverlayService) this.target).overlayView;
                            if (!view.text.equals(text) || !view.provider.equals(source)) {
                                view.text = text;
                                view.provider = source;
                                view.invalidate();
                            }
                        }
                        // Status priority mirrors the text priority. After that, a last caption
                        // update more than 3000 ms old switches to the stale-caption status. With
                        // no update yet (lastUpdateTime 0), a leftover test or preview status is
                        // reset to the waiting text.
                        if (hdmiTest) {
                            OverlayService.status = "HDMI testi açık";
                        } else if (preview) {
                            OverlayService.status = "Altyazı görünümü önizleniyor";
                        } else if (((OverlayService) this.target).lastUpdateTime > 0 && elapsedRealtime - ((OverlayService) this.target).lastUpdateTime > 3000) {
                            OverlayService.status = "Yeni altyazı bekleniyor";
                        } else if (((OverlayService) this.target).lastUpdateTime == 0 && ("HDMI testi açık".equals(OverlayService.status) || "Altyazı görünümü önizleniyor".equals(OverlayService.status))) {
                            OverlayService.status = "Bağlantı bekleniyor";
                        }
                    }
                    ((OverlayService) this.target).mainHandler.postDelayed(this, 50);
                }
                return;
            // Asks the client connection to connect.
            case 11:
                ((ClientConnection) this.target).connect();
                return;
            // Disconnects the sign-out task's API client with a reason string built from the
            // client's class name.
            case 12:
                ((ClientConnection) ((SignOutTask) this.target).connection).apiClient.disconnect(((ClientConnection) ((SignOutTask) this.target).connection).apiClient.getClass().getName().concat(" disconnecting because it was signed out."));
                return;
            // Delivers a ResultStatus with code 4 and no other data to the handler's callbacks.
            case 13:
                ((ClientHandler) this.target).callbacks.onResult(new ResultStatus(4, null, null));
                return;
            default:
                throw null;
        }
    }
}
