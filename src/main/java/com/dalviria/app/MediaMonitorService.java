package com.dalviria.app;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.provider.MediaStore;

import java.util.Objects;

import unnamed.Checks;
import unnamed.MediaObserver;
import unnamed.NotificationBuilder;

// Foreground service that keeps a MediaStore.Images ContentObserver alive when
// auto_compress is on.
//
// onStartCommand registers the observer and returns START_STICKY; if auto_compress is
// off or permissions are missing it stops itself. The observer is unregistered in onDestroy.
public final class MediaMonitorService extends Service {

    public static final int NONE = 0;

    private static final String CHANNEL_ID = "reclaim_monitor";
    private static final int    NOTIF_ID   = 1002;
    public MediaObserver mediaObserver;

    @Override
    public final IBinder onBind(Intent intent) { return null; }

    @Override
    public final void onCreate() {
        super.onCreate();
        NotificationChannel channel = new NotificationChannel(
                CHANNEL_ID,
                "Reclaim auto-compress",
                NotificationManager.IMPORTANCE_LOW);
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE))
                .createNotificationChannel(channel);

        Intent openIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        int piFlags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        PendingIntent pi = PendingIntent.getActivity(this, 0, openIntent, piFlags);

        NotificationBuilder builder = new NotificationBuilder(this, CHANNEL_ID);
        builder.title = NotificationBuilder.limitLength("Reclaim is ready");
        builder.text = NotificationBuilder.limitLength("Watching for new photos to compress");
        builder.notification.icon = android.R.drawable.ic_menu_gallery;
        builder.contentIntent = pi;
        builder.setFlags(Notification.FLAG_ONGOING_EVENT);
        Notification notif = builder.build();

        // The service must enter the foreground before onStartCommand, which may decide to stop
        // it.
        startForeground(NOTIF_ID, notif, android.content.pm.ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        SharedPreferences prefs = getSharedPreferences("reclaim_prefs", MODE_PRIVATE);

        // Missing key defaults to true, matching the default ReclaimApplication writes at
        // start-up.
        boolean autoEnabled  = prefs.getBoolean("auto_compress", true);

        // START_NOT_STICKY here keeps the system from recreating a service that has just decided
        // it should not run.
        if (!autoEnabled || !Checks.hasMediaAccess(this) || !Checks.hasStorageAccess(this)) {
            stopForeground(STOP_FOREGROUND_REMOVE);
            stopSelf();
            return START_NOT_STICKY;
        }

        // onStartCommand runs on every start. This guard keeps the observer from being registered
        // more than once.
        if (mediaObserver == null) {
            MediaObserver observer = new MediaObserver(
                    Objects.requireNonNull(this.getApplicationContext()));
            ContentResolver resolver = observer.context.getContentResolver();
            resolver.registerContentObserver(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    true, observer);
            mediaObserver = observer;
        }

        // After a kill, the system recreates the service and calls this with a null intent. That
        // is harmless, since the intent is never read.
        return START_STICKY;
    }

    @Override
    public final void onDestroy() {
        if (mediaObserver != null) {
            ContentResolver resolver = mediaObserver.context.getContentResolver();
            resolver.unregisterContentObserver(mediaObserver);
        }
        mediaObserver = null;
        super.onDestroy();
    }
}
