// Stand-in for small file helpers (java.io temp files) that the decompiled code calls under the name Files2, which extends this.
package unnamed;

import java.io.File;
import java.io.IOException;

public class TempFiles {
    TempFiles() {}

    /** A new empty file named prefix…".tmp" in dir. */
    public static File createTempFile(File dir, String prefix) throws IOException {
        return File.createTempFile(prefix, null, dir);
    }
}
