package com.dorlera.timerz;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;

/**
 * Plays the raw resource in extra "song" as many times as extra "times" says, then stops itself.
 */
public class SoundService extends Service implements MediaPlayer.OnCompletionListener {
    private int times;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        times = intent.getIntExtra("times", 1);
        MediaPlayer player = MediaPlayer.create(this, intent.getIntExtra("song", R.raw.carina));
        player.setOnCompletionListener(this);
        player.start();
        return START_NOT_STICKY;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if(--times>0){ //play again
            mp.start();
        } else {
            mp.release();
            stopSelf();
        }
    }
}
