/*
 * Drives the compression scan end to end through TestApp and the gallery provider. The first test
 * starts a scan over the method channel, approves each write prompt, then checks which photos were
 * rewritten, the stored statistics and the reasons given for the skipped ones. The second holds
 * the stats database so one run stays alive while it checks the slot, the notification and the
 * cooldown. The third makes one photo fail and reads the counts from the failed work.
 */
package com.dalviria.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import androidx.exifinterface.media.ExifInterface;
import androidx.work.Data;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import unnamed.*;

@RunWith(RobolectricTestRunner.class)
public class CompressionPipelineTest {
    /**
     * The unique one-time work name, equal to WorkScheduler.NOW_WORK; awaitWork and infos both key
     * on it.
     */
    private static final String WORK = "reclaim_compress_now";

    @Test
    public void scanStartedFromTheChannelRewritesTheRightPhotos() throws Exception {
        TestApp t = TestApp.start(true);
        t.launch();
        // addPhoto rows belong to CAMERA_PACKAGE, so with scopedWrites each write to them throws
        // RecoverableSecurityException until answerWriteRequest grants it.
        t.gallery.scopedWrites = true; // the camera's photos are writable only after the user approves
        // a and b are the two photos expected to shrink; the next three are each expected to stay
        // byte for byte.
        Uri a = t.gallery.addPhoto("DCIM/Camera/", "IMG_1.jpg", "image/jpeg", GalleryProvider.noisyJpeg(800, 600, 95, 1));
        Uri b = t.gallery.addPhoto("DCIM/Camera/", "IMG_2.jpg", "image/jpeg", GalleryProvider.noisyJpeg(800, 600, 95, 2));
        Uri png = t.gallery.addPhoto("Pictures/", "shot.png", "image/png",
                GalleryProvider.noisyImage(400, 300, 100, 3, Bitmap.CompressFormat.PNG));
        // The _MP name is what the compressor later reports as a motion photo.
        Uri motion = t.gallery.addPhoto("DCIM/Camera/", "PXL_1_MP.jpg", "image/jpeg", GalleryProvider.noisyJpeg(800, 600, 95, 4));
        // Only 64 by 64 pixels, later reported as too small.
        Uri small = t.gallery.addPhoto("DCIM/Camera/", "thumb.jpg", "image/jpeg", GalleryProvider.noisyJpeg(64, 64, 90, 5));
        Map<Uri, byte[]> before = read(t, a, b, png, motion, small);

        MethodReply reply = t.bus().invokeMethod(TestApp.METHODS, "startBackgroundScan", null);
        long deadline = System.currentTimeMillis() + 30_000;
        int answered = 0;
        // Polls the reply in short steps with TestApp.idle between them, for at most 30 seconds,
        // approving each new write request as it appears; answered counts the requests handled so
        // far.
        while (!reply.await(10, TestApp::idle) && System.currentTimeMillis() < deadline) {
            if (t.gallery.writeRequests.size() > answered) {
                answered++;
                t.gallery.answerWriteRequest(t.activity, true); // the user approves the write request
            }
        }
        // The scan reply is true; the work is then run and awaited before any file is checked.
        assertEquals(true, reply.getValue());
        t.runServices();
        t.awaitWork(WORK, 120_000);

        Map<Uri, byte[]> after = read(t, a, b, png, motion, small);
        for (Uri uri : List.of(a, b)) {
            // Each rewritten photo is smaller and carries the rcmp:1 marker in its EXIF user
            // comment, at the same path as before.
            assertTrue(after.get(uri).length < before.get(uri).length);
            assertEquals("rcmp:1", new ExifInterface(t.gallery.path(uri)).getAttribute(ExifInterface.TAG_USER_COMMENT));
        }
        // The PNG, the motion photo and the small one keep their exact bytes.
        for (Uri uri : List.of(png, motion, small)) assertArrayEquals(before.get(uri), after.get(uri));
        // scanned and total are 2, not 5: the three left-out photos count nowhere in the progress,
        // and failureReason stays null.
        assertEquals(progress(2, 2, 0, 0, 2, null), t.call("getScanProgress", null).getValue());
        assertEquals(2, prefs(t).getInt("last_scan_compressed", -1)); // ScanStats' summary
        long saved = 0;
        // One row per rewritten photo, ordered by URI, which here puts a before b; new_uri equals
        // original_uri because the file was overwritten, and the sizes match the bytes read before
        // and after.
        try (Cursor c = stats(t).rawQuery("SELECT original_uri, new_uri, bytes_before, bytes_after FROM compressed_assets ORDER BY original_uri", null)) {
            for (Uri uri : List.of(a, b)) {
                assertTrue(c.moveToNext());
                assertEquals(List.of(uri.toString(), uri.toString(), (long) before.get(uri).length, (long) after.get(uri).length),
                        List.of(c.getString(0), c.getString(1), c.getLong(2), c.getLong(3)));
                // saved sums before minus after over both rows, the figure getStats must report as
                // bytesSaved.
                saved += c.getLong(2) - c.getLong(3);
            }
            assertFalse(c.moveToNext());
        }
        Map<?, ?> stats = (Map<?, ?>) t.call("getStats", null).getValue();
        assertEquals(List.of(2, saved), List.of(stats.get("count"), stats.get("bytesSaved")));

        // A second scan: CompressWorker leaves the URIs in compressed_assets out of its candidates.
        ReclaimComponents.Companion.startScanService(t.app, true, List.of(), Set.of());
        t.runServices();
        t.awaitWork(WORK, 60_000);
        // All counts are zero: no candidates remain once both photos are recorded.
        assertEquals(progress(0, 0, 0, 0, 0, null), t.call("getScanProgress", null).getValue());
        Map<Uri, byte[]> again = read(t, a, b);
        for (Uri uri : List.of(a, b)) assertArrayEquals(after.get(uri), again.get(uri));

        // The reasons ImageCompressor gives for the photos the worker leaves out; a marked file reads as compressed.
        ImageCompressor engine = new ImageCompressor(t.app, new LinkedHashSet<>());
        List<String> reasons = new ArrayList<>();
        for (Uri uri : List.of(png, motion, small, a)) {
            OutcomeResult outcome = engine.compressItem(new CompressRequest(uri.toString(), null, null, null, null, 0,
                    new MediaMetadata(null, null, null, null, null, null)));
            reasons.add(((ErrorOutcome) outcome).getResult().getReason());
        }
        assertEquals(List.of("PNG image preserved", "Live or motion photo preserved", "Too small", "Already compressed"), reasons);
    }

    @Test
    public void serviceHoldsOneSlotAndAutomaticStartsRespectTheCooldown() throws Exception {
        TestApp t = TestApp.start(true);
        SQLiteDatabase db = stats(t);
        db.beginTransaction(); // holds the stats database, so the worker stays running at its first query
        ReclaimComponents.Companion.startScanService(t.app, true, List.of(), Set.of());
        t.runServices();
        CompressForegroundService service = (CompressForegroundService) t.services.get(CompressForegroundService.class.getName()).get();
        assertTrue(WorkerSlot.running);
        assertTrue(prefs(t).getBoolean("_worker_running", false));
        Notification shown = shadowOf(t.app.getSystemService(NotificationManager.class)).getNotification(1001);
        assertEquals("Preparing compression\u2026", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // With nothing compressed the text shows position and total; once some are compressed it
        // leads with that count and a middle dot.
        assertEquals("Compressing 40 / 120", text(service.buildNotification(40, 120, 0)));
        assertEquals("Compressed 15 \u00b7 checking 40 / 120", text(service.buildNotification(40, 120, 15)));

        // A second manual start while the run holds the slot enqueues nothing and keeps the service; a folder
        // scan is enqueued without a slot.
        ReclaimComponents.Companion.startScanService(t.app, true, List.of(), Set.of());
        t.runServices();
        // Still one work info, because the second manual start added nothing while the slot was
        // held.
        assertEquals(1, infos(t).size());
        assertTrue(t.services.containsKey(CompressForegroundService.class.getName()));
        ReclaimComponents.Companion.startScanServiceDefaults(t.app, Set.of("DCIM/Camera/"), 2);
        t.runServices();
        // The folder scan adds a second work info under the same unique name although the slot is
        // taken.
        assertEquals(2, infos(t).size());
        // Committing frees the worker's blocked query, so the held run can finish.
        db.setTransactionSuccessful();
        db.endTransaction();
        t.awaitWork(WORK, 60_000);
        // After the run: no service left, slot and flag cleared, and cooldownUntil later than now.
        assertTrue(t.services.isEmpty());
        assertFalse(WorkerSlot.running || prefs(t).getBoolean("_worker_running", true));
        assertTrue(WorkerSlot.cooldownUntil > System.currentTimeMillis());

        // During the cooldown an automatic start enqueues nothing and stops the service; a manual one runs.
        ReclaimComponents.Companion.startScanServiceDefaults(t.app, null, 2 | 8);
        t.runServices();
        // The 2 | 8 start leaves the count at 2 and no service running; the start with 8 alone
        // then adds a third work info.
        assertEquals(2, infos(t).size());
        assertTrue(t.services.isEmpty());
        ReclaimComponents.Companion.startScanServiceDefaults(t.app, null, 8);
        t.runServices();
        assertEquals(3, infos(t).size());
        t.awaitWork(WORK, 60_000);
    }

    @Test
    public void oneBadFileFailsTheRunWithItsCounts() throws Exception {
        TestApp t = TestApp.start(true);
        // 60 KB of zero bytes under a .jpg name: it is scanned and fails rather than being left
        // out.
        Uri bad = t.gallery.addPhoto("DCIM/Camera/", "broken.jpg", "image/jpeg", new byte[60 * 1024]);
        t.gallery.addPhoto("DCIM/Camera/", "IMG_1.jpg", "image/jpeg", GalleryProvider.noisyJpeg(800, 600, 95, 1));
        ReclaimComponents.Companion.startScanService(t.app, true, List.of(), Set.of());
        t.runServices();
        t.awaitWork(WORK, 120_000);

        // The only work info under the name; one failed file makes the whole run FAILED.
        WorkInfo info = infos(t).get(0);
        assertEquals(WorkInfo.State.FAILED, info.getState());
        Data out = info.getOutputData();
        // In the order scanned, compressed, alreadyCompressed, failures, total: both files
        // scanned, the good one compressed, the broken one failed.
        assertEquals(List.of(2, 1, 0, 1, 2), List.of(out.getInt("scanned", -1), out.getInt("compressed", -1),
                out.getInt("alreadyCompressed", -1), out.getInt("failures", -1), out.getInt("total", -1)));
        // The stored progress keeps the encoder's failure message as its reason.
        assertEquals(progress(2, 1, 0, 1, 2, "jpegli JPEG encoder failed"), ScanProgressStore.INSTANCE.read(t.app));
        // The failed file keeps its original bytes.
        assertArrayEquals(new byte[60 * 1024], read(t, bad).get(bad));
        assertFalse(WorkerSlot.running);
        // isFailureReason separates an encoder failure from a plain no-gain outcome and from null.
        assertTrue(CompressWorker.isFailureReason("jpegli JPEG encoder failed"));
        assertFalse(CompressWorker.isFailureReason("No size reduction") || CompressWorker.isFailureReason(null));
    }

    /**
     * Reads each photo's file through its _data path, not through the content resolver.
     */
    private static Map<Uri, byte[]> read(TestApp t, Uri... uris) throws Exception {
        Map<Uri, byte[]> bytes = new HashMap<>();
        for (Uri uri : uris) bytes.put(uri, Files.readAllBytes(Paths.get(t.gallery.path(uri))));
        return bytes;
    }

    /**
     * The progress map getScanProgress and ScanProgressStore.read give once a run has ended: not
     * running and no current file.
     */
    private static Map<String, Object> progress(int scanned, int compressed, int already, int failures, int total, String reason) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("running", false);
        m.put("scanned", scanned);
        m.put("compressed", compressed);
        m.put("alreadyCompressed", already);
        m.put("failures", failures);
        m.put("total", total);
        m.put("failureReason", reason);
        m.put("currentFile", null);
        return m;
    }

    /**
     * The stats database holding compressed_assets, which the worker also writes.
     */
    private static SQLiteDatabase stats(TestApp t) {
        return AndroidHelper.RECLAIM_STATS.getReclaimDatabase(t.app);
    }

    private static SharedPreferences prefs(TestApp t) {
        return t.app.getSharedPreferences("reclaim_prefs", 0);
    }

    /**
     * Blocks on WorkManager's future for every work info under the unique name.
     */
    private static List<WorkInfo> infos(TestApp t) throws Exception {
        return WorkManager.getInstance(t.app).getWorkInfosForUniqueWork(WORK).get();
    }

    private static String text(Notification n) {
        return n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }
}
