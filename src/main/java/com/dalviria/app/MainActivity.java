package com.dalviria.app;

import android.content.Intent;
import android.content.IntentSender;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;

import java.util.Collections;
import java.util.List;

import unnamed.Android12Setup;
import unnamed.ReclaimDispatcher;
import unnamed.DartExecutor;
import unnamed.EngineRegistry;
import unnamed.FlutterEngine;
import unnamed.FlutterHostActivity;
import unnamed.FlutterHostFragment;
import unnamed.ForegroundState;
import unnamed.FragmentHost;
import unnamed.LegacySetup;
import unnamed.PendingResult;
import unnamed.ResultCallback;
import unnamed.ScanProgressHandler;

public final class MainActivity extends FlutterHostActivity {

    private static final int REQUEST_COMPRESS = 4101;
    private static final int REQUEST_DELETE   = 4102;
    /**
     * This is the maximum number of URIs in one MediaStore write request. For example, 4500 URIs
     * produce three prompts: 0–2000, 2000–4000 and 4000–4500.
     */
    private static final int MAX_BATCH_SIZE   = 2000;

    public int batchStart;
    public int batchEnd;
    public ResultCallback resultCallback;
    public List<Uri> pendingUris = Collections.emptyList();

    @Override
    public final void configureFlutterEngine(FlutterEngine engine) {
        // Register plugins unless the Flutter fragment's engine came from its host.
        FlutterHostFragment fragmentHost = flutterFragment;
        if (fragmentHost == null) {
            fragmentHost = (FlutterHostFragment) ((FragmentHost) fragmentController.host).fragmentManager
                    .findFragmentByTag("flutter_fragment");
        }
        // Plugins are registered only when the fragment's delegate is not attached. This keeps
        // them from being registered twice on a shared engine.
        boolean fromApplication = fragmentHost != null && fragmentHost.delegate.attached;
        if (!fromApplication) {
            EngineRegistry.registerPlugins(engine);
        }

        DartExecutor executor = engine.dartExecutor;
        new PendingResult(executor.binaryMessenger, "com.dalviria.app/scan_progress", (byte) 0)
                .setProgressHandler(new ScanProgressHandler(this, (byte) 19));

        new PendingResult(executor.binaryMessenger, "com.dalviria.app/reclaim", (byte) 1)
                .setReclaimHandler(new ReclaimDispatcher(this, (byte) 22));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? new Android12Setup(this) : new LegacySetup(this, (byte) 26)).apply();
        super.onCreate(savedInstanceState);
    }

    @Override
    public final void onStart() {
        super.onStart();
        ForegroundState state = ForegroundState.INSTANCE;
        // The foreground flag is written under the singleton's lock, so readers on other threads
        // see a consistent value.
        synchronized (state) {
            state.sync();
            ForegroundState.inForeground = true;
        }
    }

    @Override
    public final void onStop() {
        ForegroundState state = ForegroundState.INSTANCE;
        synchronized (state) {
            state.sync();
            ForegroundState.inForeground = false;
        }
        super.onStop();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both request codes advance the same batch cursor.
        if (requestCode == REQUEST_COMPRESS || requestCode == REQUEST_DELETE) {
            if (resultCode == RESULT_OK) {
                // An approved batch moves the cursor to its end. Any non-OK result, such as the
                // user declining, abandons all remaining batches with false.
                batchStart = batchEnd;
                if (batchStart < pendingUris.size()) requestNextBatch();
                else finishWithResult(true);
            } else {
                finishWithResult(false);
            }
        }
    }

    public final void requestNextBatch() {
        // The end is clamped to the list size, so the last batch may be shorter than
        // MAX_BATCH_SIZE.
        batchEnd = Math.min(batchStart + MAX_BATCH_SIZE, pendingUris.size());
        try {
            List<Uri> batch = pendingUris.subList(batchStart, batchEnd);
            IntentSender sender = MediaStore.createWriteRequest(getContentResolver(), batch).getIntentSender();
            startIntentSenderForResult(sender, REQUEST_COMPRESS, null, 0, 0, 0);
        } catch (Exception e) {
            finishWithResult(false);
        }
    }

    /**
     * The callback and batch state are cleared before invoking. The callback therefore fires at
     * most once and may safely start a new request.
     */
    public final void finishWithResult(boolean granted) {
        ResultCallback cb = resultCallback;
        resultCallback = null;
        pendingUris    = Collections.emptyList();
        batchStart     = 0;
        batchEnd       = 0;
        if (cb != null) cb.invoke(granted);
    }
}
