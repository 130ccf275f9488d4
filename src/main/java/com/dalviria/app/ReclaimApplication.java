package com.dalviria.app;

import android.app.Application;
import android.content.SharedPreferences;
import android.media.MediaScannerConnection;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import kotlin.collections.SetsKt;

import unnamed.Failure;
import androidx.work.WorkInfo;
import unnamed.ScanProgressStore;
import unnamed.WorkScheduler;

// Application start-up:
//
// 1. Defaults auto_compress to true when the key is missing.
//
// 2. Clears the _worker_running flag and marks the scheduler idle when WorkManager
//    reports no running or enqueued work.
//
// 3. Camera folder scan: hands the images in DCIM/Camera to the media scanner.
public final class ReclaimApplication extends Application {
    @Override
    public final void onCreate() {
        super.onCreate();

        SharedPreferences prefs = getSharedPreferences("reclaim_prefs", MODE_PRIVATE);
        // The key is written only when absent, so a user's saved false is never overwritten.
        if (!prefs.contains("auto_compress")) {
            prefs.edit().putBoolean("auto_compress", true).apply();
        }

        Object result;
        try {
            // This blocks start-up until the query returns. A failure counts as no active work, so
            // the flags below are cleared.
            result = WorkScheduler.from(this).workInfos().future.get();
        } catch (Throwable e) {
            result = new Failure(e);
        }
        List<WorkInfo> workInfos = (List<WorkInfo>) (result instanceof Failure ? null : result);
        boolean hasActiveWork = false;
        if (workInfos != null) {
            for (WorkInfo wi : workInfos) {
                if (wi.getState() == WorkInfo.State.RUNNING || wi.getState() == WorkInfo.State.ENQUEUED) {
                    hasActiveWork = true;
                    break;
                }
            }
        }
        // "_worker_running" persists across process death. Left true with no work remaining, it
        // would keep CompressForegroundService from ever reserving a slot.
        if (!hasActiveWork) {
            getSharedPreferences("reclaim_prefs", MODE_PRIVATE).edit().putBoolean("_worker_running", false).apply();
            ScanProgressStore.markIdle(this);
        }

        scanCameraFolder();
    }

    private void scanCameraFolder() {
        File cameraDir = new File(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
                "Camera");
        if (!cameraDir.isDirectory()) return;

        File[] files = cameraDir.listFiles();
        // listFiles returns null on an I/O or permission error, and the scan is then skipped.
        if (files == null) return;

        List<File> imageFiles = new ArrayList<>();
        for (File f : files) {
            if (f.isFile()) {
                String name = f.getName();
                int dot = name.lastIndexOf('.');
                // A name with no dot, or ending in a dot, yields an empty extension that never
                // matches.
                String ext = dot == -1
                        ? "" : name.substring(dot + 1);
                // Locale.ROOT keeps "JPG" and "HEIC" matching under any device locale.
                if (IMAGE_EXTENSIONS.contains(ext.toLowerCase(Locale.ROOT))) {
                    imageFiles.add(f);
                }
            }
        }
        if (imageFiles.isEmpty()) return;

        List<String> paths = new ArrayList<>(imageFiles.size());
        for (File f : imageFiles) {
            paths.add(f.getAbsolutePath());
        }
        // Null MIME types let the scanner infer the type from each extension. The scan runs
        // asynchronously with no callback.
        MediaScannerConnection.scanFile(this, paths.toArray(new String[0]), null, null);
    }

    public static final Set<String> IMAGE_EXTENSIONS = SetsKt.setOf("jpg", "jpeg", "png", "webp", "heic", "heif");
}
