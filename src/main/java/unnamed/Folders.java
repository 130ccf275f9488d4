// The app's own folder test (contains).
package unnamed;

import java.util.Set;

public final class Folders {
    private Folders() {}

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
