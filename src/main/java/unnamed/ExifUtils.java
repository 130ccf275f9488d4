/*
 * Reads image and media metadata. isReclaimed checks an image's EXIF fields for reclaim markers,
 * and isReclaimedFile wraps it so that any read failure yields false. indexOfBytes scans a byte
 * buffer for an ASCII needle, and toMediaMetadata builds MediaMetadata from a media cursor,
 * turning missing or null columns into null. exifTags holds a fixed list of EXIF attribute names.
 */
package unnamed;

import android.database.Cursor;

import androidx.exifinterface.media.ExifInterface;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import kotlin.text.StringsKt;

public abstract class ExifUtils {
    public static final List<String> exifTags = Arrays.asList(new String[]{
            "DateTime", "DateTimeOriginal", "DateTimeDigitized",
            "Orientation",
            "Make", "Model",
            "GPSLatitude", "GPSLatitudeRef", "GPSLongitude", "GPSLongitudeRef", "GPSAltitude", "GPSAltitudeRef", "GPSTimeStamp", "GPSDateStamp",
            "FocalLength", "ApertureValue", "ExposureTime", "FNumber", "ISOSpeedRatings",
            "Flash", "WhiteBalance",
            "ImageLength", "ImageWidth",
            "ImageDescription", "Software", "Copyright", "Artist", "UserComment"
    });

    /**
     * The two checks are tried in order. A trimmed UserComment starting with "rcmp:" or "reclaim:"
     * (any case) returns true at once; otherwise a trimmed Software value equal to "Reclaim"
     * (ignoring case) decides the result.
     */
    public static boolean isReclaimed(ExifInterface reader) {
        String comment = reader.getAttribute("UserComment");
        if (comment != null) {
            comment = StringsKt.trim(comment).toString();
        }
        if (comment != null && comment.length() != 0) {
            boolean hasPrefix = comment.toLowerCase(Locale.ROOT).startsWith("rcmp:")
                    || comment.toLowerCase(Locale.ROOT).startsWith("reclaim:");
            if (hasPrefix) return true;
        }
        String software = reader.getAttribute("Software");
        if (software != null) {
            software = StringsKt.trim(software).toString();
        }
        return software != null && software.length() != 0 && software.equalsIgnoreCase("Reclaim");
    }

    /**
     * Errors are caught as Throwable, so an unreadable or non-image file yields false rather than
     * throwing. For the cast below to succeed, result is either a Boolean or a Failure.
     */
    public static boolean isReclaimedFile(File file) {
        Object result;
        try {
            result = isReclaimed(new ExifInterface(file));
        } catch (Throwable t) {
            result = new Failure(t);
        }
        return ((Boolean) (result instanceof Failure ? Boolean.FALSE : result)).booleanValue();
    }

    // Finds the first offset within the first `length` bytes where the needle's bytes occur, or -1
    public static int indexOfBytes(int length, String needle, byte[] haystack) {
        // An empty needle, or a needle longer than the searched region, finds nothing.
        if (needle.length() == 0 || length < needle.length()) return -1;
        byte first = (byte) needle.charAt(0);
        // limit is the last start offset at which the whole needle still fits. For example, length
        // 5 and needle "ab" give limit 3, so offsets 0 through 3 are tried.
        int limit = length - needle.length();
        if (0 > limit) return -1;
        int i = 0;
        // A cheap first-byte check comes before the full comparison, which starts at index 1
        // because index 0 already matched.
        while (haystack[i] != first || !matchAt(needle, haystack, i, 1, needle.length())) {
            if (i == limit) return -1;
            i++;
        }
        return i;
    }

    /**
     * Each needle char is narrowed to a byte, so only its low eight bits are compared.
     */
    private static final boolean matchAt(String needle, byte[] haystack, int offset, int start, int length) {
        for (int i = start; i < length; i++) {
            if (haystack[offset + i] != (byte) needle.charAt(i)) return false;
        }
        return true;
    }

    /**
     * Each field is read independently, so a cursor lacking some columns still yields a
     * MediaMetadata, with those fields null.
     */
    public static MediaMetadata toMediaMetadata(Cursor cursor) {
        Long dateTaken = getLongOrNull(cursor, "datetaken");
        Long dateModified = getLongOrNull(cursor, "date_modified");
        Long dateAdded = getLongOrNull(cursor, "date_added");
        int latIdx = cursor.getColumnIndex("latitude");
        Double latitude = (latIdx >= 0 && !cursor.isNull(latIdx)) ? cursor.getDouble(latIdx) : null;
        int lngIdx = cursor.getColumnIndex("longitude");
        Double longitude = (lngIdx >= 0 && !cursor.isNull(lngIdx)) ? cursor.getDouble(lngIdx) : null;
        int orientIdx = cursor.getColumnIndex("orientation");
        Integer orientation = (orientIdx >= 0 && !cursor.isNull(orientIdx)) ? cursor.getInt(orientIdx) : null;
        return new MediaMetadata(dateTaken, dateModified, dateAdded, latitude, longitude, orientation);
    }

    /**
     * getColumnIndex returns -1 for an absent column; that case and an SQL NULL both map to null.
     */
    public static final Long getLongOrNull(Cursor cursor, String columnName) {
        int idx = cursor.getColumnIndex(columnName);
        if (idx >= 0 && !cursor.isNull(idx)) {
            return cursor.getLong(idx);
        }
        return null;
    }
}
