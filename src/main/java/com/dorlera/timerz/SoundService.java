package com.dorlera.timerz;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;

/**
 * Plays the raw resource in extra "song" as many times as extra "times" says, then stops itself.
 * Each start counts its own plays, so a chime and the alarm may overlap.
 */
public class SoundService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        final int times = intent.getIntExtra("times", 1);
        MediaPlayer player = MediaPlayer.create(this, intent.getIntExtra("song", R.raw.carina));
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            int left = times;

            @Override
            public void onCompletion(MediaPlayer mp) {
                if(--left>0){ //play again
                    mp.start();
                } else {
                    mp.release();
                    // Stops only if no later start came, as that one may still be playing.
                    stopSelf(startId);
                }
            }
        });
        player.start();
        return START_NOT_STICKY;
    }
}
