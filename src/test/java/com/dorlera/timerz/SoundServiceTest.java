/*
 * Checks SoundService's play count and its stop timing against a faked clock. Each test registers
 * a 1000 ms duration with no preparation delay for the songs' resource URIs, so every play ends
 * exactly one second after it starts. The main looper is then advanced so that completions fire at
 * whole seconds, and isStoppedBySelf or getStopSelfId shows whether and when the service stopped
 * itself.
 */
package com.dorlera.timerz;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * SoundService plays the song "times" times, then stops itself.
 */
@RunWith(RobolectricTestRunner.class)
public class SoundServiceTest {

    @Test
    public void playsSongTimesThenStops() {
        // URI of the form MediaPlayer.create uses for a raw resource, so the shadow player finds
        // this duration.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.dorlera.timerz/" + R.raw.growl),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SoundService.class)
                .putExtra("song", R.raw.growl).putExtra("times", 3);
        // startId 1 is the value SoundService later hands to stopSelf.
        SoundService service = Robolectric.buildService(SoundService.class, intent).create().startCommand(0, 1).get();
        // 3 plays × 1000 ms end at 3000 ms; at 2900 ms the third play is still running.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertFalse(shadowOf(service).isStoppedBySelf());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void overlappingSongsEachPlayTheirTimes() {
        for (int song : new int[] {R.raw.carina, R.raw.growl}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.dorlera.timerz/" + song),
                    new ShadowMediaPlayer.MediaInfo(1000, 0));
        }
        // Built without an intent, so each start below can be given its own startId.
        SoundService service = Robolectric.buildService(SoundService.class).create().get();
        service.onStartCommand(new Intent().putExtra("song", R.raw.carina).putExtra("times", 3), 0, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // growl starts 500 ms after carina, so its third play ends at 3500 ms while carina's ends
        // at 3000 ms.
        service.onStartCommand(new Intent().putExtra("song", R.raw.growl).putExtra("times", 3), 0, 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2400));
        // At 2900 ms neither song has finished its third play.
        assertFalse(shadowOf(service).isStoppedBySelf());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        // By 3600 ms both have finished; growl, with startId 2, finishes last, so its id is the
        // one recorded.
        assertEquals(2, shadowOf(service).getStopSelfId());
    }
}
