/*
 * Tests TimerZ together with a TimerService that the test binds by hand. launch() builds TimerZ.
 * start() builds the service, registers its binder for TimerZ's bind request, presses Start and
 * calls onBind with the started intent. stop() presses the button again and calls onUnbind.
 * nextSound() and idle() move the main looper forward, and the other helpers read TimerZ's texts
 * and the notification with id 1. The screen, activity, service and bound fields are set by these
 * helpers, so stop(), nextSound() and the service checks only work after start().
 */
package com.dorlera.timerz;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.Menu;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * TimerZ, and TimerService as TimerZ binds it. The tests play the system's part
 * of binding: they build the service, register its binder and call onBind and onUnbind.
 */
@RunWith(RobolectricTestRunner.class)
public class TimerZTest {
    Application app = RuntimeEnvironment.getApplication();
    SharedPreferences pref = app.getSharedPreferences("timer", Context.MODE_PRIVATE);
    ActivityController<TimerZ> screen;
    TimerZ activity;
    TimerService service;
    Intent bound;

    private void launch() {
        screen = Robolectric.buildActivity(TimerZ.class).setup();
        activity = screen.get();
    }

    private void start() {
        launch();
        service = Robolectric.buildService(TimerService.class).create().get();
        // When TimerZ binds to this intent it gets a binder of this service instance, so TimerZ
        // works with the same service that the test inspects.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, TimerService.class),
                new ComponentName(app, TimerService.class), service.new MyBinder());
        activity.findViewById(R.id.startstop).performClick();
        // The intent TimerZ started the service with; the countdown extras are read from it.
        bound = shadowOf(app).getNextStartedService();
        // No system runs here, so onBind is called by hand, just as onUnbind is called in stop().
        service.onBind(bound);
    }

    private void stop() {
        activity.findViewById(R.id.startstop).performClick();
        service.onUnbind(bound);
    }

    /** Runs the main looper task by task until TimerService starts SoundService. */
    private Intent nextSound() {
        Intent sound;
        // Runs one task at a time so the loop stops at the exact tick that started a sound, and
        // get_count() still shows that moment.
        while ((sound = shadowOf(app).getNextStartedService()) == null) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertEquals(SoundService.class.getName(), sound.getComponent().getClassName());
        // Every sound TimerService starts is expected to play 3 times.
        assertEquals(3, sound.getIntExtra("times", 0));
        return sound;
    }

    private static void idle(long seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private Notification notification() {
        // Returns null once notification 1 has been cancelled.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
    }

    @Test
    public void launchShowsSavedTimeOverviewAndControls() {
        pref.edit().putInt("timer-hh", 1).putInt("timer-mm", 2).putInt("timer-ss", 3).putInt("fst-mm", 5).commit();
        launch();
        assertEquals("01:02:03", text(R.id.timer));
        // Saved 1:02:03 and a 5-minute first interval, followed by the 2-minute default repeat
        // interval.
        assertEquals("( 1: 2: 3)( 0: 5: 0)( 0: 2: 0)", text(R.id.txtTimerOverview));
        assertEquals("Start", text(R.id.startstop));
        assertTrue(activity.findViewById(R.id.reset).isEnabled());
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        assertEquals("Edit", menu.findItem(R.id.action_edit).getTitle());
        assertEquals("About", menu.findItem(R.id.action_about).getTitle());
    }

    @Test
    public void startBindsCountsDownAndNotifies() {
        start();
        // The defaults in milliseconds: 30 minutes = 1800000, first interval 6 minutes = 360000,
        // repeat interval 2 minutes = 120000.
        assertEquals(1800000, bound.getLongExtra("count", 0));
        assertEquals(360000, bound.getLongExtra("first_time", 0));
        assertEquals(120000, bound.getLongExtra("int_time", 0));
        assertTrue(bound.getBooleanExtra("do_intvl", false));
        assertTrue(text(R.id.txtStartEnd).matches("\\( \\d\\d:\\d\\d -> \\d\\d:\\d\\d \\)"));
        assertFalse(activity.findViewById(R.id.reset).isEnabled());
        idle(3);
        // The last digit is left open so tick timing doesn't matter.
        assertTrue(text(R.id.timer), text(R.id.timer).matches("29:5\\dm"));
        Notification n = notification();
        assertEquals("timerZ", n.extras.getString(Notification.EXTRA_TITLE));
        assertTrue(n.extras.getString(Notification.EXTRA_TEXT)
                .matches("29:5\\dm left\\.  \\( \\d\\d:\\d\\d -> \\d\\d:\\d\\d \\)"));
        assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals(TimerZ.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void intervalsChimeAtFirstThenEveryRepeat() {
        start();
        // First chime at 360 s left, which is first_time; the next comes at 360 − 120 = 240 s.
        assertEquals(R.raw.carina, nextSound().getIntExtra("song", 0));
        assertEquals(360, service.get_count() / 1000);
        assertEquals(R.raw.carina, nextSound().getIntExtra("song", 0));
        assertEquals(240, service.get_count() / 1000);
    }

    @Test
    public void lateTickThatSkipsTheMarkStillChimes() {
        start();
        while (service.get_count() / 1000 > 361) shadowOf(Looper.getMainLooper()).runOneTask();
        // Moves the clock 2 s without running any task, so the next tick lands at 359 s and skips
        // the 360 mark.
        ShadowSystemClock.advanceBy(Duration.ofMillis(2000));
        assertEquals(R.raw.carina, nextSound().getIntExtra("song", 0));
        assertEquals(359, service.get_count() / 1000);
        assertEquals(R.raw.carina, nextSound().getIntExtra("song", 0));
        // The repeat chime still falls at 240 s, not 120 s after the late chime.
        assertEquals(240, service.get_count() / 1000);
    }

    @Test
    public void finishWithIntervalsOffPlaysOnlyGrowl() {
        pref.edit().putBoolean("do_intvl", false).commit();
        start();
        // With intervals off, the only sound is growl, when the count reaches 0.
        assertEquals(R.raw.growl, nextSound().getIntExtra("song", 0));
        assertEquals(0, service.get_count());
        idle(2);
        assertEquals("00:00", text(R.id.timer));
        assertNull(notification());
        // ZERO means no task is left queued, so the countdown stopped ticking by itself.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void stopEndsCountdownAndReleasesAll() {
        start();
        idle(2);
        stop();
        long left = service.get_count();
        idle(5);
        // The count holds still after Stop even though time passes.
        assertEquals(left, service.get_count());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertNull(notification());
        assertTrue(activity.findViewById(R.id.reset).isEnabled());
    }

    @Test
    public void leavingWhileRunningUnbinds() {
        start();
        idle(1);
        // Destroying the screen mid-countdown must leave no service connections bound.
        screen.destroy();
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
    }

    @Test
    public void resetShowsSavedTimeAgain() {
        start();
        idle(5);
        stop();
        activity.findViewById(R.id.reset).performClick();
        assertEquals("30:00", text(R.id.timer));
        // Reset brings back the saved 30:00 and the ".." placeholder in place of the start and end
        // times.
        assertEquals("..", text(R.id.txtStartEnd));
    }

    @Test
    public void aboutMenuOpensAbout() {
        launch();
        shadowOf(activity).clickMenuItem(R.id.action_about);
        Intent about = shadowOf(activity).getNextStartedActivity();
        assertEquals(About.class.getName(), about.getComponent().getClassName());
        About screen = Robolectric.buildActivity(About.class, about).setup().get();
        assertEquals("timerZ", ((TextView) screen.findViewById(R.id.about_appname)).getText().toString());
        // Name and version come from about_layout, which About only inflates.
        assertEquals("1.0", ((TextView) screen.findViewById(R.id.about_appversion)).getText().toString());
    }
}
