/*
 * Applies playback commands from a broadcast to the player that PlayerActivity holds in a static
 * field. The "DO" extra chooses play, pause toggle, bookmark or rewind. Each branch first checks
 * that the player exists and catches any exception, and play and pause keep pausedByUser in step.
 */
package com.valvomex.seslenenkitap;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import audio.player.PlaybackState;

public class NotificationControlReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        Bundle extras = intent.getExtras();

        // Values other than the four handled below fall through with no effect.
        String doEvent = (String) extras.get("DO");

        if(doEvent.equals("mediaPlay")) {
            try {
                if (PlayerActivity.player != null) {
                    PlayerActivity.player.Play();
                    PlayerActivity.pausedByUser = false;
                }
            }catch(Exception exc){
                exc.printStackTrace();
            }

        }else if(doEvent.equals("mediaPause")) {
            try {
                if (PlayerActivity.player != null) {
                    // "mediaPause" works as a toggle: it pauses only while the state is Playing
                    // and otherwise resumes, so one control can serve both.
                    if(PlayerActivity.player.getCurrentState() == PlaybackState.Playing) {
                        PlayerActivity.player.Pause();
                        PlayerActivity.pausedByUser = true;
                    }else{
                        PlayerActivity.player.Play();
                        PlayerActivity.pausedByUser = false;
                    }
                }
            }catch(Exception exc){
                exc.printStackTrace();
            }

        }else if(doEvent.equals("mediaBookmark")) {
            try {
                if (PlayerActivity.player != null) {
                    PlayerActivity.addBookmarkAtPosition();
                }
            }catch(Exception exc){
                exc.printStackTrace();
            }

        }else if(doEvent.equals("mediaBackward")) {
            try {
                if (PlayerActivity.player != null) {
                    PlayerActivity.player.Rewind();
                }
            }catch(Exception exc){
                exc.printStackTrace();
            }

        }
    }
}
