/*
 * Where a track's audio comes from: a local file path, a locally served stream, or a remote URI.
 */
package audio.player;

public enum AudioSourceType {
    localfile, localstream, remote
}
