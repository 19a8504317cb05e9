/*
 * Connects Android audio focus to the shared player held in PlayerActivity.player. requestFocus
 * and abandonFocus register or drop this object as the listener with the system AudioManager, and
 * the system then reports focus changes through onAudioFocusChange. Regaining focus resumes a
 * paused player unless PlayerActivity.pausedByUser is set. Each of the three loss kinds handled
 * here pauses a playing player. Each branch reads the static player again and does nothing when it
 * is null.
 */
package com.valvomex.seslenenkitap;

import android.content.Context;
import android.media.AudioManager;
import android.util.Log;

import audio.player.AudioPlayer;
import audio.player.PlaybackState;

public class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener
{
    AudioManager audioManager;

    public AudioFocusHelper(Context context)
    {
        // Reads the system AudioManager once and keeps it for the request and abandon calls below.
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    /** Abandons audio focus. Returns whether the request was granted. */
    public boolean abandonFocus()
    {
        // Passes this same listener, so it drops the focus request made in requestFocus; the
        // comparison turns the int result code into a boolean.
        return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == audioManager.abandonAudioFocus(this);
    }
    /** Requests audio focus for music playback. Returns whether the request was granted. */
    public boolean requestFocus()
    {
        // Asks for lasting focus on the music stream. The boolean reports only the outcome of this
        // request; later gains and losses arrive through onAudioFocusChange.
        return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    }

    /** OnAudioFocusChangeListener methods */
    @Override
    public void onAudioFocusChange(int focusChange)
    {
        switch (focusChange)
        {
            case AudioManager.AUDIOFOCUS_GAIN:
                // resume playback
                AudioPlayer player = PlayerActivity.player;

                if (player != null)
                {
                    // Checks pausedByUser so that returning focus does not restart a book the user
                    // paused on purpose.
                    if (player.getCurrentState() == PlaybackState.Paused && ! PlayerActivity.pausedByUser)
                    {
                        PlayerActivity.player.Play();
                    }
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                Log.i("AUDIOFOCUS_LOSS", "Lost focus for an unbounded amount of time: stop playback and release media player");

                player = PlayerActivity.player;

                if (player != null)
                {
                    if(player.getCurrentState() == PlaybackState.Playing) {
                        PlayerActivity.player.Pause();
                    }
                }

                break;

            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                Log.i("AUDIOFOCUS_LOSS_TRANSIENT", " Lost focus for a short time, but we have to stop playback. We don't release the media player because playback ");
                player = PlayerActivity.player;

                if (player != null)
                {
                    if(player.getCurrentState() == PlaybackState.Playing) {
                        PlayerActivity.player.Pause();
                    }
                }

                break;

            // Treated like the other two loss cases: a playing player is paused here, not kept
            // running at lower volume.
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                Log.i("AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK", "Lost focus for a short time, but it's ok to keep playing ");

                player = PlayerActivity.player;

                if (player != null)
                {
                    if(player.getCurrentState() == PlaybackState.Playing) {
                        PlayerActivity.player.Pause();
                    }
                }

                break;
        }
    }
}
