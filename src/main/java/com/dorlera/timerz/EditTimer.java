/*
 * Lets the user edit the stored countdown length, the first alert time and the repeat interval,
 * using hour, minute and second pickers, plus a switch that turns interval alerts on or off. All
 * values are stored in the private "timer" shared preferences, under keys that TimerZ reads with
 * the same defaults. onCreate links the pickers and sets their ranges before load_timer fills
 * them. The action bar then either saves and returns RESULT_OK, returns RESULT_CANCELED without
 * saving, or writes the defaults and reloads them into the pickers.
 */
package com.dorlera.timerz;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.Switch;

public class EditTimer extends Activity {

    /**
     * Pickers for the countdown length; hours run 0 to 23, so a countdown is at most 23:59:59.
     */
    NumberPicker hhpk, mmpk, sspk;
    /**
     * Pickers for the remaining time at which the first interval alert sounds.
     */
    NumberPicker fst_hh, fst_mm, fst_ss;
    /**
     * Pickers for the gap between later interval alerts; they are enabled only while the switch is
     * on.
     */
    NumberPicker int_hh, int_mm, int_ss;
    Switch onoff;
    EditText first_int, next_int;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_timer);

        //linkXML
        hhpk = (NumberPicker)findViewById(R.id.hour);
        mmpk = (NumberPicker)findViewById(R.id.min);
        sspk = (NumberPicker)findViewById(R.id.sec);
        onoff = (Switch)findViewById(R.id.switch_intervals);
        fst_hh = (NumberPicker)findViewById(R.id.fst_hh);
        fst_mm = (NumberPicker)findViewById(R.id.fst_min);
        fst_ss = (NumberPicker)findViewById(R.id.fst_sec);
        int_hh = (NumberPicker)findViewById(R.id.int_hh);
        int_mm = (NumberPicker)findViewById(R.id.int_min);
        int_ss = (NumberPicker)findViewById(R.id.int_sec);

        //range Spinners
        hhpk.setMinValue(0); hhpk.setMaxValue(23);
        mmpk.setMinValue(0); mmpk.setMaxValue(59);
        sspk.setMinValue(0); sspk.setMaxValue(59);
        fst_hh.setMinValue(0); fst_hh.setMaxValue(23);
        fst_mm.setMinValue(0); fst_mm.setMaxValue(59);
        fst_ss.setMinValue(0); fst_ss.setMaxValue(59);
        int_hh.setMinValue(0); int_hh.setMaxValue(23);
        int_mm.setMinValue(0); int_mm.setMaxValue(59);
        int_ss.setMinValue(0); int_ss.setMaxValue(59);

        // This runs only when the user clicks the switch. load_timer sets the pickers to match the
        // switch itself, as its setChecked call does not run this.
        onoff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onoff.isChecked()){ //interval on
                    fst_hh.setEnabled(true); fst_mm.setEnabled(true); fst_ss.setEnabled(true);
                    int_hh.setEnabled(true); int_mm.setEnabled(true); int_ss.setEnabled(true);
                } else { //interval off
                    fst_hh.setEnabled(false); fst_mm.setEnabled(false); fst_ss.setEnabled(false);
                    int_hh.setEnabled(false); int_mm.setEnabled(false); int_ss.setEnabled(false);
                }
            }
        });

        // Runs after the ranges are set, because NumberPicker.setValue keeps each value within the
        // picker's current range.
        load_timer(); //init default values
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.edit_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent returnOkIntent, returnCanxIntent;
        // Handle item selection
        switch (item.getItemId()) {
            // OK: save_timer stores the picker values first, so TimerZ can reload them when it
            // sees RESULT_OK.
            case R.id.action_edit_ok:
                save_timer();
                returnOkIntent = new Intent();
                setResult(Activity.RESULT_OK, returnOkIntent);
                finish();
                break;
            // Cancel writes nothing, so stored values stay as they were, except any defaults that
            // Reset has already stored.
            case R.id.action_edit_canx:
                returnCanxIntent = new Intent();
                setResult(Activity.RESULT_CANCELED, returnCanxIntent);
                finish();
                break;
            // Reset stores the defaults in preferences at once, then reloads them so the pickers
            // and switch show them; the screen stays open.
            case R.id.action_edit_reset:
                reset_timer();
                load_timer();
                break;
            default:
                break;
        }
        // Returns true for every item, unknown ones included.
        return true;
    }

    /**
     * Copies stored values into the pickers and switch. When a key is missing, the defaults are
     * 0:30:0 for the countdown, 0:6:0 for the first alert, 0:2:0 for the interval, and interval
     * alerts on.
     */
    private void load_timer() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences("timer", MODE_PRIVATE);
        hhpk.setValue(pref.getInt("timer-hh", 0));
        mmpk.setValue(pref.getInt("timer-mm", 30));
        sspk.setValue(pref.getInt("timer-ss", 0));

        fst_hh.setValue(pref.getInt("fst-hh", 0));
        fst_mm.setValue(pref.getInt("fst-mm", 6));
        fst_ss.setValue(pref.getInt("fst-ss", 0));

        int_hh.setValue(pref.getInt("int-hh", 0));
        int_mm.setValue(pref.getInt("int-mm", 2));
        int_ss.setValue(pref.getInt("int-ss", 0));

        onoff.setChecked(pref.getBoolean("do_intvl", true));
        fst_hh.setEnabled(onoff.isChecked()); fst_mm.setEnabled(onoff.isChecked()); fst_ss.setEnabled(onoff.isChecked());
        int_hh.setEnabled(onoff.isChecked()); int_mm.setEnabled(onoff.isChecked()); int_ss.setEnabled(onoff.isChecked());
    }

    /**
     * Writes every picker, disabled interval pickers included, so turning intervals back on
     * restores their last values.
     */
    private void save_timer() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences("timer", MODE_PRIVATE);
        SharedPreferences.Editor editor=pref.edit();

        editor.putBoolean("do_intvl", onoff.isChecked());
        editor.putInt("timer-hh", hhpk.getValue());
        editor.putInt("timer-mm", mmpk.getValue());
        editor.putInt("timer-ss", sspk.getValue());

        editor.putInt("fst-hh", fst_hh.getValue());
        editor.putInt("fst-mm", fst_mm.getValue());
        editor.putInt("fst-ss", fst_ss.getValue());

        editor.putInt("int-hh", int_hh.getValue());
        editor.putInt("int-mm", int_mm.getValue());
        editor.putInt("int-ss", int_ss.getValue());

        // commit writes synchronously, so the values are stored before finish hands control back
        // to TimerZ.
        editor.commit();
    }

    /**
     * Stores the same defaults that this load_timer and TimerZ.load_timer use for missing keys;
     * the three sets must stay in step.
     */
    private void reset_timer() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences("timer", MODE_PRIVATE);
        SharedPreferences.Editor editor=pref.edit();

        editor.putBoolean("do_intvl", true);
        editor.putInt("timer-hh", 0);
        editor.putInt("timer-mm", 30);
        editor.putInt("timer-ss", 0);

        editor.putInt("fst-hh", 0);
        editor.putInt("fst-mm", 6);
        editor.putInt("fst-ss", 0);

        editor.putInt("int-hh", 0);
        editor.putInt("int-mm", 2);
        editor.putInt("int-ss", 0);

        editor.commit();
    }
}
