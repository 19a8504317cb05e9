/*
 * One playable item: id, name, audio path or URI with its source type, duration in seconds, a
 * saved position in seconds, and an image URL.
 */
package audio.player;

public interface Track {

    public String getId();

    public String getName();

    public String getAudioInfo();

    public Integer getDurationAsSec();

    public AudioSourceType getAudioType();

    Integer getLastPosition();
    void setLastPosition(Integer position);

    public String getImageURL();

}
