/*
 * Holds an hour, minute and second count as public, mutable fields.
 */
package com.dorlera.timerz;

class TimeTimer {
    public int hh; //hour
    public int mm; //minute
    public int ss; //second

    TimeTimer(int h, int m, int s){
        hh=h; mm=m; ss=s;
    }
}
