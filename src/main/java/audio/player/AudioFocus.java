/*
 * Plays a playlist's tracks one at a time through a single Android MediaPlayer, tracking the
 * selected track by index and the prepare lifecycle with two flags. Selecting a track through
 * OpenTrackById, NextTrack, PreviousTrack or setPlayList goes through SetMediaSource, which resets
 * the player and points it at a file path, a remote URI or, for streamed tracks, a loopback proxy
 * started on first use, then begins async preparation. onPrepared restores the track's saved
 * position and, when playafterprepare is set, calls Play, which requests audio focus from a static
 * helper shared by all instances. Position and duration come from the player once prepared, and
 * from the track's stored values otherwise. InitializePlayer must run before the other calls, and
 * cleanup ends use.
 */
package audio.player;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import app.prefs.PreferenceStore;
import app.TimeFormatter;
import com.valvomex.seslenenkitap.AudioFocusHelper;
import com.valvomex.seslenenkitap.LaunchActivity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Plays the tracks of a playlist with a MediaPlayer; local streams are served
 * through a local proxy server.
 */

public class AudioFocus implements AudioPlayer, StreamSource, MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnInfoListener, MediaPlayer.OnCompletionListener

{
	   
	/**
	 * Set by setPlayList; every track lookup indexes its track list with currentTrackIdx.
	 */
	public Playlist playlist;
	protected Context context;
    protected PreferenceStore preferences;
    public MediaPlayer mediaPlayer;
    /**
     * True from onPrepared until SetMediaSource, Stop or cleanup; while true, position, duration
     * and seeks go to the MediaPlayer instead of the track's stored values.
     */
    protected boolean mediaPlayerIsPrepared = false;
    /**
     * True between starting an async prepare and onPrepared; it lets Play avoid calling
     * prepareAsync a second time.
     */
    protected boolean mediaPlayerIsPreparing = false;
    /**
     * Asks onPrepared to start playback once, and onPrepared clears it after calling Play;
     * OpenLastTrackById clears it so a reopened track stays paused.
     */
    protected boolean playafterprepare = false;
    protected PlayerListener listener = null;
    public ProxyServer proxy;
    /**
     * Set before the first proxy.start() and cleared by cleanup, which drops the proxy.
     */
    protected boolean proxyRunning = false;
    /**
     * Index into playlist.getTrackList(); getCurrentTrack returns null when it is not below the
     * list size.
     */
    private int currentTrackIdx = 0;
    /**
     * Static, so all instances share one focus helper; the first InitializePlayer creates it and
     * StopAudioFocus drops it.
     */
    private static AudioFocusHelper audiohelper;
    /**
     * Abandons audio focus and nulls the helper, so Play requests no focus until a later
     * InitializePlayer creates a new helper.
     */
    public static void StopAudioFocus(){

        if(audiohelper!=null){
            audiohelper.abandonFocus();
            audiohelper=null;
        }
    }


    public void ClosingUI(){
    }


    @Override
    public void FastForward() {

        Track trackTemp = getCurrentTrack();
        if (trackTemp != null) {
            // Skips 30 seconds ahead, clamped to the duration: at 100 s of a 115 s track, 130 s is
            // past the end, so getDuration() is passed on, and a prepared setPosition pulls that
            // back to 114 s.
            double newposition = getPosition().getSeconds() + 30.0;

            if (newposition < getDuration().getSeconds()) {
                setPosition(TimeFormatter.fromSeconds(newposition));
            } else {
                setPosition(getDuration());
            }
        }

    }

    /**
     * The context must be an Activity, because it is cast to route the volume keys to the music
     * stream. The proxy, the player and the focus helper are each created only if absent, so
     * repeated calls keep the existing ones.
     */
    @Override
    public void InitializePlayer(Context context, PreferenceStore preferences) {


        this.context = context;
        this.preferences = preferences;
        ((Activity) context).setVolumeControlStream(AudioManager.STREAM_MUSIC);

        if (proxy == null) {
            proxy = ProxyServer.create(this);

        }

        if (mediaPlayer == null) {
            initializeMediaPlayer();
        }

        if(audiohelper==null)
        {
            audiohelper=new AudioFocusHelper(context);


        }
    }

    @Override
    public void NextTrack() {
        // Advances only when a later track exists, so nothing happens on the last track. The new
        // track starts from 0 and plays as soon as it is prepared.
        if (currentTrackIdx < playlist.getTrackList().size() - 1) {
            currentTrackIdx = currentTrackIdx + 1;
            playafterprepare = true;
            getCurrentTrack().setLastPosition(0);
            SetMediaSource();
        }
    }

    /**
     * Selects the matching track and stores its start position in seconds (onPrepared multiplies
     * it by 1000 to seek), but loads no source. If no id matches, the index stays unchanged.
     */
    @Override
    public void OpenLastTrackById(String trackId, int position) {
        for (int i = 0; i < playlist.getTrackList().size(); i++) {
            Track t = playlist.getTrackList().get(i);
            if (t.getId().equals(trackId)) {
                currentTrackIdx = i;
                t.setLastPosition(position);
                break;
            }
        }
        playafterprepare = false;
    }

    /**
     * Runs the same lookup, then loads the selected track and plays it once prepared; an unmatched
     * id reloads and plays the current track.
     */
    @Override
    public void OpenTrackById(String trackId, int position) {
        for (int i = 0; i < playlist.getTrackList().size(); i++) {
            Track t = playlist.getTrackList().get(i);
            if (t.getId().equals(trackId)) {
                currentTrackIdx = i;
                t.setLastPosition(position);
                break;
            }
        }
        playafterprepare = true;
        SetMediaSource();
    }


    @Override
    public void Pause() {

        // Acts only while playing, so pausing a paused or preparing player sends no notifications.
        if (mediaPlayer.isPlaying()) {

            mediaPlayer.pause();
            NotifyPause();
            if (listener != null) {
                listener.onStateChanged();
            }

        }
    }


    @Override
    public void Play() {

        // Once prepared, focus is requested before start, so the player takes focus as it begins
        // playing.
        if (mediaPlayerIsPrepared) {
            if(audiohelper!=null) {
                audiohelper.requestFocus();
            }
            mediaPlayer.start();
            NotifyPlay();
            if (listener != null) {
                listener.onPlay();
                listener.onStateChanged();

            }
        } else {
            // Already preparing: defer the start to onPrepared. Otherwise begin preparing and
            // start once prepared.
            if (mediaPlayerIsPreparing) {
                playafterprepare=true;
            } else {
                mediaPlayer.prepareAsync();
                mediaPlayerIsPreparing = true;
                playafterprepare = true;
            }
        }
    }

    @Override
    public void PreviousTrack() {
        // Does nothing at index 0. Otherwise it moves back one track, resets that track's saved
        // position to 0 and loads it for playback.
        if (currentTrackIdx > 0) {
            currentTrackIdx = currentTrackIdx - 1;
            playafterprepare = true;
            if (getCurrentState() != null) {
                getCurrentTrack().setLastPosition(0);
            }
            SetMediaSource();
        }
    }

    @Override
    public void Rewind() {
        Track trackTemp = getCurrentTrack();
        if (trackTemp != null) {
            // Moves back 30 seconds, clamped at 0: from 20 s the result of -10 s becomes 0 s.
            double newposition = getPosition().getSeconds() - 30.0;

            if (newposition > 0.0) {
                setPosition(TimeFormatter.fromSeconds(newposition));
            } else {
                setPosition(TimeFormatter.fromSeconds(0.0));
            }
        }

    }



    /**
     * The flags are set before reset, so state queries report Opening from here on. reset must
     * come before setDataSource, because a MediaPlayer accepts a source only in its idle state.
     * Exceptions from setting the source or preparing are only printed, and mediaPlayerIsPreparing
     * stays true.
     */
    protected void SetMediaSource() {

        Track currentTrack = getCurrentTrack();
        if (currentTrack != null) {
            mediaPlayerIsPrepared = false;
            mediaPlayerIsPreparing = true;
            mediaPlayer.reset();
            try {
                if (currentTrack.getAudioType() == AudioSourceType.localstream) {
                    // The proxy is started once per proxy lifetime; proxyRunning keeps later track
                    // changes from calling start again.
                    if (!proxyRunning) {
                        proxyRunning = true;
                        proxy.start();
                    }
                    // Streamed tracks are requested from the local proxy over the loopback
                    // address, with the track id as the path; the proxy was created with this
                    // object as its StreamSource.
                    mediaPlayer.setDataSource(context, Uri.parse("http://127.0.0.1:35415/" + currentTrack.getId()));   //getAudioInfo() is not used because it is stream type.
                    mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                } else if (currentTrack.getAudioType() == AudioSourceType.localfile){

                    File f = new File(currentTrack.getAudioInfo());

                    if (f.exists()) {
                        mediaPlayer.setDataSource(currentTrack.getAudioInfo());
                    } else {
                        Log.i("Player", "Media source file is not exist. C001");
                        Toast.makeText(context, "C001", Toast.LENGTH_SHORT).show();
                    }
                }
                else if(currentTrack.getAudioType() == AudioSourceType.remote){

                    Uri myUri = Uri.parse(currentTrack.getAudioInfo());
                    mediaPlayer.setDataSource(context, myUri);

                }

                // Preparation finishes later in onPrepared, yet listeners get onSourceChanged
                // right away, before the track is ready.
                mediaPlayer.prepareAsync();
                if (listener != null) {
                    listener.onSourceChanged();
                }
            } catch (IllegalArgumentException | SecurityException | IOException | IllegalStateException e) {
                e.printStackTrace();
            }
        } else {
            Log.i("Player", "Track is null. C002");
            Toast.makeText(context, "C002", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Acts only while playing. Listeners still see the stopped player as prepared, so they can
     * store its position; afterwards it must be prepared again before it can start.
     */
    @Override
    public void Stop() {
        if (mediaPlayer.isPlaying()) {

            NotifyPause();
            mediaPlayer.stop();
            if (listener != null) {
                listener.onStateChanged();
            }
            mediaPlayerIsPrepared = false;
        }
    }

    /**
     * Afterwards getCurrentState reports Closed; InitializePlayer is needed before reuse, and then
     * starts from a new player and proxy, neither prepared nor started. The static focus helper
     * is kept until StopAudioFocus.
     */
    @Override
    public void cleanup() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        proxy.stop();
        proxy = null;
        mediaPlayerIsPrepared = false;
        mediaPlayerIsPreparing = false;
        proxyRunning = false;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

    @Override
    public Playlist getCurrentPlaylist() {
        return playlist;
    }

    @Override
    public PlaybackState getCurrentState() {
        // Checks run in priority order: a released player is Closed, then Playing, a prepared
        // player is Paused, a preparing one is Opening, and anything else, such as after Stop, is
        // Unknown.
        if (mediaPlayer == null) {
            return PlaybackState.Closed;
        }

        if (mediaPlayer.isPlaying()) {
            return PlaybackState.Playing;
        }

        if (mediaPlayerIsPrepared) {
            return PlaybackState.Paused;
        }

        if (mediaPlayerIsPreparing) {
            return PlaybackState.Opening;
        }

        return PlaybackState.Unknown;
    }

    @Override
    public Track getCurrentTrack() {
        // Only the upper bound is checked; an index past the end yields null.
        if (currentTrackIdx < playlist.getTrackList().size()) {
            return playlist.getTrackList().get(currentTrackIdx);
        } else {
            return null;
        }
    }

    @Override
    public int getCurrentTrackIndex() {
        return currentTrackIdx;
    }

    @Override
    public TimeFormatter getDuration() {
        // Uses the player's millisecond duration once prepared, and the track's stored duration in
        // seconds before that.
        if (mediaPlayerIsPrepared) {
            return TimeFormatter.fromMilliseconds(mediaPlayer.getDuration());
        } else {
            return TimeFormatter.fromSeconds(getCurrentTrack().getDurationAsSec());
        }
    }

    @Override
    public Playlist getPlayList() {
        return this.playlist;
    }

    @Override
    public TimeFormatter getPosition() {
        // Once prepared, reads the live position; before that, reads the track's saved position,
        // which setPosition updates while unprepared.
        if (mediaPlayerIsPrepared) {
            return TimeFormatter.fromMilliseconds(mediaPlayer.getCurrentPosition());
        } else {
            return TimeFormatter.fromSeconds(getCurrentTrack().getLastPosition());
        }
    }

    /**
     * Registers this object for every MediaPlayer callback, so events reach the flags and the
     * listener.
     */
    protected void initializeMediaPlayer() {
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnBufferingUpdateListener(this);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnSeekCompleteListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnInfoListener(this);
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        if (listener != null) {
            listener.onBufferingUpdate(percent);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        Log.e("player", "Media Player Completed");
        if (listener != null) {
            listener.onCompletion();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {

        if (listener != null) {

            listener.onError();
        }

        Log.e("player", "Media Player Error : " + what + " extra : " + extra);
        // Returning false marks the error as unhandled, so the MediaPlayer then calls onCompletion
        // and the listener also hears onCompletion.
        return false;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        Log.d("player", "Player Info What :" + what + " Extra:" + extra);
        // Info events are only logged; returning false marks them as unhandled.
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Restores the saved position, converting seconds to milliseconds: a saved 90 seeks to
        // 90000. Listeners hear onStateChanged before the deferred Play sends its own
        // notifications.
        mediaPlayerIsPrepared = true;
        mediaPlayerIsPreparing = false;
        if (getCurrentTrack().getLastPosition() > 0) {
            mediaPlayer.seekTo(getCurrentTrack().getLastPosition() * 1000);
        }
        if (listener != null) {
            listener.onStateChanged();
        }

        if (playafterprepare) {
            Play();
            // Cleared after Play; because the player is now prepared, Play does not set the flag
            // again.
            playafterprepare = false;
        }
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        Log.d("player", "Player seek completed.");
    }

    @Override
    public void setPlayList(Playlist playlist) {

        // If a playing or paused player gets a playlist with the same id, only the object is
        // swapped and listeners are notified, so the current track and position are kept.
        // Otherwise playback stops and the new playlist's last playing track is loaded.
        if ((getCurrentState() == PlaybackState.Playing) || (getCurrentState() == PlaybackState.Paused)) {
            if (this.playlist != null) {
                if (this.playlist.getId().equals(playlist.getId())) {
                    this.playlist = playlist;
                    if (listener != null) {
                        listener.onSourceChanged();
                    }
                    return;
                }
            }
        }
        LaunchActivity.isFirstLaunch = true;
        mediaPlayer.stop();

        // Takes the index from the incoming playlist before it replaces the field.
        currentTrackIdx = playlist.getLastPlayingTrackIndex();
        this.playlist = playlist;
        SetMediaSource();

    }

    @Override
    public void setPlayerListener(PlayerListener listener) {
        this.listener = listener;
    }


    @Override
    public void setPosition(TimeFormatter time) {
        if (mediaPlayerIsPrepared) {
            // While prepared, seeks are clamped to one second before the end: with a 200 s
            // duration, a request for 199.5 s fails 199 > 199.5, so the seek goes to 199000 ms.
            // While unprepared, the seconds are truncated into the track's saved position, which
            // onPrepared applies.
            if (getDuration().getSeconds() - 1.0 > time.getSeconds()) {
                mediaPlayer.seekTo(((int) time.toMillis()));
            } else {

                mediaPlayer.seekTo((int) (getDuration().toMillis() - 1 * 1000));
            }
        } else {

            getCurrentTrack().setLastPosition((int) time.getSeconds());
        }
    }

    public void setVolume(float leftVolume, float rightVolume) {
        mediaPlayer.setVolume(leftVolume, rightVolume);
    }

    @Override
    public InputStream CreateStreamSource(String trackId) {
        return null;
    }

    @Override
    public long GetLength(String trackId) {
        return 0;
    }

    // Hook; no default action.
    public void NotifyPause() {
    }

    // Hook; no default action.
    public void NotifyPlay() {
    }
}
