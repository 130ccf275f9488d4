/*
 * Runs ReclaimApplication.onCreate twice over prepared files, preferences and work, then opens
 * MainActivity. Each onCreate reads only what was set up just before it, so every setup step must
 * come before its call.
 */
package com.dalviria.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.os.Environment;

import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import java.io.File;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import unnamed.EventSubscription;
import unnamed.MethodReply;

@RunWith(RobolectricTestRunner.class)
public class AppStartupTest {

    @Test
    public void appStartsAndMainActivityOpensBothChannels() throws Exception {
        TestApp t = TestApp.start(true);
        SharedPreferences prefs = t.app.getSharedPreferences("reclaim_prefs", 0);
        File camera = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        // mkdirs returns false if the folder already exists, so this also proves the camera folder
        // starts fresh.
        assertTrue(camera.mkdirs());
        // Mixed-case extensions and names with no extension or a trailing dot; only a.jpg and
        // B.HEIC reach the scanner, so the extension check ignores case.
        for (String name : new String[] {"a.jpg", "B.HEIC", "notes.txt", "noext", "dot."}) {
            assertTrue(new File(camera, name).createNewFile());
        }
        // A folder named like an image, which the scan must skip.
        assertTrue(new File(camera, "dir.jpg").mkdir());
        // Clearing removes any saved auto_compress so its default applies, and plants a stale
        // running flag.
        prefs.edit().clear().putBoolean("_worker_running", true).commit();
        // Empties the scanner's saved paths so the assertion below sees only this start's scans.
        ShadowMediaScannerConnection.reset();

        t.app.onCreate();
        assertTrue(prefs.getBoolean("auto_compress", false));
        assertFalse("cleared with no work", prefs.getBoolean("_worker_running", true));
        assertEquals(Set.of(new File(camera, "a.jpg").getAbsolutePath(), new File(camera, "B.HEIC").getAbsolutePath()),
                ShadowMediaScannerConnection.getSavedPaths());

        // A saved false stays; a waiting reclaim_compress_now work keeps _worker_running.
        WorkManager.getInstance(t.app).enqueueUniqueWork("reclaim_compress_now", ExistingWorkPolicy.KEEP,
                new OneTimeWorkRequest.Builder(CompressWorker.class).setInitialDelay(1, TimeUnit.HOURS).build())
                .getResult().get(10, TimeUnit.SECONDS);
        // A saved false and the stale flag again, now with the work above waiting an hour.
        prefs.edit().putBoolean("auto_compress", false).putBoolean("_worker_running", true).commit();
        t.app.onCreate();
        assertFalse(prefs.getBoolean("auto_compress", true));
        assertTrue("kept while work waits", prefs.getBoolean("_worker_running", false));

        t.launch();
        MethodReply sdk = t.call("getAndroidSdk", null);
        assertTrue(sdk.toString(), sdk.isSuccess());
        // A null handler is enough, because only the listen reply's success is checked.
        EventSubscription progress = t.bus().listen(TestApp.PROGRESS, null, null);
        assertTrue(progress.listenReply.toString(), progress.listenReply.isSuccess());
    }
}
