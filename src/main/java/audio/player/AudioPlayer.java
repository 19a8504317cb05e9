/*
 * Playback contract for a playlist player: select tracks by id or step through them, control
 * playback and seeking, and read position, duration and state. InitializePlayer prepares the
 * player for use, setPlayerListener registers callbacks, and cleanup releases resources.
 */
package audio.player;

import android.content.Context;

import app.prefs.PreferenceStore;
import app.TimeFormatter;

public interface AudioPlayer {



    void OpenTrackById(String id,int position);
    void OpenLastTrackById(String id,int position);
    void Play();
    void Stop();
    void Pause();
    void Rewind();
    void FastForward();
    void NextTrack();
    void PreviousTrack();
    void setPlayList(Playlist playList);
    Playlist getPlayList();
    Playlist getCurrentPlaylist();
    Track getCurrentTrack();
    int getCurrentTrackIndex();
    public TimeFormatter getPosition();
    public void setPosition(TimeFormatter time);
    TimeFormatter getDuration();
    public PlaybackState getCurrentState();



    void InitializePlayer(Context context,PreferenceStore preferences);
    void setPlayerListener(PlayerListener listener);

    void cleanup();


}
