package com.dalviria.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import unnamed.EventSubscription;
import unnamed.ScanProgressStore;

@RunWith(RobolectricTestRunner.class)
public class MonitorAndProgressTest {
    private static final String MONITOR = MediaMonitorService.class.getName();

    private static int imageObservers(TestApp t) {
        ShadowContentResolver resolver = shadowOf(t.app.getContentResolver());
        return resolver.getContentObservers(MediaStore.Images.Media.EXTERNAL_CONTENT_URI).size();
    }

    private static void startMonitor(TestApp t) {
        t.app.startForegroundService(new Intent(t.app, MediaMonitorService.class));
        t.runServices();
    }

    @Test
    public void monitorWatchesOnlyWhenAllowedAndANewPhotoStartsAnAutomaticScan() throws Exception {
        TestApp t = TestApp.start(true);
        t.launch();
        t.app.getSharedPreferences("reclaim_prefs", 0).edit().putBoolean("auto_compress", false).commit();
        startMonitor(t);
        assertFalse("auto_compress off: stopped itself", t.services.containsKey(MONITOR));
        t.app.getSharedPreferences("reclaim_prefs", 0).edit().putBoolean("auto_compress", true).commit();
        shadowOf(t.app).denyPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        startMonitor(t);
        assertFalse("no photo access: stopped itself", t.services.containsKey(MONITOR));
        assertEquals(0, imageObservers(t));

        shadowOf(t.app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        assertTrue(t.call("setAutoCompress", Map.of("enabled", true)).isSuccess());
        t.runServices();
        startMonitor(t); // a second start must not register a second observer
        assertNotNull("setAutoCompress(true) started the monitor", t.services.get(MONITOR));
        assertEquals(1002, shadowOf(t.services.get(MONITOR).get()).getLastForegroundNotificationId());
        assertEquals(1, imageObservers(t));

        t.gallery.addPhoto("DCIM/Camera/", "new.jpg", "image/jpeg", GalleryProvider.noisyJpeg(64, 48, 95, 1));
        TestApp.idle();
        List<Intent> scans = new ArrayList<>();
        for (Intent i; (i = shadowOf(t.app).getNextStartedService()) != null; ) scans.add(i);
        assertFalse("a new photo starts a scan", scans.isEmpty());
        for (Intent scan : scans) {
            assertEquals(CompressForegroundService.class.getName(), scan.getComponent().getClassName());
            assertFalse("automatic, not manual", scan.getBooleanExtra("manual_scan", true));
            assertEquals("all folders", 0, scan.getStringArrayExtra("scan_folders").length);
        }

        t.services.remove(MONITOR).destroy();
        assertEquals("observer unregistered on destroy", 0, imageObservers(t));
    }

    @Test
    public void progressStreamSendsEachPublishOnTheMainThreadUntilCancelled() throws Exception {
        TestApp t = TestApp.start(true);
        t.launch();
        List<Boolean> onMain = new ArrayList<>();
        EventSubscription sub = t.bus().listen(TestApp.PROGRESS, null,
                e -> onMain.add(Looper.myLooper() == Looper.getMainLooper()));
        assertTrue(sub.listenReply.isSuccess());

        Thread worker = new Thread(() -> ScanProgressStore.publish(t.app)); // as CompressWorker does
        worker.start();
        worker.join();
        TestApp.idle();
        assertEquals(1, sub.events.size());
        assertEquals(ScanProgressStore.read(t.app), sub.events.get(0));
        assertEquals(List.of(true), onMain);

        // A publish already on its way to the main thread when Dart cancels is dropped too. The cancel is
        // sent without removing the Dart-side receiver, so any stray event would still be recorded.
        ScanProgressStore.publish(t.app);
        assertTrue(t.bus().invokeMethod(TestApp.PROGRESS, "cancel", null).isSuccess());
        ScanProgressStore.finish(t.app);
        TestApp.idle();
        assertEquals(1, sub.events.size());
    }
}
