package com.dalviria.app;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.EventSubscription;
import unnamed.MethodReply;

/**
 * The app's start (not a test: surefire runs it only when named). Starts ReclaimApplication and MainActivity as a
 * device would, fills the gallery stand-in, then plays the Dart side: prints the scan_progress events and sends the
 * calls of -Dcalls ("name" or "name {json}", separated by ';'), printing each reply. -Dphotos=DIR takes the gallery's
 * photos from a folder and its subfolders. The pseudo-call addPhoto adds one more photo to the gallery, as the camera would.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    private int added;

    @Test
    public void start() throws Exception {
        TestApp t = TestApp.start(true);
        String photos = System.getProperty("photos");
        if (photos == null || photos.isEmpty()) {
            for (int i = 0; i < 3; i++) addPhoto(t);
        } else {
            Path root = Paths.get(photos);
            if (!Files.isDirectory(root)) throw new IllegalArgumentException("Not a folder: " + photos);
            List<Path> files;
            try (Stream<Path> walk = Files.walk(root)) {
                files = walk.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
            }
            for (Path f : files) {
                String name = f.getFileName().toString();
                String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
                if (!ReclaimApplication.IMAGE_EXTENSIONS.contains(ext)) continue;
                String mime = ext.equals("jpg") ? "image/jpeg" : "image/" + ext;
                // DIR/Pictures/Screenshots/a.png goes to Pictures/Screenshots/; images directly in DIR to DCIM/Camera/.
                String folder = root.relativize(f.getParent()).toString().replace(File.separatorChar, '/');
                folder = folder.isEmpty() ? "DCIM/Camera/" : folder + "/";
                byte[] bytes = Files.readAllBytes(f);
                t.gallery.addPhoto(folder, name, mime, bytes);
                System.out.println("photo: " + folder + name + " (" + bytes.length + " bytes)");
            }
        }
        // On a device the providers (WorkManager's start-up) run before Application.onCreate; Robolectric ran it
        // before TestApp.start, so the application starts again now, with WorkManager and the gallery in place.
        t.app.onCreate();
        t.launch();
        EventSubscription progress = t.bus().listen(TestApp.PROGRESS, null, event -> System.out.println("scan_progress: " + event));
        String calls = System.getProperty("calls", "getAndroidSdk;getCompressionQuality");
        for (String call : calls.split(";(?![^{]*})")) {
            call = call.trim();
            if (call.isEmpty()) continue;
            int space = call.indexOf(' ');
            String name = space < 0 ? call : call.substring(0, space);
            Object args = space < 0 ? null : fromJson(new JSONObject(call.substring(space + 1).trim()));
            if (name.equals("addPhoto")) {
                addPhoto(t);
            } else {
                MethodReply reply = t.bus().invokeMethod(TestApp.METHODS, name, args);
                int answered = t.gallery.writeRequests.size();
                long deadline = System.currentTimeMillis() + 60_000;
                while (!reply.await(10, TestApp::idle) && System.currentTimeMillis() < deadline) {
                    // The user approves each write-permission prompt MainActivity shows.
                    if (t.gallery.writeRequests.size() > answered) {
                        System.out.println("write request: " + t.gallery.writeRequests.get(answered++).size() + " photos, approved");
                        t.gallery.answerWriteRequest(t.activity, true);
                    }
                }
                System.out.println(name + " -> " + reply);
            }
            t.runServices();
            t.awaitWork("reclaim_compress_now", 120_000);
        }
        progress.cancel();
    }

    private void addPhoto(TestApp t) {
        String name = String.format(Locale.ROOT, "IMG_%04d.jpg", ++added);
        byte[] jpeg = GalleryProvider.noisyJpeg(800, 600, 95, added);
        System.out.println("photo: " + t.gallery.addPhoto("DCIM/Camera/", name, "image/jpeg", jpeg)
                + " DCIM/Camera/" + name + " (" + jpeg.length + " bytes)");
    }

    /** A JSON value as the channel's codec carries it: objects as Maps, arrays as Lists, null as null. */
    private static Object fromJson(Object value) throws Exception {
        if (value instanceof JSONObject) {
            Map<String, Object> map = new HashMap<>();
            for (Iterator<String> keys = ((JSONObject) value).keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, fromJson(((JSONObject) value).get(key)));
            }
            return map;
        }
        if (value instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) value).length(); i++) list.add(fromJson(((JSONArray) value).get(i)));
            return list;
        }
        return value == JSONObject.NULL ? null : value;
    }
}
