/*
 * Callbacks a player uses to report buffering progress, state and source changes, completion,
 * errors and playback start.
 */
package audio.player;

public interface PlayerListener {
    public void onBufferingUpdate(int percent);
    public void onStateChanged();
    public void onSourceChanged();
    public void onCompletion();
    public void onError();
    public void onPlay();
}
