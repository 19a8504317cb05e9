/*
 * Supplies a track's audio as an input stream, together with its length, looked up by track id.
 */
package audio.player;

import java.io.InputStream;

public interface StreamSource {

    public InputStream CreateStreamSource(String trackId);
    public long GetLength(String trackId);
}
