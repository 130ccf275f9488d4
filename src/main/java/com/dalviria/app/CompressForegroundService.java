package com.dalviria.app;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.util.List;
import java.util.Set;
import java.util.UUID;

import unnamed.ReclaimDispatcher;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OutOfQuotaPolicy;
import unnamed.Failure;
import kotlin.Pair;
import java.util.Collections;
import unnamed.NotificationBuilder;
import unnamed.ObserveRunnable;
import unnamed.OneTimeRequestBuilder;
import unnamed.ScanProgressStore;
import kotlin.collections.ArraysKt;
import androidx.work.impl.WorkContinuationImpl;
import androidx.work.WorkInfo;
import androidx.work.WorkRequest;
import unnamed.WorkScheduler;
import unnamed.WorkSpec;
import unnamed.WorkTracker;
import unnamed.WorkerSlot;

// Foreground service that enqueues CompressWorker and shows a compression progress notification.
public final class CompressForegroundService extends Service {

    public static final int NONE = 0;

    private static final String CHANNEL_ID        = "reclaim_compress";
    public static final int     NOTIFICATION_ID   = 1001;

    public ReclaimDispatcher workObserver;
    public UUID workId;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public final IBinder onBind(Intent intent) { return null; }

    @Override
    public final void onCreate() {
        super.onCreate();
        NotificationChannel channel = new NotificationChannel(
                CHANNEL_ID, "Reclaim compression", NotificationManager.IMPORTANCE_LOW);
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE))
                .createNotificationChannel(channel);
        // A service started with startForegroundService must call startForeground soon after, or
        // the system stops it with an error. Doing it here covers every start, including
        // grants-only ones, before any branching.
        startForeground(NOTIFICATION_ID, buildNotification(0, 0, 0),
                android.content.pm.ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        // Grants-only start: nothing is enqueued.
        if (intent != null && intent.getBooleanExtra("grants_only", false)) {
            return START_NOT_STICKY;
        }

        boolean isManual = intent != null && intent.getBooleanExtra("manual_scan", false);
        Set<String> scanFolders = Collections.emptySet();
        if (intent != null) {
            String[] arr = intent.getStringArrayExtra("scan_folders");
            if (arr != null) scanFolders = ArraysKt.toSet(arr);
        }
        boolean force = isManual || !scanFolders.isEmpty();

        boolean slotReserved = false;
        // The check and the reservation happen under one lock, so two starts arriving together
        // cannot both reserve a slot.
        synchronized (WorkerSlot.INSTANCE) {
            // A manual or folder scan ignores the cooldown; no new slot while one is held.
            if (!WorkerSlot.running && (force || System.currentTimeMillis() >= WorkerSlot.cooldownUntil)) {
                SharedPreferences prefs = getSharedPreferences("reclaim_prefs", MODE_PRIVATE);
                // This flag is persisted, so it outlives the process, unlike WorkerSlot.running.
                // ReclaimApplication clears it at start-up when no work is active.
                boolean persistedRunning = prefs.getBoolean("_worker_running", false);
                if (!persistedRunning) {
                    Object result;
                    // This blocks until the query finishes. Any exception is treated as a null
                    // list, which counts as no active work, so the slot can still be reserved.
                    try { result = WorkScheduler.from(this).workInfos().future.get(); }
                    catch (Throwable t) { result = new Failure(t); }
                    List<WorkInfo> infos = (List<WorkInfo>) (result instanceof Failure ? null : result);
                    boolean activeWork = false;
                    if (infos != null) {
                        for (WorkInfo wi : infos) {
                            // Only RUNNING and ENQUEUED work blocks a new slot; work in any other
                            // state is ignored.
                            if (wi.getState() == WorkInfo.State.RUNNING
                                || wi.getState() == WorkInfo.State.ENQUEUED) {
                                activeWork = true; break;
                            }
                        }
                    }
                    if (!activeWork) {
                        WorkerSlot.running = true;
                        slotReserved = true;
                        prefs.edit().putBoolean("_worker_running", true).apply();
                    }
                }
            }
        }

        // A folder scan is enqueued even without a slot. The worker then receives slotReserved =
        // false.
        if (slotReserved || !scanFolders.isEmpty()) {
            if (slotReserved) {
                ScanProgressStore.markStarted(this);
                NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                Notification initNotif = buildNotification(0, 0, 0);
                nm.notify(NOTIFICATION_ID, initNotif);
                // The placeholder notification is posted again, so a new run starts from the
                // indeterminate "Preparing" state.
                startForeground(NOTIFICATION_ID, initNotif,
                        android.content.pm.ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
            }
            OneTimeRequestBuilder builder = new OneTimeRequestBuilder(CompressWorker.class, (byte) 0);
            Pair[] inputs = new Pair[] {
                    new Pair("manual", isManual),
                    new Pair("slotReserved", slotReserved),
                    new Pair("folders", scanFolders.toArray(new String[0]))
            };
            Data.Builder dataBuilder = new Data.Builder();
            for (Pair pair : inputs) {
                dataBuilder.put((String) pair.getFirst(), pair.getSecond());
            }
            Data input = dataBuilder.build();
            WorkSpec spec = builder.workSpec;
            spec.input = input;
            spec.expedited = true;
            // The request asks to run expedited. If that cannot be granted, it runs as ordinary
            // work instead of failing.
            spec.expeditedPolicy = OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST;
            WorkRequest request = builder.build();
            // This is kept so that a later start that enqueues nothing does not stop the service
            // while this request is pending.
            workId = request.getId();
            WorkScheduler repository = WorkScheduler.from(this);
            // Every request shares one unique name. With APPEND_OR_REPLACE, a new request joins
            // the existing chain instead of running beside it.
            new WorkContinuationImpl(repository.impl, "reclaim_compress_now", ExistingWorkPolicy.APPEND_OR_REPLACE,
                    Collections.singletonList(request))
                .enqueue();

            WorkTracker tracker = WorkScheduler.from(this).tracker();
            // The previous observer is dropped first, so repeated starts never leave more than one
            // observer attached.
            if (workObserver != null) tracker.removeObserver(workObserver);
            workObserver = new ReclaimDispatcher(this, (byte) 1);
            mainHandler.post(new ObserveRunnable(tracker, workObserver, (byte) 4));

            return START_NOT_STICKY;
        }

        // Nothing enqueued; stop unless this service already enqueued a request.
        if (workId == null) { stopForeground(STOP_FOREGROUND_REMOVE); stopSelf(); }
        return START_NOT_STICKY;
    }

    @Override
    public final void onDestroy() {
        if (workObserver != null)
            WorkScheduler.from(this).tracker().removeObserver(workObserver);
        workObserver = null;
        super.onDestroy();
    }

    /**
     * Examples: (40, 120, 0) gives "Compressing 40 / 120" with a 40-of-120 bar. (40, 120, 15)
     * gives "Compressed 15 · checking 40 / 120". Any totalPhotos of 0 or less gives an
     * indeterminate bar.
     */
    public final Notification buildNotification(int photosProcessed, int totalPhotos, int compressedCount) {
        Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        // FLAG_IMMUTABLE is mandatory for PendingIntents on Android 12+. With request code 0 and
        // FLAG_UPDATE_CURRENT, every call reuses one PendingIntent.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        PendingIntent pi = PendingIntent.getActivity(this, 0, intent, flags);

        String text;
        if (totalPhotos <= 0) {
            text = "Preparing compression\u2026";
        } else if (compressedCount > 0) {
            text = "Compressed " + compressedCount + " \u00b7 checking " + photosProcessed + " / " + totalPhotos;
        } else {
            text = "Compressing " + photosProcessed + " / " + totalPhotos;
        }

        NotificationBuilder builder = new NotificationBuilder(this, CHANNEL_ID);
        builder.title = NotificationBuilder.limitLength("Reclaiming space");
        builder.text = NotificationBuilder.limitLength(text);
        builder.notification.icon = android.R.drawable.ic_menu_gallery;
        builder.contentIntent = pi;
        // The ongoing flag keeps the user from swiping the notification away while compression
        // runs.
        builder.setFlags(Notification.FLAG_ONGOING_EVENT);
        if (totalPhotos > 0) {
            builder.progressMax = totalPhotos;
            builder.progress = photosProcessed;
            builder.progressIndeterminate = false;
        } else {
            builder.progressMax = 0;
            builder.progress = 0;
            builder.progressIndeterminate = true;
        }
        return builder.build();
    }

}
