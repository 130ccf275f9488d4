package unnamed;

import android.app.Service;
import android.content.Context;

import com.dalviria.app.CompressForegroundService;

/**
 * A step posted to CompressForegroundService's main handler. Kind 2 ends a run (its work
 * succeeded, failed or was cancelled): it releases the slot (WorkerSlot.running, the persisted
 * "_worker_running" flag, the scan-progress store's idle mark), starts the cooldown and stops the
 * service.
 */
public final class ServiceAction implements Runnable {
    private final CompressForegroundService service;

    public ServiceAction(CompressForegroundService service, int kind) {
        this.service = service;
    }

    @Override
    public void run() {
        synchronized (WorkerSlot.INSTANCE) {
            WorkerSlot.running = false;
            WorkerSlot.cooldownUntil = System.currentTimeMillis() + WorkerSlot.COOLDOWN_MS;
            service.getSharedPreferences("reclaim_prefs", Context.MODE_PRIVATE).edit()
                    .putBoolean("_worker_running", false).apply();
        }
        ScanProgressStore.markIdle(service);
        service.stopForeground(Service.STOP_FOREGROUND_REMOVE);
        service.stopSelf();
    }
}
