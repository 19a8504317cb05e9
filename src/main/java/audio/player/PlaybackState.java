/*
 * States a player can report; AudioFocus returns only Closed, Opening, Playing, Paused and
 * Unknown.
 */
package audio.player;

public enum  PlaybackState {
        Closed, Opening, Buffering, Playing, Paused, Stopped, Individualizing, AcquiringLicense, Unknown, BufferingStopped, TrackReady, TrackEnded, Rewinding, FastForwarding, Shutdown, Error
}
