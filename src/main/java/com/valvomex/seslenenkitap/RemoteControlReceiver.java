/*
 * Receives media button broadcasts and turns each recognized key code into a call on the static
 * PlayerActivity.player: play, pause, next or previous track, rewind, fast forward or stop. It
 * does nothing while the player is null. Any key code other than these seven,
 * KEYCODE_MEDIA_PLAY_PAUSE included, is ignored.
 */
package com.valvomex.seslenenkitap;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

public class RemoteControlReceiver extends BroadcastReceiver
{

    @Override
    public void onReceive(Context context, Intent intent)
    {
        if (Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction()))
        {
            // The key event travels as the EXTRA_KEY_EVENT parcelable of the media button intent.
            KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);

            // A press sends a down and an up event; only the down event acts.
            if (PlayerActivity.player != null && event.getAction() == KeyEvent.ACTION_DOWN)
            {
                if (KeyEvent.KEYCODE_MEDIA_PLAY == event.getKeyCode())
                    PlayerActivity.player.Play();
                else if (KeyEvent.KEYCODE_MEDIA_PAUSE == event.getKeyCode())
                    PlayerActivity.player.Pause();
                else if (KeyEvent.KEYCODE_MEDIA_NEXT == event.getKeyCode())
                    PlayerActivity.player.NextTrack();
                else if (KeyEvent.KEYCODE_MEDIA_PREVIOUS == event.getKeyCode())
                    PlayerActivity.player.PreviousTrack();
                else if (KeyEvent.KEYCODE_MEDIA_REWIND == event.getKeyCode())
                    PlayerActivity.player.Rewind();
                else if (KeyEvent.KEYCODE_MEDIA_FAST_FORWARD == event.getKeyCode())
                    PlayerActivity.player.FastForward();
                else if (KeyEvent.KEYCODE_MEDIA_STOP == event.getKeyCode())
                    PlayerActivity.player.Stop();
            }
        }
    }
}
