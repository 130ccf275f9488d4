// Stands in for the device's MediaStore (the gallery), which Robolectric lacks: authority "media".
package com.dalviria.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.RecoverableSecurityException;
import android.app.RemoteAction;
import android.content.*;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import java.io.*;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;

/**
 * One SQLite table serves content://media/{external,external_primary}/images/media[/ID] (image rows)
 * and .../file[/ID] (all rows). A row's file is {@link #root}/relative_path/_display_name.
 */
public class GalleryProvider extends ContentProvider {
    /** Owner of the rows {@link #addPhoto} makes (not this app, so {@link #scopedWrites} applies). */
    public static final String CAMERA_PACKAGE = "com.android.camera";
    /**
     * Folder under which each row's file is created; install sets it, and insert and addPhoto
     * write beneath it.
     */
    public File root;
    /** When true, writing, updating or deleting another app's row throws RecoverableSecurityException until granted. */
    public volatile boolean scopedWrites;
    /** The URIs of each MediaStore.createWriteRequest (or other create_*_request) call, in order. */
    public final List<List<Uri>> writeRequests = Collections.synchronizedList(new ArrayList<>());
    /**
     * Row ids that writes may touch under scopedWrites, filled by grant and never cleared; keyed
     * by id alone, so a grant covers the row under every volume and collection URI.
     */
    private final Set<Long> granted = ConcurrentHashMap.newKeySet();
    /**
     * Gives each PendingIntent its own request code; getActivity matches intents without their
     * extras or clip data, so two requests with the same action could otherwise share one
     * PendingIntent.
     */
    private final AtomicInteger requestCodes = new AtomicInteger();
    /**
     * An in-memory SQLite database (create(null)), made in onCreate, so rows live only as long as
     * this provider.
     */
    private SQLiteDatabase db;

    /** Registers a new, empty gallery for authority "media" whose files live under root. */
    public static GalleryProvider install(Context ctx, File root) {
        ProviderInfo info = new ProviderInfo();
        info.authority = MediaStore.AUTHORITY;
        info.exported = info.grantUriPermissions = true;
        info.packageName = ctx.getPackageName();
        info.name = GalleryProvider.class.getName();
        GalleryProvider provider = new GalleryProvider();
        provider.root = root;
        provider.attachInfo(ctx, info); // runs onCreate
        // Routes content resolver calls for authority media in this Robolectric process to this
        // instance.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, provider);
        return provider;
    }

    @Override public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        // A single table holds every row: media_type 1 marks images, and is_pending defaults to 0
        // so collection queries see new rows.
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, _display_name TEXT,"
                + " mime_type TEXT, relative_path TEXT, _size INTEGER, datetaken INTEGER, date_added INTEGER,"
                + " date_modified INTEGER, media_type INTEGER DEFAULT 0, width INTEGER, height INTEGER,"
                + " orientation INTEGER, latitude REAL, longitude REAL, is_pending INTEGER DEFAULT 0,"
                + " owner_package_name TEXT, bucket_display_name TEXT, volume_name TEXT)");
        return true;
    }

    /** Saves bytes as a camera photo at root/relativePath/displayName; returns content://media/external/images/media/ID. */
    public Uri addPhoto(String relativePath, String displayName, String mimeType, byte[] bytes) {
        return addPhoto(relativePath, displayName, mimeType, bytes, null);
    }

    /** As above; extra (e.g. orientation, latitude, datetaken, date_added, owner_package_name) overrides defaults. */
    public Uri addPhoto(String relativePath, String displayName, String mimeType, byte[] bytes, ContentValues extra) {
        // Decodes only the bounds, to fill width and height without building a bitmap.
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(bytes, 0, bytes.length, bounds);
        ContentValues v = new ContentValues();
        v.put("relative_path", relativePath);
        v.put("_display_name", displayName);
        v.put("mime_type", mimeType);
        // datetaken is in milliseconds, while insert's date_added and date_modified are in
        // seconds.
        v.put("datetaken", System.currentTimeMillis());
        v.put("width", bounds.outWidth);
        v.put("height", bounds.outHeight);
        // Owned by the camera package, so checkWrite refuses writes while scopedWrites is on and
        // the row is not granted.
        v.put("owner_package_name", CAMERA_PACKAGE);
        // putAll replaces the defaults above for any key extra also holds.
        if (extra != null) v.putAll(extra);
        // insert makes the row and an empty file, possibly renamed, and the bytes go to whatever
        // path it chose.
        Uri uri = insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
        // Written straight to the file rather than through openFile, so the camera's own saving
        // passes no write check.
        try (FileOutputStream out = new FileOutputStream(path(uri))) {
            out.write(bytes);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // Sets _size in the table directly, not through update, so this step neither checks access
        // nor notifies observers; insert had stored 0.
        db.execSQL("UPDATE files SET _size = ? WHERE _id = ?", new Object[] {bytes.length, ContentUris.parseId(uri)});
        return uri;
    }

    /** A random-noise JPEG: large at high quality, so re-encoding at a lower quality really shrinks it. */
    public static byte[] noisyJpeg(int w, int h, int quality, long seed) {
        return noisyImage(w, h, quality, seed, Bitmap.CompressFormat.JPEG);
    }

    public static byte[] noisyImage(int w, int h, int quality, long seed, Bitmap.CompressFormat format) {
        // Fully opaque pixels with random RGB from a seeded Random, so the same seed gives the
        // same pixels.
        int[] pixels = new int[w * h];
        Random random = new Random(seed);
        for (int i = 0; i < pixels.length; i++) pixels[i] = 0xFF000000 | random.nextInt(0x1000000);
        Bitmap bitmap = Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // compress returns false on failure, and that becomes an exception rather than empty
        // bytes.
        if (!bitmap.compress(format, quality, out)) throw new IllegalStateException("Bitmap.compress failed");
        return out.toByteArray();
    }

    /** The row's _data (absolute file path), or null when there is no such row. */
    public String path(Uri uri) {
        // Goes through query, so the URI must be one scope accepts; a single-row URI is read even
        // while pending.
        try (Cursor c = query(uri, new String[] {"_data"}, null, null, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /** Lets this app write, update and delete these rows, as an approved write request does. */
    public void grant(Collection<Uri> uris) {
        // parseId takes the last path segment as the id, so any item URI works, whatever its
        // volume or collection.
        for (Uri uri : uris) granted.add(ContentUris.parseId(uri));
    }

    /** Answers the activity's last startIntentSenderForResult with the last write request: grants it if approved, then onActivityResult. */
    public void answerWriteRequest(Activity activity, boolean approve) {
        // Uses the activity's last IntentSenderRequest and the last recorded write request, so
        // this answers only the most recent prompt.
        ShadowActivity.IntentSenderRequest request = shadowOf(activity).getLastIntentSenderRequest();
        if (request == null || writeRequests.isEmpty()) throw new IllegalStateException("No write request was started");
        // Only approval grants; a refusal grants nothing and still delivers RESULT_CANCELED.
        if (approve) grant(writeRequests.get(writeRequests.size() - 1));
        shadowOf(activity).callOnActivityResult(request.requestCode, approve ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null);
    }

    /** The rows a URI names, as SQL: the image rows, all rows, or one row. */
    private static String scope(Uri uri) {
        // For example, external/images/media/5 gives media_type = 1 AND _id = 5,
        // external_primary/file gives 1 (every row), and external/images/media alone gives
        // media_type = 1.
        List<String> s = uri.getPathSegments();
        boolean volume = !s.isEmpty() && (s.get(0).equals("external") || s.get(0).equals("external_primary"));
        boolean images = volume && s.size() >= 3 && s.get(1).equals("images") && s.get(2).equals("media");
        // The id follows images/media at index 3, or file at index 2.
        int idAt = images ? 3 : 2;
        // Read as (neither the images nor the file collection of these two volumes) or (segments
        // after the id); either throws.
        if (!images && !(volume && s.size() >= 2 && s.get(1).equals("file")) || s.size() > idAt + 1) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        String where = images ? "media_type = 1" : "1";
        // parseLong makes a non-numeric id segment throw NumberFormatException before any SQL is
        // built.
        return s.size() == idAt + 1 ? where + " AND _id = " + Long.parseLong(s.get(idAt)) : where;
    }

    private static String where(Uri uri, String selection) {
        // The caller's selection is parenthesised so an OR in it cannot widen the URI's scope.
        return selection == null || selection.isEmpty() ? scope(uri) : "(" + scope(uri) + ") AND (" + selection + ")";
    }

    private static boolean isItem(Uri uri) {
        // Only the single-row form of scope adds an _id condition.
        return scope(uri).contains("_id");
    }

    @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        // Packs the classic arguments into a Bundle so both query forms share one body.
        Bundle q = new Bundle();
        q.putString(ContentResolver.QUERY_ARG_SQL_SELECTION, selection);
        q.putStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS, args);
        q.putString(ContentResolver.QUERY_ARG_SQL_SORT_ORDER, sort);
        return query(uri, projection, q, null);
    }

    /** Reads QUERY_ARG_SQL_SELECTION(_ARGS), QUERY_ARG_SQL_SORT_ORDER, QUERY_ARG_SQL_LIMIT or QUERY_ARG_LIMIT/OFFSET, QUERY_ARG_MATCH_PENDING. */
    @Override public Cursor query(Uri uri, String[] projection, Bundle q, CancellationSignal signal) {
        // A null Bundle reads as one with no arguments.
        if (q == null) q = Bundle.EMPTY;
        String where = where(uri, q.getString(ContentResolver.QUERY_ARG_SQL_SELECTION));
        // As on a device, a collection hides pending rows unless asked to match them; a single row never does.
        if (!isItem(uri) && q.getInt(MediaStore.QUERY_ARG_MATCH_PENDING) != MediaStore.MATCH_INCLUDE) where = "(" + where + ") AND is_pending = 0";
        // A raw SQL limit wins; otherwise QUERY_ARG_LIMIT becomes SQLite's offset,limit with
        // offset 0 when absent, so limit 10 alone gives 0,10.
        String limit = q.getString(ContentResolver.QUERY_ARG_SQL_LIMIT);
        if (limit == null && q.containsKey(ContentResolver.QUERY_ARG_LIMIT)) {
            limit = q.getInt(ContentResolver.QUERY_ARG_OFFSET) + "," + q.getInt(ContentResolver.QUERY_ARG_LIMIT);
        }
        // Selection args bind only to the caller's selection, because scope puts no ? placeholders
        // into the WHERE clause.
        Cursor c = db.query("files", projection, where, q.getStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS),
                null, null, q.getString(ContentResolver.QUERY_ARG_SQL_SORT_ORDER), limit);
        // Lets the cursor's observers hear the notifyChange calls that notify makes for this URI.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override public String getType(Uri uri) {
        // For a collection: the image type when its scope starts with media_type, null for the
        // file collection.
        if (!isItem(uri)) return scope(uri).startsWith("media_type") ? "vnd.android.cursor.dir/image" : null;
        try (Cursor c = query(uri, new String[] {"mime_type"}, null, null, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /** Adds a row and creates its empty file, renamed "name (1).ext" and so on if taken. */
    @Override public Uri insert(Uri uri, ContentValues values) {
        // Rows go only into a collection, never into an item URI.
        if (isItem(uri)) throw new IllegalArgumentException("Cannot insert into " + uri);
        ContentValues v = new ContentValues(values);
        String mime = v.getAsString("mime_type");
        // An image if inserted into the images collection or given an image/ mime type; this picks
        // the default folder and media_type.
        boolean image = scope(uri).startsWith("media_type") || mime != null && mime.startsWith("image/");
        String rel = v.getAsString("relative_path") != null ? v.getAsString("relative_path") : image ? "Pictures/" : "Download/";
        // Default folder Pictures/ for images and Download/ otherwise; a missing trailing slash is
        // added, so Pictures and Pictures/ match.
        rel = rel.endsWith("/") ? rel : rel + "/";
        String name = v.getAsString("_display_name") != null ? v.getAsString("_display_name") : "" + System.currentTimeMillis();
        File dir = new File(root, rel), file = new File(dir, name);
        // Renames around the last dot: a taken IMG.jpg becomes IMG (1).jpg, then IMG (2).jpg; a
        // name with no dot gets the suffix at its end.
        int dot = name.lastIndexOf('.') < 0 ? name.length() : name.lastIndexOf('.');
        for (int n = 1; file.exists(); n++) file = new File(dir, name.substring(0, dot) + " (" + n + ")" + name.substring(dot));
        try {
            // Read as (not a folder and mkdirs fails) or createNewFile fails; either is rethrown
            // unchecked.
            if (!dir.isDirectory() && !dir.mkdirs() || !file.createNewFile()) throw new IOException("Cannot create " + file);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        long now = System.currentTimeMillis() / 1000;
        // These columns come from the file actually created, overriding anything the caller
        // passed.
        v.put("_data", file.getAbsolutePath());
        v.put("_display_name", file.getName());
        v.put("relative_path", rel);
        // The bucket is the last folder name, e.g. Camera for DCIM/Camera/.
        v.put("bucket_display_name", dir.getName());
        v.put("media_type", image ? 1 : 0);
        // The volume is the URI's first segment, external or external_primary.
        v.put("volume_name", uri.getPathSegments().get(0));
        // These defaults apply only to keys the caller left out, which lets addPhoto set its owner
        // and extra values.
        if (!v.containsKey("date_added")) v.put("date_added", now);
        if (!v.containsKey("date_modified")) v.put("date_modified", now);
        if (!v.containsKey("_size")) v.put("_size", 0L);
        // Rows this app inserts belong to its own package and stay writable under scopedWrites.
        if (!v.containsKey("owner_package_name")) v.put("owner_package_name", getContext().getPackageName());
        long id = db.insertOrThrow("files", null, v);
        notify(Collections.singletonList(id), ContentResolver.NOTIFY_INSERT);
        // The new id is appended to the URI inserted into, keeping its volume and collection.
        return ContentUris.withAppendedId(uri, id);
    }

    /** Updates columns; it does not rename or move files, so _data, relative_path and _display_name are refused. */
    @Override public int update(Uri uri, ContentValues values, String selection, String[] args) {
        // These columns name or locate the file, which update never moves, so changing them is
        // refused; _id is fixed too.
        for (String key : new String[] {"_data", "relative_path", "_display_name", "_id"}) {
            if (values.containsKey(key)) throw new UnsupportedOperationException("GalleryProvider cannot change " + key);
        }
        // Checks access to each matched row before any is changed, so one denied row leaves every
        // row as it was.
        List<Long> ids = writableIds(uri, selection, args);
        int count = db.update("files", values, where(uri, selection), args);
        notify(ids, ContentResolver.NOTIFY_UPDATE);
        return count;
    }

    /** Deletes the rows and their files. */
    @Override public int delete(Uri uri, String selection, String[] args) {
        List<Long> ids = writableIds(uri, selection, args);
        for (long id : ids) {
            // Finds each file through the file collection, so rows of any media type are found;
            // files go before their rows.
            String path = path(ContentUris.withAppendedId(MediaStore.Files.getContentUri("external"), id));
            if (path != null) new File(path).delete();
        }
        int count = db.delete("files", where(uri, selection), args);
        notify(ids, ContentResolver.NOTIFY_DELETE);
        return count;
    }

    /** Opens the row's file in the mode ("r", "w", "wt", "wa", "rw", "rwt"). */
    @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // Only an item URI has a file; a collection or an unknown id gives FileNotFoundException.
        String path = isItem(uri) ? path(uri) : null;
        if (path == null) throw new FileNotFoundException("No item at " + uri);
        // Any mode containing w, such as rw or wa, needs write access; read-only opening is never
        // checked.
        if (mode.contains("w")) checkWrite(uri, ContentUris.parseId(uri));
        return ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.parseMode(mode));
    }

    /** MediaStore.createWriteRequest calls "create_write_request" with the URIs as "clip_data"; it reads the PendingIntent at "result". */
    @Override public Bundle call(String method, String arg, Bundle extras) {
        // Any create_..._request method is served the same way; other methods go to
        // ContentProvider's default.
        if (!method.startsWith("create_") || !method.endsWith("_request")) return super.call(method, arg, extras);
        ClipData clip = extras.getParcelable("clip_data", ClipData.class);
        ArrayList<Uri> uris = new ArrayList<>();
        for (int i = 0; i < clip.getItemCount(); i++) uris.add(clip.getItemAt(i).getUri());
        writeRequests.add(Collections.unmodifiableList(new ArrayList<>(uris)));
        Bundle result = new Bundle();
        // The PendingIntent goes under MediaStore.EXTRA_RESULT, where the caller reads it.
        result.putParcelable(MediaStore.EXTRA_RESULT, request(method, uris));
        return result;
    }

    /** An activity PendingIntent whose Intent has action = method and the URIs as clip data and as extra "uris". */
    private PendingIntent request(String method, ArrayList<Uri> uris) {
        Intent intent = new Intent(method).putParcelableArrayListExtra("uris", uris);
        // ClipData starts from the first URI, so an empty list makes uris.get(0) throw.
        intent.setClipData(ClipData.newRawUri(null, uris.get(0)));
        for (Uri uri : uris.subList(1, uris.size())) intent.getClipData().addItem(new ClipData.Item(uri));
        return PendingIntent.getActivity(getContext(), requestCodes.incrementAndGet(), intent, PendingIntent.FLAG_IMMUTABLE);
    }

    private List<Long> writableIds(Uri uri, String selection, String[] args) {
        List<Long> ids = new ArrayList<>();
        // Matches rows with the same WHERE the later update or delete uses.
        try (Cursor c = db.query("files", new String[] {"_id"}, where(uri, selection), args, null, null, null)) {
            while (c.moveToNext()) ids.add(c.getLong(0));
        }
        for (long id : ids) checkWrite(uri, id);
        return ids;
    }

    private void checkWrite(Uri uri, long id) {
        // Nothing is checked while scopedWrites is off, and a granted id passes.
        if (!scopedWrites || granted.contains(id)) return;
        String me = getContext().getPackageName();
        try (Cursor c = db.query("files", new String[] {"owner_package_name"}, "_id = " + id, null, null, null, null)) {
            // Rows this app owns pass; a missing row has no owner and falls through to the
            // exception.
            if (c.moveToFirst() && me.equals(c.getString(0))) return;
        }
        // The prompt covers only this row, addressed in the external images collection whatever
        // URI was used.
        PendingIntent ask = request(MediaStore.CREATE_WRITE_REQUEST_CALL,
                new ArrayList<>(List.of(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id))));
        // The RemoteAction carries that PendingIntent, which whoever catches the exception can
        // launch to ask the user.
        throw new RecoverableSecurityException(new SecurityException(me + " has no access to " + uri), "Allow access",
                new RemoteAction(Icon.createWithResource("android", android.R.drawable.ic_menu_edit), "Allow", "Allow", ask));
    }

    /** Notifies .../file/ID and .../images/media/ID under both "external" and "external_primary". */
    private void notify(List<Long> ids, int flags) {
        // Each id is announced under four URIs, the file and images collections of both volumes,
        // so observers of either form hear it.
        for (long id : ids) {
            for (String volume : new String[] {MediaStore.VOLUME_EXTERNAL, MediaStore.VOLUME_EXTERNAL_PRIMARY}) {
                getContext().getContentResolver().notifyChange(ContentUris.withAppendedId(MediaStore.Files.getContentUri(volume), id), null, flags);
                getContext().getContentResolver().notifyChange(ContentUris.withAppendedId(MediaStore.Images.Media.getContentUri(volume), id), null, flags);
            }
        }
    }
}
