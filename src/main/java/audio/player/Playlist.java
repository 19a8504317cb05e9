/*
 * A named list of tracks with an id, a narrator and a remembered index of the last track played.
 */
package audio.player;

import java.util.ArrayList;

public interface Playlist {

    ArrayList<? extends Track> getTrackList();
    String getName();
    String getId();
    int getLastPlayingTrackIndex();
    void setLastPlayingTrackIndex(int index);
    public String getNarrator();

}
