/*
 * Runs a countdown in a bound service. onBind reads the total, first-alert and interval times from
 * the binding intent, takes a partial wake lock and starts a CountDownTimer that ticks once per
 * second. Each tick stores the remaining milliseconds in count, which the bound activity polls
 * through get_count. Each tick also refreshes an ongoing notification and may start SoundService
 * for an interval alert. The finish plays a different sound and hides the notification. onUnbind
 * cancels the timer, releases the wake lock and hides the notification, so a countdown lasts only
 * as long as its binding.
 */
package com.dorlera.timerz;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimerService extends Service {
    private MyTimer timer;
    /**
     * Remaining milliseconds as of the last tick; it starts at the full length and onFinish sets
     * it to zero.
     */
    private long count;
    /**
     * first and intvl are in whole seconds, not milliseconds.
     */
    private long first, intvl;
    /**
     * Start and expected end as "HH:mm" clock times, set when MyTimer is built and shown in every
     * notification.
     */
    private String init_time, end_time;
    boolean do_intvl;
    PowerManager pm;
    PowerManager.WakeLock wl;
    int resound;

    /**
     * Application context set in onBind and used by playsound, so playsound must not run before a
     * binding.
     */
    private Context mContext;

    private MyBinder binder = new MyBinder();

    @Override
    public IBinder onBind(Intent intent) {
        mContext = this.getApplicationContext();
        // Missing extras default to 0; a count of 0 makes the CountDownTimer finish at once.
        count = intent.getLongExtra("count", 0);
        // Converted to whole seconds to match onTick, which compares millis/1000; for example,
        // 360000 becomes 360.
        first = intent.getLongExtra("first_time", 0)/1000;
        intvl = intent.getLongExtra("int_time", 0)/1000;
        do_intvl = intent.getBooleanExtra("do_intvl", false);
        resound = R.raw.carina;

        pm=(PowerManager)getSystemService(POWER_SERVICE);
        // A partial wake lock keeps the CPU running with the screen off so ticks keep arriving;
        // onUnbind releases it.
        wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "TimerZ_wake_lock");
        wl.acquire();

        // Ticks every 1000 ms; the constructor also records init_time and end_time.
        timer = new MyTimer(count, 1000);
        timer.start();
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public boolean onUnbind(Intent intent){
        // The timer is cancelled before the notification is hidden, so no later tick can post it
        // again.
        timer.cancel();
        wl.release();
        notification("hide", 0);
        // Returning true makes the system call onRebind instead of onBind for later bindings.
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopSelf();
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
    }


    public class MyBinder extends Binder {

        /**
         * Gives a client in the same process direct access to this service, which TimerZ uses to
         * poll get_count.
         */
        public TimerService getService() {
            return TimerService.this;
        }
    }

    public class MyTimer extends CountDownTimer {
        /**
         * millis is the total length; intvl here is the tick period and hides the service's intvl
         * field.
         */
        public MyTimer(long millis, long intvl) {
            super(millis, intvl);
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
            Date date = new Date();
            date.setTime(System.currentTimeMillis());
            init_time=sdf.format(date);
            // For example, started at 14:10 with 1,800,000 ms, end_time reads 14:40.
            date.setTime(System.currentTimeMillis()+millis);
            end_time=sdf.format(date);
        }

        @Override
        public void onTick(long millis) {
            // A sound plays when the remaining whole seconds equal first, or pass it since the last
            // tick (count), as a late tick skips a second. first then moves down by intvl. With
            // first 360 and intvl 120, the sound plays at 360, 240, 120 and so on.
            if((do_intvl==true)&&((millis/1000)==first||((millis/1000)<first&&(count/1000)>first))){ //interval check
                first -= intvl; //next interval time
                playsound(resound,3);
                resound = R.raw.carina;
            }
            // Saved after the check, so the next tick can tell whether first fell between the two
            // ticks.
            count = millis;
            // Posted again on each tick with the same ID, so the single notification updates in
            // place.
            notification("show", millis);
        }

        @Override
        public void onFinish() {
            // A count of 0 tells TimerZ's polling loop to stop and show 00:00.
            count = 0;
            playsound(R.raw.growl,3);
            notification("hide", 0);
        }
    }

    private void notification(String action, long millis){
        NotificationManager notif = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        // A fixed ID lets each "show" replace the previous notification and lets "hide" cancel it.
        int notifyID = 1;

        // Tapping the notification opens TimerZ through a launcher main intent in a new task.
        Intent intent = new Intent(this, TimerZ.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        PendingIntent pIntent = PendingIntent.getActivity(this, 0, intent, 0);

        if(action=="show"){
            NotificationCompat.Builder mynotif =
                    new NotificationCompat.Builder(this)
                            .setContentTitle("timerZ")
                            .setContentText(time_toNotif(millis))
                            .setSmallIcon(R.drawable.ic_launcher)
                            .setContentIntent(pIntent)
                            .setOngoing(true);

            notif.notify(notifyID, mynotif.build());
        } else {
            notif.cancel(notifyID);
        }
    }

    /**
     * Example: 1,800,000 ms started at 14:10 gives "30:00m left.  ( 14:10 -> 14:40 )".
     */
    public String time_toNotif(long millis) {
        String s;

        s=String.format("%s left.  ( %s -> %s )",
                time_toString(millis),init_time,end_time);

        return s;
    }

    /**
     * Picks the shortest form: 45,000 ms gives "45s", 1,800,000 gives "30:00m", and 3,725,000
     * gives "1:02:05h"; hours wrap at 24.
     */
    public String time_toString(long millis) {
        int ss=(int)(millis/1000)%60;
        int mm=(int)(millis/60/1000)%60;
        int hh=(int)(millis/60/60/1000)%24;
        String s;

        if(hh==0){
            if(mm==0){
                s=String.format("%ds",ss);
            } else {
                s=String.format("%02d:%02dm",mm,ss);
            }
        } else {
                s=String.format("%d:%02d:%02dh",hh,mm,ss);
        }

        // Zero shows as "00:00" rather than "0s".
        if(millis==0){s="00:00";}
        return s;
    }

    /**
     * Read by TimerZ's polling runnable; it is 0 once the countdown finishes.
     */
    public long get_count(){
        return count;
    }

    /**
     * Passes the sound resource and repeat count to SoundService as the "song" and "times" extras.
     */
    public void playsound(int resID, int times){
        Intent soundintent = new Intent();
        soundintent.putExtra("song", resID);
        soundintent.putExtra("times", times);
        soundintent.setClass(mContext, SoundService.class);
        startService(soundintent);
    }

}
