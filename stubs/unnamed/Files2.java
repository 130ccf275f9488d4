// Stand-in for small file helpers (java.io temp files) that the decompiled code calls under this name; also holds the app's own folder test (contains).
package unnamed;

import java.io.File;
import java.io.IOException;
import java.util.Set;

public final class Files2 {
    private Files2() {}

    /** A new empty file named prefix…".tmp" in dir. */
    public static File createTempFile(File dir, String prefix) throws IOException {
        return File.createTempFile(prefix, null, dir);
    }

    /**
     * True when a MediaStore RELATIVE_PATH (e.g. "DCIM/Camera/") is one of the folders or lies
     * under one of them. Folders are stored without a trailing slash ("DCIM/Camera"); trailing
     * slashes on either side are ignored, so "DCIM/Cam" does not match "DCIM/Camera/".
     */
    public static boolean contains(String relativePath, Set<String> folders) {
        String path = trimSlashes(relativePath);
        for (String folder : folders) {
            if (folder == null) continue;
            String f = trimSlashes(folder);
            if (f.isEmpty()) continue;
            if (path.equals(f) || path.startsWith(f + "/")) return true;
        }
        return false;
    }

    private static String trimSlashes(String s) {
        int end = s.length();
        while (end > 0 && s.charAt(end - 1) == '/') end--;
        return s.substring(0, end);
    }
}
