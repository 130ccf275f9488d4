// Stand-in for a small stream helper (in the manner of Guava's ByteStreams) that the code calls under this name.
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

public final class StreamUtils {
    private StreamUtils() {}

    /** Reads until max bytes or end of stream; the result holds exactly the bytes read. */
    public static byte[] readUpTo(InputStream input, int max) throws IOException {
        byte[] buffer = new byte[max];
        int count = 0;
        while (count < max) {
            int n = input.read(buffer, count, max - count);
            if (n < 0) break;
            count += n;
        }
        return count == max ? buffer : Arrays.copyOf(buffer, count);
    }
}
