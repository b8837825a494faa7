/*
 * Drives EditTimer the way TimerZ opens it and checks what each menu item saves and what TimerZ
 * then shows. open() clicks TimerZ's Edit item, takes the intent started for a result and builds
 * EditTimer from it. click() presses an EditTimer item and passes the result code and intent back
 * to TimerZ, so TimerZ's texts can be read afterwards. Both share the "timer" preferences file.
 * open() must run before click() or any use of the edit field.
 */
package com.dorlera.timerz;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.NumberPicker;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * EditTimer, opened from TimerZ's Edit menu item, with its result handed back to TimerZ.
 */
@RunWith(RobolectricTestRunner.class)
public class EditTimerTest {
    /**
     * Same file name the tests seed and read, so values EditTimer saves show up here without extra
     * wiring.
     */
    SharedPreferences pref = RuntimeEnvironment.getApplication().getSharedPreferences("timer", Context.MODE_PRIVATE);
    /**
     * Built with the test instance, before any test body runs, so preferences seeded inside a test
     * reach EditTimer but not TimerZ's first display.
     */
    TimerZ timerZ = Robolectric.buildActivity(TimerZ.class).setup().get();
    Intent request;
    EditTimer edit;

    private void open() {
        shadowOf(timerZ).clickMenuItem(R.id.action_edit);
        ShadowActivity.IntentForResult started = shadowOf(timerZ).getNextStartedActivityForResult();
        // Request code 1 is the one TimerZ uses for editing; a result under another code would not
        // reach its edit handling.
        assertEquals(1, started.requestCode);
        request = started.intent;
        // Building from TimerZ's own intent gives EditTimer whatever extras TimerZ put in it.
        edit = Robolectric.buildActivity(EditTimer.class, request).setup().get();
    }

    /** Clicks an EditTimer menu item and hands the result to TimerZ, as the system does. */
    private void click(int item) {
        shadowOf(edit).clickMenuItem(item);
        // OK and Cancel both close the screen; reset is checked to keep it open.
        assertTrue(edit.isFinishing());
        // Robolectric does not deliver results between activities, so the result is handed over
        // here; receiveResult finds the request code by matching this same intent object.
        shadowOf(timerZ).receiveResult(request, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
    }

    private String text(int id) {
        return ((TextView) timerZ.findViewById(id)).getText().toString();
    }

    @Test
    public void okSavesAndTimerZReloads() {
        open();
        // Hours 1, first-interval minutes 9, switch toggled from its default on to off.
        edit.hhpk.setValue(1);
        edit.fst_mm.setValue(9);
        edit.onoff.performClick();
        click(R.id.action_edit_ok);
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        assertEquals(9, pref.getInt("fst-mm", 0));
        assertFalse(pref.getBoolean("do_intvl", true));
        // 1 hour plus the default 30 minutes gives "01:30:00", shown because TimerZ reloaded after
        // the OK result.
        assertEquals("01:30:00", text(R.id.timer));
        // With intervals off, the overview holds only the main time, with no interval groups.
        assertEquals("( 1:30: 0)", text(R.id.txtTimerOverview));
    }

    @Test
    public void cancelSavesNothing() {
        open();
        edit.mmpk.setValue(5);
        click(R.id.action_edit_canx);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(edit).getResultCode());
        // Cancel must not write even the one picker that changed.
        assertFalse(pref.contains("timer-mm"));
        assertEquals("30:00", text(R.id.timer));
    }

    @Test
    public void resetWritesDefaultsAndReloadsPickers() {
        // commit() writes at once, so EditTimer reads these values when open() builds it.
        pref.edit().putInt("timer-mm", 5).putInt("int-ss", 7).putBoolean("do_intvl", false).commit();
        open();
        assertEquals(5, edit.mmpk.getValue());
        shadowOf(edit).clickMenuItem(R.id.action_edit_reset);
        assertFalse(edit.isFinishing());
        // Reset restores 30 minutes, 0 interval seconds and the switch on, both in the pickers and
        // in the file.
        assertEquals(30, edit.mmpk.getValue());
        assertEquals(0, edit.int_ss.getValue());
        assertTrue(edit.onoff.isChecked());
        assertEquals(30, pref.getInt("timer-mm", 0));
        assertTrue(pref.getBoolean("do_intvl", false));
    }

    @Test
    public void switchEnablesIntervalPickers() {
        open();
        NumberPicker[] intervals = {edit.fst_hh, edit.fst_mm, edit.fst_ss, edit.int_hh, edit.int_mm, edit.int_ss};
        edit.onoff.performClick();
        // Only the six interval pickers follow the switch; the main hour picker stays enabled.
        for (NumberPicker p : intervals) assertFalse(p.isEnabled());
        assertTrue(edit.hhpk.isEnabled());
        edit.onoff.performClick();
        for (NumberPicker p : intervals) assertTrue(p.isEnabled());
    }
}
