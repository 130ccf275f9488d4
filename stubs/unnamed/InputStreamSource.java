// Stand-in for a library callback that opens a fresh InputStream on each call (the stream-supplier role).
package unnamed;

import java.io.IOException;
import java.io.InputStream;

public interface InputStreamSource {
    InputStream openStream() throws IOException;
}
