/*
 * Shows the countdown with a Start/Stop toggle and a reset button. load_timer reads the times that
 * EditTimer writes to the "timer" preferences into m_time, first_time and int_time. Start puts
 * those lengths in milliseconds on an intent and binds TimerService, which runs the countdown. A
 * Handler then polls the service once per second through the binder and shows the remaining time
 * until it reaches zero. Stop, or leaving the screen, unbinds. Edit opens EditTimer for a result
 * and reloads the preferences when it returns OK.
 */
package com.dorlera.timerz;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimerZ extends Activity {

	TextView timer, txtStartEnd, txtTimerOverview;
	Button resetButton;
	ToggleButton onoff;
    Handler h;
    /**
     * Set in onServiceConnected and valid only while mBound is true.
     */
    TimerService mService;
    TimerService.MyBinder binder;
    /**
     * True from onServiceConnected until unbind; it guards every use of mService and
     * unbindService.
     */
    boolean mBound=false;
    /**
     * m_time is the countdown length, first_time the first alert time, int_time the alert
     * interval, and rst_time the loaded length that reset_timer copies from.
     */
    TimeTimer first_time, int_time, m_time, rst_time;
	boolean do_intvl;

    private ServiceConnection conn = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast holds because TimerService.onBind returns its MyBinder.
            binder = (TimerService.MyBinder) service;
            mService = binder.getService();
            mBound = true;

        }

		@Override
		public void onServiceDisconnected(ComponentName name) {
            // Called when the connection to the service is lost, not on unbindService; clearing
            // the flag stops polling.
            mBound = false;
        }
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_timer);

        do_intvl=false;
        // Must run before reset_timer below, which reads rst_time and m_time.
        load_timer();

		//linkXML
		timer=(TextView)findViewById(R.id.timer);
		resetButton=(Button)findViewById(R.id.reset);
		onoff=(ToggleButton)findViewById(R.id.startstop);
		txtStartEnd=(TextView)findViewById(R.id.txtStartEnd);
		txtTimerOverview=(TextView)findViewById(R.id.txtTimerOverview);

		onoff.setTextOn("Stop");
		onoff.setTextOff("Start");
		onoff.setText("Start");

		// Needs both load_timer and the timer view lookup above.
		reset_timer(m_time);
		txtTimerOverview.setText(setTimerOverview());

		// Declared final so both click listeners can use it; its extras are refreshed on each
		// Start.
		final Intent bindintent = new Intent(this, TimerService.class);
		
		resetButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				reset_timer(m_time);
				txtStartEnd.setText("..");//clear end_time text
				txtTimerOverview.setText(setTimerOverview());
			}
		});

		onoff.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {				
				if(onoff.isChecked()){
                    resetButton.setEnabled(false);
                    //set parameters passed to service
                    bindintent.putExtra("count", get_millis(m_time));
                    bindintent.putExtra("first_time", get_millis(first_time));
                    bindintent.putExtra("int_time", get_millis(int_time));
                    bindintent.putExtra("do_intvl", do_intvl);
                    //start service
                    bindService(bindintent, conn , Context.BIND_AUTO_CREATE);
                    txtStartEnd.setText(setStartEnd());
                    txtTimerOverview.setText(setTimerOverview());

                    h=new Handler();
                    // The first poll comes after one second. Each run reschedules itself only
                    // while bound and while the count is nonzero, so polling ends at the finish or
                    // at Stop.
                    h.postDelayed(new Runnable(){
                        public void run(){
                            if(mBound){ //on timer active only
                                long g = mService.get_count();
                                timer.setText(mService.time_toString(g));
                                if(g!=0){h.postDelayed(this, 1000);}
                            }
                        }
                    }, 1000);

                } else {
					// When the service has no other clients, unbinding leads its onUnbind to
					// cancel the countdown and hide the notification.
					resetButton.setEnabled(true);
                    if(mBound){
                        unbindService(conn);
                        mBound=false;
                    }
				}				
			}
		});
		
	}

	@Override
	protected void onDestroy() {
		// Leaving the screen ends the binding, as the Stop toggle does.
		if(mBound){
			unbindService(conn);
			mBound=false;
		}
		super.onDestroy();
	}

	@Override	
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.timer, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent editintent, aboutintent;
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.action_edit:
			editintent=new Intent(this,EditTimer.class);
			// Request code 1 is checked in onActivityResult.
			startActivityForResult(editintent,1);
			break;
		case R.id.action_about:
			aboutintent=new Intent(this,About.class);
			startActivity(aboutintent);
			break;
		default:
			break;
		}
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only EditTimer's OK returns RESULT_OK; Cancel leaves the current values in place.
		if(requestCode==1 && resultCode==Activity.RESULT_OK){
			load_timer();//reload timer data
			reset_timer(m_time);
			txtTimerOverview.setText(setTimerOverview());
		}
	}

    /**
     * Example: 0:30:00 shows "30:00" and 1:02:05 shows "01:02:05".
     */
    public String time_toString(TimeTimer tm) {
        return (tm.hh==0) ? String.format("%02d:%02d", tm.mm,tm.ss):
                String.format("%02d:%02d:%02d", tm.hh,tm.mm,tm.ss);
    }

    /**
     * Example: at 14:10 with 0:30:00 it gives "( 14:10 -> 14:40 )".
     */
    public String setStartEnd(){
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        Date date = new Date();
        date.setTime(System.currentTimeMillis());
        String init_time=sdf.format(date);
        date.setTime(System.currentTimeMillis()+get_millis(m_time));
        String end_time=sdf.format(date);

        return(String.format("( %s -> %s )",init_time,end_time));
    }

	/**
	 * %2d pads with spaces, so 0:30:00 shows as "( 0:30: 0)"; with intervals on, the first-alert
	 * and interval times follow.
	 */
	public String setTimerOverview(){
		String s;
		if(do_intvl==false){
			 s = String.format("(%2d:%2d:%2d)", 
					m_time.hh, m_time.mm, m_time.ss);	
		} else {
			s = String.format("(%2d:%2d:%2d)(%2d:%2d:%2d)(%2d:%2d:%2d)",
					m_time.hh, m_time.mm, m_time.ss,
					first_time.hh, first_time.mm, first_time.ss,
					int_time.hh, int_time.mm, int_time.ss);
		}
		return s;	
	}

	public void reset_timer(TimeTimer tm) {
        tm.hh=rst_time.hh;
        tm.mm=rst_time.mm;
        tm.ss=rst_time.ss;
		timer.setText(time_toString(tm));
	}

	/**
	 * int arithmetic is enough for the ranges EditTimer allows: 23:59:59 is 86,399,000 ms.
	 */
	private long get_millis(TimeTimer tm){
		long x;
		x=tm.hh*60*60*1000;
		x+=tm.mm*60*1000;		
		x+=tm.ss*1000;
		
		return x;
	}

	/**
	 * Keys and defaults must match EditTimer's. Missing keys give 0:30:0, 0:6:0, 0:2:0 and
	 * intervals on.
	 */
	private void load_timer() {
		SharedPreferences pref = getApplicationContext().getSharedPreferences("timer", MODE_PRIVATE);
		do_intvl=pref.getBoolean("do_intvl", true);
		m_time=new TimeTimer(pref.getInt("timer-hh", 0),
				pref.getInt("timer-mm", 30),
				pref.getInt("timer-ss", 00));
		rst_time=m_time;
		first_time=new TimeTimer(pref.getInt("fst-hh", 0),
				pref.getInt("fst-mm", 6),
				pref.getInt("fst-ss", 00));
		int_time=new TimeTimer(pref.getInt("int-hh", 0),
				pref.getInt("int-mm", 2),
				pref.getInt("int-ss", 00));
	}

}
