package com.dalviria.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.PowerManager;
import android.provider.MediaStore;

import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import unnamed.AndroidHelper;
import unnamed.MethodReply;

/** The "com.dalviria.app/reclaim" channel, called as Dart calls it, through MainActivity on SDK 35. */
@RunWith(RobolectricTestRunner.class)
public class MethodChannelTest {

    @Test
    public void deviceQueriesAndSettingsScreens() throws Exception {
        TestApp t = TestApp.start(true);
        t.launch();
        assertEquals(35, t.call("getAndroidSdk", null).getValue());
        assertEquals(true, t.call("isMediaManagementAccess", null).getValue());
        assertEquals(false, t.call("isBatteryOptimizationExempt", null).getValue());
        shadowOf(t.app.getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(t.app.getPackageName(), true);
        assertEquals(true, t.call("isBatteryOptimizationExempt", null).getValue());
        assertEquals(true, t.call("openMediaManagementSettings", null).getValue());
        assertSettingsScreen(t, "android.settings.REQUEST_MANAGE_MEDIA");
        assertEquals(true, t.call("openBatterySettings", null).getValue());
        assertSettingsScreen(t, "android.settings.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS");
        assertTrue(t.call("noSuchMethod", null).isNotImplemented());
    }

    @Test
    public void compressionQualityIsClampedUnderTheCompressorsKey() throws Exception {
        TestApp t = TestApp.start(true);
        t.launch();
        assertEquals(45, t.call("getCompressionQuality", null).getValue());
        assertEquals(true, t.call("setCompressionQuality", args("qualityPercent", 90)).getValue());
        assertEquals(70, t.call("getCompressionQuality", null).getValue());
        assertEquals(70, prefs(t).getInt("compression_quality_percent", -1));
        t.call("setCompressionQuality", args("qualityPercent", 5));
        assertEquals(20, t.call("getCompressionQuality", null).getValue());
    }

    @Test
    public void excludedFoldersStayOutOfTheScan() throws Exception {
        TestApp t = TestApp.start(true);
        t.launch();
        Uri camera = t.gallery.addPhoto("DCIM/Camera/", "a.jpg", "image/jpeg", GalleryProvider.noisyJpeg(16, 16, 90, 1));
        t.gallery.addPhoto("Pictures/Screenshots/", "b.jpg", "image/jpeg", GalleryProvider.noisyJpeg(16, 16, 90, 2));
        assertEquals(List.of(), t.call("getExcludedFolders", null).getValue());
        assertEquals(true, t.call("setExcludedFolders", args("folders", List.of("Pictures/Screenshots"))).getValue());
        assertEquals(List.of("Pictures/Screenshots"), t.call("getExcludedFolders", null).getValue());
        t.bus().invokeMethod(TestApp.METHODS, "startBackgroundScan", null);
        awaitWriteRequests(t, 1);
        assertEquals(List.of(camera), t.gallery.writeRequests.get(0));
    }

    @Test
    public void photoFoldersAreCountedMostImagesFirst() throws Exception {
        TestApp t = TestApp.start(true);
        t.launch();
        t.gallery.addPhoto("DCIM/Camera/", "a.jpg", "image/jpeg", GalleryProvider.noisyJpeg(16, 16, 90, 1));
        for (int i = 0; i < 2; i++) {
            t.gallery.addPhoto("Pictures/Screenshots/", i + ".jpg", "image/jpeg", GalleryProvider.noisyJpeg(16, 16, 90, i));
        }
        ContentValues note = new ContentValues();
        note.put("relative_path", "Download/");
        note.put("mime_type", "text/plain");
        t.app.getContentResolver().insert(MediaStore.Files.getContentUri("external"), note);
        assertEquals(List.of(
                        Map.of("path", "Pictures/Screenshots", "name", "Screenshots", "count", 2),
                        Map.of("path", "DCIM/Camera", "name", "Camera", "count", 1)),
                t.call("listPhotoFolders", null).getValue());
    }

    @Test
    public void statsCountShrunkAssetsAndTheLatestRun() throws Exception {
        TestApp t = TestApp.start(true);
        t.launch();
        Map<?, ?> empty = (Map<?, ?>) t.call("getStats", null).getValue();
        assertEquals(List.of(0L, 0L, 0L), List.of(number(empty, "count"), number(empty, "bytesSaved"), number(empty, "lastRun")));
        long before = System.currentTimeMillis();
        AndroidHelper.RECLAIM_STATS.recordCompressedAsset(t.app, "content://media/external/images/media/1", null, "DCIM/Camera/", "image/jpeg", 1000, 600);
        AndroidHelper.RECLAIM_STATS.recordCompressedAsset(t.app, "content://media/external/images/media/2", null, "DCIM/Camera/", "image/jpeg", 500, 700);
        Map<?, ?> stats = (Map<?, ?>) t.call("getStats", null).getValue();
        assertEquals(List.of(1L, 400L), List.of(number(stats, "count"), number(stats, "bytesSaved")));
        assertTrue(number(stats, "lastRun") >= before);
        long later = System.currentTimeMillis() + 3_600_000;
        prefs(t).edit().putLong("last_scan_at", later).commit();
        assertEquals(later, number((Map<?, ?>) t.call("getStats", null).getValue(), "lastRun"));
    }

    @Test
    public void scanProgressIsTheWorkersStoredState() throws Exception {
        TestApp t = TestApp.start(true);
        t.launch();
        prefs(t).edit().putBoolean("scan_running", true).putInt("scan_scanned", 3).putInt("scan_compressed", 2)
                .putInt("scan_total", 5).putString("scan_current_file", "a.jpg").commit();
        Map<?, ?> progress = (Map<?, ?>) t.call("getScanProgress", null).getValue();
        assertEquals(List.of(true, 3, 2, 5, "a.jpg"), List.of(progress.get("running"), progress.get("scanned"),
                progress.get("compressed"), progress.get("total"), progress.get("currentFile")));
    }

    @Test
    public void scanAsksWriteAccessInBatchesOf2000ThenStartsTheService() throws Exception {
        TestApp t = TestApp.start(true);
        t.launch();
        t.call("setAutoCompress", args("enabled", true)); // the periodic work stays ENQUEUED and must not make a scan BUSY
        shadowOf(t.app).clearStartedServices();
        ContentValues photo = new ContentValues();
        photo.put("relative_path", "DCIM/Camera/");
        photo.put("mime_type", "image/jpeg");
        for (int i = 0; i < 2001; i++) {
            photo.put("_display_name", i + ".jpg");
            t.gallery.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, photo);
        }
        MethodReply reply = t.bus().invokeMethod(TestApp.METHODS, "startBackgroundScan", null);
        awaitWriteRequests(t, 1);
        t.gallery.answerWriteRequest(t.activity, true);
        awaitWriteRequests(t, 2);
        assertEquals(List.of(2000, 1), List.of(t.gallery.writeRequests.get(0).size(), t.gallery.writeRequests.get(1).size()));
        assertFalse(reply.isDone());
        t.gallery.answerWriteRequest(t.activity, true);
        assertTrue(reply.await(20_000, TestApp::idle));
        assertEquals(true, reply.getValue());
        List<Intent> started = new ArrayList<>();
        for (Intent i; (i = shadowOf(t.app).getNextStartedService()) != null; ) started.add(i);
        assertEquals(22, started.size()); // 21 grant batches of at most 100 URIs, then the manual scan
        assertEquals(List.of(100, 1), List.of(started.get(0).getClipData().getItemCount(), started.get(20).getClipData().getItemCount()));
        assertTrue(started.get(21).getBooleanExtra("manual_scan", false));
        assertEquals(true, ((Map<?, ?>) t.call("getScanProgress", null).getValue()).get("running"));
    }

    @Test
    public void declinedWriteRequestRepliesFalseAndStartsNothing() throws Exception {
        TestApp t = TestApp.start(true);
        t.launch();
        t.gallery.addPhoto("DCIM/Camera/", "a.jpg", "image/jpeg", GalleryProvider.noisyJpeg(16, 16, 90, 1));
        MethodReply reply = t.bus().invokeMethod(TestApp.METHODS, "startBackgroundScan", null);
        awaitWriteRequests(t, 1);
        t.gallery.answerWriteRequest(t.activity, false);
        assertTrue(reply.await(20_000, TestApp::idle));
        assertEquals(false, reply.getValue());
        assertNull(shadowOf(t.app).getNextStartedService());
        assertEquals(false, ((Map<?, ?>) t.call("getScanProgress", null).getValue()).get("running"));
    }

    @Test
    public void scanErrorsComeInTheirOrder() throws Exception {
        TestApp t = TestApp.start(false);
        t.launch();
        prefs(t).edit().putBoolean("_worker_running", true).commit();
        assertEquals("PERMISSION", t.call("startBackgroundScan", null).getErrorCode());
        shadowOf(t.app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        assertEquals("BUSY", t.call("startBackgroundScan", null).getErrorCode());
        prefs(t).edit().putBoolean("_worker_running", false).commit();
        enqueueNowWork(t);
        assertEquals("BUSY", t.call("startBackgroundScan", null).getErrorCode());
        // A scan of chosen folders goes ahead beside a running one, up to the access checks.
        Map<String, Object> folders = args("folders", List.of("DCIM/Camera"));
        assertEquals(false, t.call("isMediaManagementAccess", null).getValue());
        assertEquals("MEDIA_MANAGEMENT_REQUIRED", t.call("startBackgroundScan", folders).getErrorCode());
        shadowOf(t.app).grantPermissions(Manifest.permission.MANAGE_MEDIA);
        assertEquals("MEDIA_LOCATION_REQUIRED", t.call("startBackgroundScan", folders).getErrorCode());
    }

    @Test
    public void stopCancelsBothWorksAndClearsTheProgress() throws Exception {
        TestApp t = TestApp.start(true);
        t.launch();
        t.call("setAutoCompress", args("enabled", true));
        enqueueNowWork(t);
        prefs(t).edit().putBoolean("scan_running", true).putInt("scan_scanned", 3).commit();
        assertEquals(true, t.call("stopBackgroundScan", null).getValue());
        assertEquals(WorkInfo.State.CANCELLED, uniqueWork(t, "reclaim_compress_periodic").getState());
        assertEquals(WorkInfo.State.CANCELLED, uniqueWork(t, "reclaim_compress_now").getState());
        Map<?, ?> progress = (Map<?, ?>) t.call("getScanProgress", null).getValue();
        assertEquals(List.of(false, 0), List.of(progress.get("running"), progress.get("scanned")));
    }

    @Test
    public void autoCompressSchedulesSixHourlyWorkAndTheMonitor() throws Exception {
        TestApp t = TestApp.start(true);
        t.launch();
        assertEquals(true, t.call("setAutoCompress", args("enabled", true)).getValue());
        assertTrue(prefs(t).getBoolean("auto_compress", false));
        WorkInfo periodic = uniqueWork(t, "reclaim_compress_periodic");
        assertEquals(WorkInfo.State.ENQUEUED, periodic.getState());
        assertEquals(TimeUnit.HOURS.toMillis(6), periodic.getPeriodicityInfo().getRepeatIntervalMillis());
        assertEquals(MediaMonitorService.class.getName(), shadowOf(t.app).getNextStartedService().getComponent().getClassName());
        assertEquals(true, t.call("setAutoCompress", args("enabled", false)).getValue());
        assertFalse(prefs(t).getBoolean("auto_compress", true));
        assertEquals(WorkInfo.State.CANCELLED, uniqueWork(t, "reclaim_compress_periodic").getState());
        assertEquals(MediaMonitorService.class.getName(), shadowOf(t.app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void previewCompressesTheNewestPhoto() throws Exception {
        TestApp t = TestApp.start(true);
        t.launch();
        assertTrue(t.call("compressPreview", args("qualityPercent", 30)).isError());
        ContentValues older = new ContentValues();
        older.put("date_added", 1_000L);
        t.gallery.addPhoto("DCIM/Camera/", "old.jpg", "image/jpeg", GalleryProvider.noisyJpeg(32, 32, 95, 1), older);
        byte[] newest = GalleryProvider.noisyJpeg(64, 48, 95, 2);
        t.gallery.addPhoto("DCIM/Camera/", "new.jpg", "image/jpeg", newest);
        Map<?, ?> preview = (Map<?, ?>) t.call("compressPreview", args("qualityPercent", 30)).getValue();
        byte[] bytes = (byte[]) preview.get("bytes");
        assertEquals(List.of("new.jpg", newest.length, bytes.length),
                List.of(preview.get("name"), preview.get("originalSize"), preview.get("compressedSize")));
        assertTrue(bytes.length < newest.length);
        assertEquals(64, BitmapFactory.decodeByteArray(bytes, 0, bytes.length).getWidth());
    }

    private static Map<String, Object> args(String key, Object value) {
        Map<String, Object> args = new HashMap<>();
        args.put(key, value);
        return args;
    }

    private static SharedPreferences prefs(TestApp t) {
        return t.app.getSharedPreferences("reclaim_prefs", 0);
    }

    private static long number(Map<?, ?> map, String key) {
        return ((Number) map.get(key)).longValue();
    }

    private static void assertSettingsScreen(TestApp t, String action) {
        Intent intent = shadowOf(t.activity).getNextStartedActivity();
        assertEquals(List.of(action, "package:" + t.app.getPackageName()), List.of(intent.getAction(), intent.getDataString()));
    }

    private static void enqueueNowWork(TestApp t) throws Exception {
        WorkManager.getInstance(t.app).enqueueUniqueWork("reclaim_compress_now", ExistingWorkPolicy.REPLACE,
                new OneTimeWorkRequest.Builder(CompressWorker.class).setInitialDelay(1, TimeUnit.HOURS).build()).getResult().get();
    }

    private static WorkInfo uniqueWork(TestApp t, String name) throws Exception {
        List<WorkInfo> infos = WorkManager.getInstance(t.app).getWorkInfosForUniqueWork(name).get();
        assertEquals(1, infos.size());
        return infos.get(0);
    }

    private static void awaitWriteRequests(TestApp t, int count) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20_000;
        while (t.gallery.writeRequests.size() < count) {
            assertTrue("no write request", System.currentTimeMillis() < deadline);
            TestApp.idle();
            Thread.sleep(5);
        }
    }
}
